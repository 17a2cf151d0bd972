package com.talletia.clouddisk.service.task;

import android.os.AsyncTask;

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
        com.baidu.b.l result = null;
        if (isCancelled()) {
            result = null;
        } else {
            String path = "/apps/zte/_b_a_c_k_u_p_/"
                    + CloudDiskUtils.getDisplayName(owner.zipPath);
            String localPath = owner.zipPath;
            result = ZteCloudDiskApplication.getInstance().getCloudClient()
                    .a(localPath, path, com.baidu.b.u.overWrite);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        com.baidu.b.l uploadResult = (com.baidu.b.l) result;
        super.onPostExecute(uploadResult);

        if (uploadResult != null && uploadResult.a.a == 0) {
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
