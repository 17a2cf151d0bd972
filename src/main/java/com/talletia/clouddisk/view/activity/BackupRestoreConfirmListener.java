/*
 * Confirm button handler for the backup/restore progress dialog: it closes the dialog and the
 * activity. It then shows an ongoing progress notification chosen by the shared backup manager's
 * mode, so progress is still shown after the screen is gone.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.service.task.BackupManager;
import com.talletia.clouddisk.service.task.BackupNotification;

final class BackupRestoreConfirmListener implements View.OnClickListener
{
    final ContactsBackupRestoreActivity activity;
    
    BackupRestoreConfirmListener(ContactsBackupRestoreActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.progressDialog.dismiss();
        // The activity is finished before the notice is chosen. A mode other than 0 or 1 leaves no
        // progress notice at all, and each branch passes the same string resource as both
        // arguments.
        activity.finish();
        // 0: 备份, 1: 恢复
        if (BackupManager.getInstance().getMode() == 0)
        {
            BackupNotification.getInstance()
                .showProgress(R.string.backup_ing, R.string.backup_ing);
        }
        else if (BackupManager.getInstance().getMode() == 1)
        {
            BackupNotification.getInstance().showProgress(R.string.restore_ing,
                R.string.restore_ing);
        }
    }
}
