/*
 * Runs a batch copy of source-to-target pairs on a background thread through the client it was
 * given. Back on the main thread, it either dispatches the failure to the application or refreshes
 * the target folder. Only the parent of the first pair's target is refreshed, so all pairs are
 * expected to land in one folder.
 */
package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.baidu.download.BaiduPCSClient;
import com.baidu.download.FileOpResult;
import com.baidu.download.FromTo;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;

import java.util.List;

/**
 * Copies cloud files (source-to-target pairs into one folder) and reports through the app:
 * a refresh of the target folder, or the error.
 */
public final class CopyTask extends AsyncTask<Object, Object, Object>
{
    private List<FromTo> items;
    private BaiduPCSClient client;

    public CopyTask(List items, BaiduPCSClient client)
    {
        this.items = items;
        this.client = client;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // The whole list goes to the server in one call, and the result carries a single status
        // for the batch.
        return client.copy(items);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        FileOpResult copyResult = (FileOpResult)result;
        ZteCloudDiskApplication app = ZteCloudDiskApplication.getInstance();
        // A nonzero errorCode means the batch failed, and no folder is refreshed in that case.
        if (copyResult.status.errorCode != 0) {
            app.dispatchOperationError(new CloudException(copyResult.status.message, copyResult.status.errorCode));
        } else {
            // items.get(0) requires a non-empty list; an empty one throws here after the call has
            // already succeeded.
            app.refreshFolder(CloudDiskUtils.getParentPath(items.get(0).to));
        }
    }
}
