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

public final class DeleteTask2 extends BaseOperationTask
{
    private TransferAdapter adapter;
    private boolean useFirstList;
    
    public DeleteTask2(Activity activity, TransferAdapter adapter, boolean isFirstList)
    {
        super(activity);
        this.adapter = adapter;
        this.useFirstList = isFirstList;
        showProgress(R.string.delete);
    }
    
    @Override
    protected Object doInBackground(Object... paramArrayOfParams)
    {
        return deleteFiles();
    }
    
    private Void deleteFiles()
    {
        List<TransferTask> tasks = null;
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
        if(this.useFirstList) {
            TransferListFragment.downloadTasks.removeAll(adapter.getSelectedTasks());
        } else {
            TransferListFragment.uploadTasks.removeAll(adapter.getSelectedTasks());
        }
        adapter.notifyDataSetChanged();
        TransferStateManager.getInstance().onTransfersCancelled();
        super.dismissProgress();
    }
}
