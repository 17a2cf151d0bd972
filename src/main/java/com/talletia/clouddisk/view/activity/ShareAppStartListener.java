/*
 * Share-app button handler that opens the share-by-code screen from the share screen. It uses an
 * explicit intent naming that screen's activity class.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.view.View;

/**
 * 分享应用按钮监听器
 * 
 */
final class ShareAppStartListener implements View.OnClickListener
{
    
    final ShareCloudDiskActivity activity;
    
    ShareAppStartListener(ShareCloudDiskActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        final Intent intent = new Intent();
        intent.setClass(activity, ShareAppByDimensionalCodeActivity.class);
        activity.startActivity(intent);
    }
}
