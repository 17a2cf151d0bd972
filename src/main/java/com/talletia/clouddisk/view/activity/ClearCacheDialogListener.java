/*
 * Confirm handler for the clear-cache dialog in settings: it closes the dialog first, then asks
 * the settings activity to clear its cache.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

final class ClearCacheDialogListener implements View.OnClickListener
{
    final SettingsActivity activity;
    
    final CustomAlertDialog dialog;
    
    ClearCacheDialogListener(SettingsActivity activity, CustomAlertDialog dialog)
    {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        // 清除临时文件
        dialog.dismiss();
        activity.clearCache();
    }
}
