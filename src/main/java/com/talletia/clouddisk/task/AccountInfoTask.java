package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.baidu.download.AccountInfoResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.callback.DataCallback;
import com.talletia.clouddisk.data.TransferProgress;
import com.talletia.clouddisk.util.CloudException;

/**
 * Reads the cloud quota. The callback gets it through onLoaded as a TransferProgress whose
 * totalSpace and usedSpace are filled from the quota and used fields.
 */
public final class AccountInfoTask extends AsyncTask<Void, Object, AccountInfoResult>
{
    private DataCallback callback;

    public AccountInfoTask(DataCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected AccountInfoResult doInBackground(Void... params)
    {
        // Runs off the UI thread; the result is read in onPostExecute.
        return ZteCloudDiskApplication.getInstance().getCloudClient().getQuota();
    }

    @Override
    protected void onPostExecute(AccountInfoResult result)
    {
        // A nonzero status code means failure; the quota fields are then not read.
        if (result.status.errorCode != 0) {
            callback.onError(new CloudException(result.status.message, result.status.errorCode));
            return;
        }
        TransferProgress quota = new TransferProgress();
        quota.totalSpace = result.quota;
        quota.usedSpace = result.used;
        // No path is passed, unlike folder listings, which send their path as the second argument.
        callback.onLoaded(quota, null);
    }
}
