/*
 * Handles the positive button of ExitDialogHelper's prompt: it dismisses the dialog, opens the
 * welcome activity and then finishes the current activity so that back does not return to it.
 */
package com.talletia.clouddisk.service.task;

import android.content.Intent;
import android.view.View;

import com.talletia.clouddisk.view.activity.WelcomeActivity;

final class WelcomeRedirectListener
                implements
                    android.view.View.OnClickListener
{
    final ExitDialogHelper owner;

    WelcomeRedirectListener( final ExitDialogHelper helper )
    {
        owner = helper;
    }

    @Override
    public final void onClick( final View arg0 )
    {
        owner.dialog.dismiss();

        owner.activity.startActivity( new Intent( owner.activity,
                        WelcomeActivity.class ) );

        owner.activity.finish();
    }
}
