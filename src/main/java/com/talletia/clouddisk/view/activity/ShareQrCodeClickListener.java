/*
 * Click handler on the share-by-code screen that calls the activity's shareQrCode. It does not
 * matter which view was clicked.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

/**
 * 分享云盘二维码监听器
 * 
 */
final class ShareQrCodeClickListener implements View.OnClickListener
{
    final ShareAppByDimensionalCodeActivity activity;
    
    ShareQrCodeClickListener(ShareAppByDimensionalCodeActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        activity.shareQrCode();
    }
}
