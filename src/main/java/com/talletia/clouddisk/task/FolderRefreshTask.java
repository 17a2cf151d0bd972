package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

/**
 * Makes sure a cloud folder exists; the result, 31061 (already there) included, is not reported.
 */
public final class FolderRefreshTask extends AsyncTask<Object, Object, Object>
{
    private String path;

    public FolderRefreshTask(String path)
    {
        this.path = path;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return ZteCloudDiskApplication.getInstance().getCloudClient().makeDir(path);
    }
}
