package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.baidu.download.FileMetaInfo;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.listener.TaskListener;

/**
 * Reads the meta of a cloud file. The listener gets it through onError, or the error code
 * through onProgress (31066: no such file).
 */
public final class UserInfoTask extends AsyncTask<Object, Object, FileMetaInfo>
{
    private String remotePath;
    private TaskListener listener;

    public UserInfoTask(String remotePath, TaskListener listener)
    {
        this.remotePath = remotePath;
        this.listener = listener;
    }

    @Override
    protected FileMetaInfo doInBackground(Object... params)
    {
        return ZteCloudDiskApplication.getInstance().getCloudClient().meta(remotePath);
    }

    @Override
    protected void onPostExecute(FileMetaInfo result)
    {
        if (result.status.errorCode == 0) {
            listener.onError(result);
        } else {
            listener.onProgress(result.status.errorCode);
        }
    }
}
