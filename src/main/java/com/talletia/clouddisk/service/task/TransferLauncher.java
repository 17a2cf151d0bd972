/*
 * Turns cloud paths into download tasks and starts the transfer service with them. startTransfer
 * and startTransfers both stop when storage is not ready, and skip any path that hasActiveTask
 * reports for the shared download list. Files become DownloadTask objects from createTask, while
 * startTransfers turns folders into PcsFileDownload objects. launchTransferService appends the new
 * tasks to TransferListFragment.downloadTasks, publishes them as pendingTasks, starts
 * TransferService with the start action, shows the transfer tab and posts the start notification.
 */
package com.talletia.clouddisk.service.task;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.download.DownloadTask;
import com.baidu.download.PcsFileEntry;
import com.baidu.download.PcsFileDownload;
import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.TransferAction;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.listener.TransferStatusListener;
import com.talletia.clouddisk.service.resident.TransferService;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches download tasks by creating them and starting the transfer service.
 */
public final class TransferLauncher {

    /**
     * Start a single download task for the given cloud path.
     */
    public static void startTransfer(String path) {
        // When storage is not ready it returns without showing any message here.
        if (!CloudDiskUtils.isStorageReady()) return;

        // A path already in the download list gets a short toast and no new task.
        if (CloudDiskUtils.hasActiveTask(path, TransferListFragment.downloadTasks)) {
            Toast.makeText(
                    ZteCloudDiskApplication.getInstance(),
                    ZteCloudDiskApplication.getInstance().getString(R.string.is_in_transfer_list),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        TransferTask task = createTask(path);
        // Every new task gets state 106 before it reaches the service.
        task.setState(106);
        List<TransferTask> tasks = new ArrayList<TransferTask>();
        tasks.add(task);
        launchTransferService(tasks);
    }

    /**
     * Start multiple download tasks for the given file entries.
     */
    public static void startTransfers(List items) {
        if (!CloudDiskUtils.isStorageReady()) return;

        List tasks = new ArrayList();
        for (PcsFileEntry entry : (List<PcsFileEntry>) items) {
            String path = entry.path;
            // Entries already active are skipped without a message; the toast below appears only
            // when no task was built at all.
            if (CloudDiskUtils.hasActiveTask(entry.path, TransferListFragment.downloadTasks)) {
                continue;
            }

            // Folders become a PcsFileDownload rooted at the download directory itself and named
            // by setFileName; files become a DownloadTask as in startTransfer.
            if (entry.isDirectory && !isPendingTransfer(path)) {
                String displayName = CloudDiskUtils.getDisplayName(path);
                String downloadDir = AppPreferences.getDownloadDir();
                Handler mainHandler = ZteCloudDiskApplication.getInstance().mainHandler;
                TransferStatusListener listener = new TransferStatusListener(mainHandler);
                PcsFileDownload download = new PcsFileDownload(downloadDir, path, listener);
                download.setFileName(displayName);
                download.setState(106);
                tasks.add(download);
            } else if (!entry.isDirectory && !CloudDiskUtils.hasActiveTask(path, TransferListFragment.downloadTasks)) {
                TransferTask task = createTask(path);
                task.setState(106);
                tasks.add(task);
            }
        }

        // An empty result, such as when every entry is already listed, shows the same toast that
        // startTransfer uses.
        if (tasks.size() > 0) {
            launchTransferService(tasks);
        } else {
            Toast.makeText(
                    ZteCloudDiskApplication.getInstance(),
                    ZteCloudDiskApplication.getInstance().getString(R.string.is_in_transfer_list),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    private static void launchTransferService(List tasks) {
        // Tasks are appended before the service starts, so hasActiveTask and the
        // TransferStateManager idle checks already see them.
        TransferListFragment.downloadTasks.addAll(tasks);
        // pendingTasks refers to this same list object, not a copy.
        TransferListFragment.pendingTasks = tasks;
        Intent intent = new Intent();
        intent.setClass(ZteCloudDiskApplication.getInstance(), TransferService.class);
        // The extra key string must match, letter for letter, the key TransferService reads.
        intent.putExtra("trasnferType", TransferAction.start);
        ZteCloudDiskApplication.getInstance().startService(intent);
        ZteCloudDiskApplication.getInstance().showTransferTab(2);
        TransferNotification.getInstance().showStartNotification();
        ZteCloudDiskApplication.getInstance().showTransferTab(2);
    }

    /**
     * Compares each task's path with the full path and its file name with the display name,
     * ignoring tasks in state 110. A task whose file name equals the new folder's display name
     * therefore blocks it even under another parent path.
     */
    private static boolean isPendingTransfer(String name) {
        for (TransferTask task : (List<TransferTask>) TransferListFragment.downloadTasks) {
            if ((task.getPath().equals(name) || task.getFileName().equals(CloudDiskUtils.getDisplayName(name)))
                    && task.getState() != 110) {
                return true;
            }
        }
        return false;
    }

    private static DownloadTask createTask(String path) {
        // The local target is the download directory plus the display name; for example, directory
        // D and display name b.txt give D/b.txt.
        String localDir = AppPreferences.getDownloadDir();
        localDir = localDir + "/" + CloudDiskUtils.getDisplayName(path);
        // Each task gets its own TransferStatusListener bound to the application's main Handler.
        Handler mainHandler = ZteCloudDiskApplication.getInstance().mainHandler;
        TransferStatusListener listener = new TransferStatusListener(mainHandler);
        return new DownloadTask(localDir, path, listener);
    }
}
