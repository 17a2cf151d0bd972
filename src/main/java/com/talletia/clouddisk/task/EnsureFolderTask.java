package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.baidu.download.UploadResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;

/**
 * Makes sure a cloud folder exists. A folder it made shows up through a refresh of its parent's
 * listing; an error, 31061 (already there) included, is not reported.
 */
public final class EnsureFolderTask extends AsyncTask<Object, Object, Object>
{
    private String path;

    /**
     * path is the full cloud path; its parent is what gets refreshed.
     */
    public EnsureFolderTask(String path)
    {
        this.path = path;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return ZteCloudDiskApplication.getInstance().getCloudClient().makeDir(path);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Only a folder actually made triggers a refresh, so an existing folder causes no
        // relisting.
        if (((UploadResult)result).status.errorCode == 0)
            ZteCloudDiskApplication.getInstance().refreshFolder(CloudDiskUtils.getParentPath(path));
    }
}
