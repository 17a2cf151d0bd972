package com.talletia.clouddisk.view.activity;

import android.view.View;

import com.talletia.clouddisk.service.task.BackupManager;
import com.talletia.clouddisk.service.task.BackupNotification;

final class BackupRestoreRetryListener implements View.OnClickListener
{
    final ContactsBackupRestoreActivity activity;
    
    BackupRestoreRetryListener(ContactsBackupRestoreActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.progressDialog.dismiss();
        // The finished run's status is read for the backup time before its notice, status and
        // mode are cleared, in the same order as cancel.
        activity.refreshBackupTimeIfFinished();
        BackupNotification.getInstance().cancelNotice();
        BackupManager.getInstance().clearStatusMessage();
        BackupManager.getInstance().resetMode();
    }
}
