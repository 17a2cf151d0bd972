/*
 * Handler for the update dialog's update-now button: it closes the dialog, then opens the update
 * URL from the activity's update info with an ACTION_VIEW intent. The system picks the app that
 * shows the URL.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

/**
 * 实现“立即更新”的单击事件
 * 
 */
final class OpenUpdateUrlListener implements View.OnClickListener
{
    final VersionAndUpdateActivity activity;
    
    final CustomAlertDialog dialog;
    
    OpenUpdateUrlListener(VersionAndUpdateActivity activity, CustomAlertDialog dialog)
    {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        
        Uri uri = Uri.parse(activity.updateInfo.url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
