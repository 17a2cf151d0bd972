package com.talletia.clouddisk.task;

import android.app.Activity;

import com.baidu.download.af;
import com.baidu.download.ak;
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
        List<ak> tasks = null;
        synchronized(TransferListFragment.taskLock){
            tasks = adapter.getSelectedTasks();
            for(ak task : tasks){
                ZteCloudDiskApplication.getInstance().getTransferManager();
                af.b(task.g());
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
