/*
 * Cancel button handler for the contacts backup/restore progress dialog: it closes the dialog,
 * cancels the activity's backup tasks and removes the progress notice. It then clears the shared
 * backup manager's status message and resets its mode.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

import com.talletia.clouddisk.service.task.BackupManager;
import com.talletia.clouddisk.service.task.BackupNotification;

final class BackupRestoreCancelListener implements View.OnClickListener
{
    final ContactsBackupRestoreActivity activity;
    
    BackupRestoreCancelListener(ContactsBackupRestoreActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.progressDialog.dismiss();
        activity.backupManager.cancelTasks();
        BackupNotification.getInstance().cancelNotice();
        BackupManager.getInstance().clearStatusMessage();
        BackupManager.getInstance().resetMode();
    }
}
