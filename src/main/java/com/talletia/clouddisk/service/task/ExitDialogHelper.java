/*
 * Builds and shows a prompt with a message, an exit button and a "don't show again" checkbox. The
 * prompt cannot be cancelled. All three listeners read the activity and dialog fields from this
 * helper, so showExitDialog must run before any of them fires. The positive button leads to the
 * welcome screen and the negative button exits the app.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

public final class ExitDialogHelper
{
    Activity activity;

    CustomAlertDialog dialog;

    public ExitDialogHelper( final Activity mainActivity )
    {
        activity = mainActivity;
    }

    public final void showExitDialog()
    {
        dialog = new CustomAlertDialog( activity, AlertType.AlertWithContent );
        dialog.setPositiveListener( new WelcomeRedirectListener( this ) );
        dialog.setNegativeListener( new ExitConfirmListener( this ) );
		dialog.setContentText( activity.getResources().getString( R.string.net_show ) )
						.setTitleText( activity.getResources().getString( R.string.use_prompt_title ) );
        dialog.setNegativeText( activity.getResources().getString( R.string.exit ) );
        dialog.setCheckBox( new DontShowAgainListener( this ),
                        R.string.after_donot_show, false );
        dialog.show();
        // Neither an outside touch nor the back key closes the prompt, so one of its buttons must
        // be pressed.
        dialog.setCanceledOnTouchOutside( false );
        dialog.setCancelable( false );
    }

}
