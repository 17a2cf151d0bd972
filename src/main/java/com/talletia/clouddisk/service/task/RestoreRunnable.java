/*
 * Restores the phonebook from the decrypted files in cacheDir on the thread started by
 * extractBackup, then deletes the restore files.
 */
package com.talletia.clouddisk.service.task;

import com.talletia.backup.composer.BackupType;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.manager.BackupRecordManager;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

final class RestoreRunnable implements Runnable {

    final BackupManager owner;

    RestoreRunnable(BackupManager backupManager) {
        owner = backupManager;
    }

    @Override
    public final void run() {
        // Stored in the same field as the backup composer so that cancelTasks can cancel it.
        owner.backupTask = ComposerFactory.createRestoreComposer(BackupType.PHONEBOOK,
                ZteCloudDiskApplication.getInstance(), owner.cacheDir);
        BackupRecordManager.getInstance().reset();
        // The record is reset and then loaded from cacheDir before the composer prepares.
        BackupRecordManager.getInstance().load(owner.cacheDir);

        owner.backupTask.setListener(owner.progressReporter);
        owner.backupTask.prepare();
        int totalCount = owner.backupTask.getTotalCount();
        owner.progressReporter.sendError(totalCount);
        owner.backupTask.notifyStarted();
        final int result = owner.backupTask.execute();
        owner.backupTask.notifyProgress(result);
        owner.progressReporter.sendCancel();
        // Deletes children before their folders because File.delete does not remove a non-empty
        // folder; any other file left inside keeps cacheDir in place.
        BackupManager.deleteFile(owner.cacheDir + "/Contact/contact.vcf");
        BackupManager.deleteFile(owner.cacheDir + "/Contact");
        BackupManager.deleteFile(owner.cacheDir + "/backup.xml");
        BackupManager.deleteFile(owner.cacheDir);
    }
}
