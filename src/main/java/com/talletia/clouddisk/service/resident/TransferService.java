/*
 * Acts as a started Android service that carries out transfer commands read from each intent's
 * extras. A start command hands the pending task list to the application's transfer manager. A
 * pause command pauses one task by id and tells the application the network is not needed once
 * every task is idle. A resume command starts one task by id. Binding is not offered.
 */
package com.talletia.clouddisk.service.resident;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.TransferAction;
import com.talletia.clouddisk.service.task.TransferStateManager;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;

/**
 * 处理传输任务的开始、暂停和恢复
 *
 */
public class TransferService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reaches here when the system restarts the sticky service, so
        // the service stays alive without acting.
        if (null == intent) {
            return START_STICKY;
        }
        // The action is read under the key "trasnferType" as spelled, so senders must put it under
        // that exact key.
        TransferAction transferType = (TransferAction)intent.getExtras().get("trasnferType");
        if (TransferAction.start == transferType) {
            try {
                // If starting the pending list throws, the whole transfer manager is stopped
                // instead of being left partly started.
                ZteCloudDiskApplication.getInstance().getTransferManager().startFileTaskList(ZteCloudDiskApplication.getInstance(), TransferListFragment.pendingTasks);
            } catch (Exception e) {
                ZteCloudDiskApplication.getInstance().getTransferManager().stop();
            }
        }
        if (TransferAction.pause == transferType) {
            // Bundle.getLong returns 0 when "taskId" is absent, so that id is what gets paused.
            long taskId = intent.getExtras().getLong("taskId");
            ZteCloudDiskApplication.getInstance().getTransferManager().pauseTask(taskId);
            // notifyNetwork(false) runs only when no task is still active after this pause.
            if (TransferStateManager.getInstance().isAllIdle()) {
                ZteCloudDiskApplication.getInstance().notifyNetwork(false);
            }
        }
        if (TransferAction.resume == transferType) {
            long taskId = intent.getExtras().getLong("taskId");
            ZteCloudDiskApplication.getInstance().getTransferManager().startTask(taskId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
