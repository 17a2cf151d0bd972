/*
 * Handles the exit dialog's "don't show again" checkbox: it copies the new state into the dialog
 * and saves the inverse as the show-disclaimer preference.
 */
package com.talletia.clouddisk.service.task;

import android.widget.CompoundButton;

import com.talletia.clouddisk.data.AppPreferences;

final class DontShowAgainListener
                implements
                    CompoundButton.OnCheckedChangeListener
{
    final ExitDialogHelper owner;

    DontShowAgainListener( final ExitDialogHelper helper )
    {
        owner = helper;
    }

    @Override
    public final void onCheckedChanged( final CompoundButton arg0,
                    final boolean isChecked )
    {
        owner.dialog.setCheckBoxChecked( isChecked );
        // The value is inverted, so checking the box stores false and unchecking it stores true.
        AppPreferences.setShowDisclaimer( !isChecked );
    }
}
