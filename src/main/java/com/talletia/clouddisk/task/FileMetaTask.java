package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.baidu.download.FileMetaInfo;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.listener.MetaListener;

/**
 * Reads the meta of a cloud file. The listener gets it through onMeta, or the error code
 * through onMetaError (31066: no such file).
 */
public final class FileMetaTask extends AsyncTask<Object, Object, FileMetaInfo>
{
    private String remotePath;
    private MetaListener listener;

    public FileMetaTask(String remotePath, MetaListener listener)
    {
        this.remotePath = remotePath;
        this.listener = listener;
    }

    @Override
    protected FileMetaInfo doInBackground(Object... params)
    {
        // Runs off the UI thread; the listener is called on the UI thread.
        return ZteCloudDiskApplication.getInstance().getCloudClient().meta(remotePath);
    }

    @Override
    protected void onPostExecute(FileMetaInfo result)
    {
        // Exactly one listener method runs, chosen by the status code; the error code is passed on
        // unchanged.
        if (result.status.errorCode == 0) {
            listener.onMeta(result);
        } else {
            listener.onMetaError(result.status.errorCode);
        }
    }
}
