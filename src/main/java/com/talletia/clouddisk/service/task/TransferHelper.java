/*
 * Queues uploads of local files and folders to a cloud path and starts the transfer service. Each
 * task's remote path is checked against the shared TransferListFragment.uploadTasks list so that
 * already queued ones are skipped. The same-name preference picks rename or overwrite.
 * startTransfer adds the batch to that list, hands it over as pendingTasks, starts TransferService
 * and resets the upload notification.
 */
package com.talletia.clouddisk.service.task;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.download.FileUploadTask;
import com.baidu.download.OnDupMode;
import com.baidu.download.PcsFileUploader;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.TransferAction;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.listener.TransferStatusListener;
import com.talletia.clouddisk.service.resident.TransferService;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传相关的工具类
 * 
 */
public final class TransferHelper {

    /**
     * 上传
     * 
     * @param filePath
     *            要上传的文件或目录
     * @param destPath
     *            保存在服务器的路径
     */
    public static void uploadFile(String filePath, String destPath) {
        // The remote path used for the duplicate check is the destination plus the file's display
        // name.
        String path = destPath + "/" + CloudDiskUtils.getDisplayName(filePath);
        // 检查是否已经存在
        if (CloudDiskUtils.hasActiveTask(path, TransferListFragment.uploadTasks)) {
            String message = ZteCloudDiskApplication.getInstance().getString(R.string.is_in_transfer_list);
            Toast.makeText(ZteCloudDiskApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
            return;
        }

        // If no network is usable, the call ends silently, after the duplicate check.
        if (!CloudDiskUtils.isNetworkUsable()) {
            return;
        }

        FileUploadTask task = createTransferTask(filePath, path);

        List uploadTasks = new ArrayList();
        uploadTasks.add(task);
        startTransfer(uploadTasks);
    }

    private static void startTransfer(List uploadTasks) {
        // The shared lists are filled before the service is started. pendingTasks is replaced by
        // this batch, not appended to.
        TransferListFragment.uploadTasks.addAll(uploadTasks);
        TransferListFragment.pendingTasks = uploadTasks;
        Intent intent = new Intent();
        intent.setClass(ZteCloudDiskApplication.getInstance(), TransferService.class);
        // The extra key is spelt as it stands, and the service must read the same key.
        intent.putExtra("trasnferType", TransferAction.start);
        ZteCloudDiskApplication.getInstance().startService(intent);
        UploadNotifier uploadNotifier = UploadNotifier.getInstance();
        uploadNotifier.startProgress();
        ZteCloudDiskApplication.getInstance().showTransferTab(1);
    }

    /**
     * 上传
     * 
     * @param filePaths
     *            要上传的文件或目录
     * @param destPath
     *            保存在服务器的路径
     */
    public static void uploadFiles(List<File> filePaths, String destPath) {
        // Here the network check comes first, so nothing is checked or shown when offline.
        if (!CloudDiskUtils.isNetworkUsable()) {
            return;
        }
        List uploadTasks = new ArrayList();
        for (File file : filePaths) {
            String path = destPath + "/" + CloudDiskUtils.getDisplayName(file.getPath());
            // 检查是否已经存在
            if (CloudDiskUtils.hasActiveTask(path, TransferListFragment.uploadTasks)) {
                // Already queued entries are skipped without a message.
                continue;
            }
            if (file.isDirectory()) {
                // 是目录，整个目录上传
                TransferStatusListener listener = new TransferStatusListener(
                        ZteCloudDiskApplication.getInstance().mainHandler);
                // A folder uploader gets destPath itself, while a file task gets the full path
                // including its name.
                PcsFileUploader task = new PcsFileUploader(file.getPath(), destPath, listener);
                task.setState(106);
                if (AppPreferences.getUploadSameNameHandling().equals("rename")) {
                    task.setOnDupMode(OnDupMode.rename);
                } else {
                    task.setOnDupMode(OnDupMode.overWrite);
                }
                uploadTasks.add(task);
            } else {
                FileUploadTask task = createTransferTask(file.getPath(), path);
                uploadTasks.add(task);
            }
        }
        // Reached when every entry was skipped, or when filePaths is empty.
        if (uploadTasks.size() <= 0) {
            String message = ZteCloudDiskApplication.getInstance().getString(R.string.is_in_transfer_list);
            Toast.makeText(ZteCloudDiskApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        startTransfer(uploadTasks);
    }

    private static FileUploadTask createTransferTask(String filePath, String path) {
        TransferStatusListener listener = new TransferStatusListener(ZteCloudDiskApplication.getInstance().mainHandler);
        FileUploadTask task = new FileUploadTask(filePath, path, listener);
        task.setState(106);
        // 同名处理方式
        if (AppPreferences.getUploadSameNameHandling().equals("rename")) {
            // Only the exact value rename selects renaming; any other value falls to overwrite.
            task.setOndupMode(OnDupMode.rename);
        } else {
            // without ondup the store refuses a name it has; "overwrite" is to be asked for
            task.setOndupMode(OnDupMode.overWrite);
        }
        return task;
    }
}
