/*
 * Turns transfer outcomes into notification and network-state updates by inspecting the shared
 * upload and download task lists in TransferListFragment. Each success or failure callback first
 * records the result on the matching notifier. It then calls notifyNetwork(false) when no task in
 * either list is active, and shows a finished or failed message once its own list is idle. A task
 * counts as active when its state is 104 or 100. resumeTransfers goes the other way, setting the
 * network flag and restarting the relevant notification.
 */
package com.talletia.clouddisk.service.task;

import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;

import java.util.List;

/**
 * Tracks the global state of transfer operations and updates
 * the notifications accordingly.
 */
public final class TransferStateManager {

    /**
     * The instance holds no fields; every method is static.
     */
    private static TransferStateManager instance = new TransferStateManager();

    private TransferStateManager() {
    }

    public static TransferStateManager getInstance() {
        return instance;
    }

    public static void onUploadSuccess(String folder) {
        UploadNotifier.getInstance().recordResult(true);
        // The folder is refreshed even when other uploads are still running.
        ZteCloudDiskApplication.getInstance().refreshFolder(folder);
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(false);
        }
        if (isUploadIdle()) {
            UploadNotifier.getInstance().showMessage(R.string.upload_finished);
        }
    }

    public static void resumeTransfers(boolean isDownload) {
        // notifyNetwork(true) fires only when no task in either list is active at the time of the
        // call.
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(true);
        }
        // A download restarts the download notification when no download is active, an upload the
        // upload notification when no upload is.
        if (isDownloadIdle() && isDownload) {
            TransferNotification.getInstance().showStartNotification();
        }
        if (isUploadIdle() && !isDownload) {
            UploadNotifier.getInstance().startProgress();
        }
    }

    public static void resetTabState() {
        ZteCloudDiskApplication.getInstance().showTransferTab(0);
    }

    public static void onUploadFailed() {
        UploadNotifier.getInstance().recordResult(false);
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(false);
        }
        if (isUploadIdle()) {
            UploadNotifier.getInstance().showMessage(R.string.upload_failed);
        }
    }

    public static void onDownloadSuccess() {
        TransferNotification.getInstance().recordResult(true);
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(false);
        }
        if (isDownloadIdle()) {
            TransferNotification.getInstance().showMessage(R.string.download_finished);
        }
    }

    public static void onDownloadFailed() {
        TransferNotification.getInstance().recordResult(false);
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(false);
        }
        if (isDownloadIdle()) {
            TransferNotification.getInstance().showMessage(R.string.download_error);
        }
    }

    public static void onTransfersCancelled() {
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(false);
        }
        // The download and upload notifications are each cancelled only if their own list has no
        // active task.
        if (isDownloadIdle()) {
            TransferNotification.getInstance().cancelNotification();
        }
        if (isUploadIdle()) {
            UploadNotifier.getInstance().cancelNotification();
        }
    }

    public static void onDownloadCancelled() {
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(false);
        }
        // Unlike onTransfersCancelled, this cancels the download notification even when other
        // downloads are still active.
        TransferNotification.getInstance().cancelNotification();
    }

    public static void onUploadCancelled() {
        if (isAllIdle()) {
            ZteCloudDiskApplication.getInstance().notifyNetwork(false);
        }
        UploadNotifier.getInstance().cancelNotification();
    }

    /** Check if all transfer tasks (upload + download) are in a non-active state. */
    public static boolean isAllIdle() {
        // An empty list counts as idle, so this is true when there are no tasks at all.
        return isUploadIdle() && isDownloadIdle();
    }

    /** Check if all upload tasks are idle */
    public static boolean isUploadIdle() {
        for (TransferTask task : (List<TransferTask>) TransferListFragment.uploadTasks) {
            // Any other state, including the 106 that TransferLauncher gives new tasks, counts as
            // idle here.
            if (task.getState() == 104 || task.getState() == 100) {
                return false;
            }
        }
        return true;
    }

    /** Check if all download tasks are idle */
    public static boolean isDownloadIdle() {
        for (TransferTask task : (List<TransferTask>) TransferListFragment.downloadTasks) {
            if (task.getState() == 104 || task.getState() == 100) {
                return false;
            }
        }
        return true;
    }
}
