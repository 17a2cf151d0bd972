/*
 * Creates one cloud folder on a background thread through the application's cloud client. On the
 * main thread, errors go to the application's error dispatch. On success, notifySync decides the
 * next step: either the sync listeners get the new path, or the parent folder's listing is
 * refreshed.
 */
package com.talletia.clouddisk.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.baidu.download.UploadResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;

/**
 * Creates a cloud folder. On success the upload-folder chooser (notifySync true) hears of the new
 * path, the file list of its parent otherwise.
 */
public final class CreateFolderTask extends AsyncTask<Object, Object, Object>
{
    private String fullPath;
    private boolean notifySync;

    public CreateFolderTask(String fullPath, Activity activity, boolean notifySync)
    {
        this.fullPath = fullPath;
        this.notifySync = notifySync;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // The UploadResult status carries errorCode and message. A folder that already exists
        // comes back as 31061 (see makeDirTwiceReportsExists), so here it is dispatched as an
        // error.
        return ZteCloudDiskApplication.getInstance().getCloudClient().makeDir(fullPath);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        UploadResult mkdirResult = (UploadResult)result;
        ZteCloudDiskApplication app = ZteCloudDiskApplication.getInstance();
        if (mkdirResult.status.errorCode != 0) {
            app.dispatchOperationError(new CloudException(mkdirResult.status.message, mkdirResult.status.errorCode));
        } else if (notifySync) {
            app.notifySyncListeners(fullPath);
        } else {
            app.refreshFolder(CloudDiskUtils.getParentPath(fullPath));
        }
    }
}
