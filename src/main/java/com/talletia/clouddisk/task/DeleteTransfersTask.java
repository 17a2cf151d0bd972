/*
 * Deletes the transfers selected in a TransferAdapter. In the background, each selected task is
 * removed from TaskManager by its id while TransferListFragment.taskLock is held. On the UI
 * thread, the same selection is then dropped from the fragment's static download or upload list,
 * the adapter is refreshed, TransferStateManager is told of the cancellation, and the progress
 * dialog opened by the constructor is closed.
 */
package com.talletia.clouddisk.task;

import android.app.Activity;

import com.baidu.download.TaskManager;
import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.adapter.TransferAdapter;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.TransferStateManager;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;

import java.util.List;

/**
 * Removes the selected transfers of the download or the upload list, under a progress dialog.
 */
public final class DeleteTransfersTask extends BaseOperationTask
{
    private TransferAdapter adapter;
    private boolean isDownloadList;
    
    public DeleteTransfersTask(Activity activity, TransferAdapter adapter, boolean isDownloadList)
    {
        super(activity);
        this.adapter = adapter;
        this.isDownloadList = isDownloadList;
        // The dialog opens at construction, before execute is called, and closes only in
        // onPostExecute.
        showProgress(R.string.delete);
    }
    
    @Override
    protected Object doInBackground(Object... params)
    {
        return deleteFiles();
    }
    
    private Void deleteFiles()
    {
        List<TransferTask> tasks = null;
        // Holding taskLock keeps this removal from running at the same time as any other code that
        // synchronizes on the same lock.
        synchronized(TransferListFragment.taskLock){
            tasks = adapter.getSelectedTasks();
            for(TransferTask task : tasks){
                ZteCloudDiskApplication.getInstance().getTransferManager();
                TaskManager.removeTask(task.getTaskId());
            }
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        // The selection is read again here, so it has to be the one deleted in the background;
        // isDownloadList picks which static list is pruned.
        if(this.isDownloadList) {
            TransferListFragment.downloadTasks.removeAll(adapter.getSelectedTasks());
        } else {
            TransferListFragment.uploadTasks.removeAll(adapter.getSelectedTasks());
        }
        adapter.notifyDataSetChanged();
        TransferStateManager.getInstance().onTransfersCancelled();
        super.dismissProgress();
    }
}
