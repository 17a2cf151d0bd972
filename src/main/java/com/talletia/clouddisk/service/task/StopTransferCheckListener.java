/*
 * Keeps the exit prompt's stop-transfers checkbox in step with the stored preference. Each change
 * is copied into the dialog and saved immediately, so ExitClickListener reads the new value when
 * confirm is pressed.
 */
package com.talletia.clouddisk.service.task;

import android.widget.CompoundButton;

import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

final class StopTransferCheckListener
                implements
                    CompoundButton.OnCheckedChangeListener
{
    final ExitPrompt owner;

    private CustomAlertDialog dialog;

    public StopTransferCheckListener( final ExitPrompt exitPrompt,
                    final CustomAlertDialog dialog )
    {
        owner = exitPrompt;
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged( final CompoundButton arg0,
                    final boolean isChecked )
    {
        dialog.setCheckBoxChecked( isChecked );
        AppPreferences.setStopTransferOnExit( isChecked );
    }

}
