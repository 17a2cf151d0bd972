/*
 * Share button handler that hands the click to the share screen's shareLink method. The clicked
 * view is not used.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

/**
 * 分享云盘按钮监听器
 * 
 */
final class ShareDiskClickListener implements View.OnClickListener
{
    
    final ShareCloudDiskActivity activity;
    
    ShareDiskClickListener(ShareCloudDiskActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        activity.shareLink();
    }
}
