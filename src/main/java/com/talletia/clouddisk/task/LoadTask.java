package com.talletia.clouddisk.task;

import android.os.AsyncTask;
import android.os.Bundle;

import com.talletia.clouddisk.data.TaskRecord;
import com.talletia.clouddisk.listener.FileCallback;
import com.talletia.clouddisk.service.task.UpdateChecker;

/**
 * Asks the update server for a newer version and hands the answer to the callback.
 */
public final class LoadTask extends AsyncTask<Bundle, Object, TaskRecord>
{
    private FileCallback callback;

    public LoadTask(FileCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected TaskRecord doInBackground(Bundle... params)
    {
        return UpdateChecker.checkUpdate();
    }

    @Override
    protected void onPostExecute(TaskRecord result)
    {
        callback.onFileSelected(result);
    }
}
