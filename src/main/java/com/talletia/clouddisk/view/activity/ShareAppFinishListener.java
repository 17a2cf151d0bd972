/*
 * Click handler that closes the share-by-code screen by finishing its activity and does nothing
 * else.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

final class ShareAppFinishListener implements View.OnClickListener
{
    
    final ShareAppByDimensionalCodeActivity activity;
    
    ShareAppFinishListener(ShareAppByDimensionalCodeActivity activity)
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
