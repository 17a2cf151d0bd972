/*
 * Runs a phonebook backup on the worker thread started by BackupManager.startBackup, writing into
 * cacheDir and reporting through progressReporter so that results reach BackupMessageHandler.
 */
package com.talletia.clouddisk.service.task;

import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.manager.BackupRecordManager;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

final class BackupRunnable implements Runnable {
    final BackupManager owner;

    BackupRunnable(BackupManager backupManager) {
        owner = backupManager;
    }

    @Override
    public final void run() {
        // Clears leftovers of an earlier run so they don't end up in the new archive.
        BackupUtils.deleteRecursively(owner.cacheDir);
        owner.backupTask = ComposerFactory.createBackupComposer(BackupType.PHONEBOOK,
                ZteCloudDiskApplication.getInstance(), owner.cacheDir);
        BackupRecordManager.getInstance().reset();
        // The listener is set before prepare and execute, so every composer event reaches the
        // handler.
        owner.backupTask.setListener(owner.progressReporter);
        owner.backupTask.prepare();
        int totalCount = owner.backupTask.getTotalCount();
        owner.progressReporter.sendError(totalCount);
        owner.backupTask.notifyStarted();
        final int result = owner.backupTask.execute();
        // 8193: completed, 8195: discard the composer's data
        if (result == 8193) {
            // The record is applied and written into cacheDir only on 8193, so it is zipped there
            // together with the contacts.
            BackupRecordManager.getInstance().applyItem(owner.backupTask);
            BackupRecordManager.getInstance().backup(owner.cacheDir);
        } else if (result == 8195) {
            owner.backupTask.clearData();
        }
        owner.backupTask.notifyProgress(result);
        owner.progressReporter.sendCancel();
    }
}
