package com.talletia.clouddisk.task;

import android.os.AsyncTask;
import android.os.Bundle;

import com.talletia.clouddisk.data.UpdateInfo;
import com.talletia.clouddisk.listener.UpdateCallback;
import com.talletia.clouddisk.service.task.UpdateChecker;

/**
 * Asks the update server for a newer version and hands the answer to the callback.
 */
public final class UpdateCheckTask extends AsyncTask<Bundle, Object, UpdateInfo>
{
    private UpdateCallback callback;

    public UpdateCheckTask(UpdateCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected UpdateInfo doInBackground(Bundle... params)
    {
        // The Bundle params are ignored; the checker takes no input.
        return UpdateChecker.checkUpdate();
    }

    @Override
    protected void onPostExecute(UpdateInfo result)
    {
        // On the UI thread; the callback gets the result unchanged, null included.
        callback.onUpdateChecked(result);
    }
}
