/*
 * Click handler that closes the local download list screen by finishing its activity, with no
 * other cleanup.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

final class DownloadListFinishListener implements View.OnClickListener
{
    final LocalDownloadListActivity activity;
    
    DownloadListFinishListener(LocalDownloadListActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
