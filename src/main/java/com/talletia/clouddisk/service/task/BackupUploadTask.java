/*
 * Uploads the zipped backup at owner.zipPath to the remote folder /apps/zte/_b_a_c_k_u_p_,
 * replacing any file of the same name. It then reports backup_finish or backup_failed both as a
 * notification and as the manager's status. BackupMessageHandler starts it once the archive is
 * built.
 */
package com.talletia.clouddisk.service.task;

import android.os.AsyncTask;

import com.baidu.download.OnDupMode;
import com.baidu.download.UploadResult;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;

public final class BackupUploadTask extends AsyncTask {

    final BackupManager owner;

    public BackupUploadTask(BackupManager backupManager) {
        owner = backupManager;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        UploadResult result = null;
        // If cancelled before work starts, the result is null, which onPostExecute treats as
        // failure.
        if (isCancelled()) {
            result = null;
        } else {
            String path = "/apps/zte/_b_a_c_k_u_p_/"
                    + CloudDiskUtils.getDisplayName(owner.zipPath);
            String localPath = owner.zipPath;
            result = ZteCloudDiskApplication.getInstance().getCloudClient()
                    .uploadFile(localPath, path, OnDupMode.overWrite);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        UploadResult uploadResult = (UploadResult) result;
        super.onPostExecute(uploadResult);

        // Success needs a non-null result with errorCode 0; anything else reports failure.
        if (uploadResult != null && uploadResult.status.errorCode == 0) {
            BackupNotification notification = BackupNotification.getInstance();
            notification.showMessage(R.string.backup_finish);
            String message = ZteCloudDiskApplication.getInstance().getString(R.string.backup_finish);
            owner.setStatusMessage(message);
        } else {
            BackupNotification notification = BackupNotification.getInstance();
            notification.showMessage(R.string.backup_failed);
            String message = ZteCloudDiskApplication.getInstance().getString(R.string.backup_failed);
            owner.setStatusMessage(message);
        }
    }
}
