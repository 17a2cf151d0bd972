/*
 * Handles the negative button of the prompt built by ExitDialogHelper: it dismisses the dialog
 * first and then exits through the application object.
 */
package com.talletia.clouddisk.service.task;

import android.view.View;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

final class ExitConfirmListener
                implements
                    android.view.View.OnClickListener
{
    final ExitDialogHelper owner;

    ExitConfirmListener( final ExitDialogHelper helper )
    {
        owner = helper;
    }

    @Override
    public final void onClick( final View arg0 )
    {
        owner.dialog.dismiss();

        ZteCloudDiskApplication.getInstance().exitApp();
    }
}
