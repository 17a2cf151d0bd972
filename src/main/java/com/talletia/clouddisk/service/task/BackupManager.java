/*
 * Coordinates a contacts backup to the cloud disk and a restore from it through one shared
 * instance, and the helper classes in this package read and write its fields directly. startBackup
 * runs BackupRunnable on a new thread. Composer events come back as messages to
 * BackupMessageHandler, which encrypts and zips the contacts and then starts BackupUploadTask.
 * startRestore runs RestoreBackupTask, and extractBackup then unzips and decrypts the archive and
 * runs RestoreRunnable. mode tells the handler which branch to take, and statusMessage carries the
 * progress text that the UI reads through getStatusMessage and isFinished.
 */
package com.talletia.clouddisk.service.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.notify.HandlerBackupListener;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.util.CryptoUtils;
import com.talletia.clouddisk.util.FileUtils;
import com.talletia.clouddisk.util.ZipUtils;

import java.io.File;
import java.io.IOException;

public final class BackupManager {

    private static BackupManager instance;

    private final String cacheRoot = AppPreferences.getDownloadDir();
    /**
     * Working folder for both directions. For example, with download dir /sdcard/d it is
     * /sdcard/d/.backup_restore_cache_data/_b_a_c_k_u_p_, and the backup archive is written beside
     * it as that path plus .zip.
     */
    final String cacheDir = cacheRoot + File.separator + ".backup_restore_cache_data"
            + File.separator + "_b_a_c_k_u_p_";

    /**
     * Starts with a slash so that cacheDir + contactFile yields cacheDir/Contact/contact.vcf, and
     * the encrypted copy adds .bak to that.
     */
    private final String contactFile = "/Contact/contact.vcf";

    // 0: backup, 1: restore, -1: none
    int mode = -1;
    /**
     * Holds the current composer, whether backup or restore, because RestoreRunnable also assigns
     * it; this lets cancelTasks stop either one.
     */
    BackupComposer backupTask;
    private RestoreBackupTask restoreTask;
    BackupUploadTask uploadTask;
    private final String zipName = "_b_a_c_k_u_p_.zip";
    String zipPath;

    private String statusMessage;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that first calls getInstance, and that thread must have one. progressReporter turns composer
     * callbacks into messages for this handler.
     */
    private Handler handler = new BackupMessageHandler(this);
    HandlerBackupListener progressReporter = new HandlerBackupListener(handler);

    private BackupManager() {
    }

    public static BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    /**
     * Stores the text and asks the application to refresh, so the UI can pick up the new value.
     */
    final void setStatusMessage(String msg) {
        statusMessage = msg;
        ZteCloudDiskApplication.getInstance().triggerRefresh();
    }

    /**
     * File.delete removes only files and empty folders, and its result is ignored here, so a
     * non-empty folder stays in place.
     */
    static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Unpacks the downloaded backup archive, decrypts the contacts file and
     * starts restoring it.
     */
    final void extractBackup() {
        try {
            // Expects the archive inside cacheDir under zipName, unlike the backup side, which
            // zips to cacheDir + .zip.
            new ZipUtils().unzip(cacheDir + File.separator + zipName, cacheDir);
            String encryFile = cacheDir + contactFile + ".bak";
            String vcfFile = cacheDir + contactFile;
            if (new File(encryFile).exists()) {
                byte[] data = FileUtils.readBytes(encryFile);
                if (data != null) {
                    FileUtils.writeText(vcfFile, CryptoUtils.decrypt(data, "123456", "DES"));
                }
            }
            deleteFile(cacheDir + contactFile + ".bak");
            deleteFile(cacheDir + File.separator + zipName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when unzip throws, so RestoreRunnable works on whatever cacheDir holds at that
        // point.
        new Thread(new RestoreRunnable(this)).start();
    }

    public final void startBackup() {
        // mode is set before the thread starts so the handler takes the backup branch; the message
        // is stored here without triggerRefresh.
        mode = 0;
        statusMessage = ZteCloudDiskApplication.getInstance().getString(R.string.start_backup);
        new Thread(new BackupRunnable(this)).start();
    }

    public final void startRestore() {
        mode = 1;
        statusMessage = ZteCloudDiskApplication.getInstance().getString(R.string.start_restore);
        setStatusMessage(ZteCloudDiskApplication.getInstance().getString(
                R.string.thirty_percentage));
        // mkdirs also creates any missing parent folders.
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        restoreTask = new RestoreBackupTask(this);
        restoreTask.execute();
    }

    public final void cancelTasks() {
        if (backupTask != null) {
            backupTask.cancel();
        }
        // AsyncTasks are cancelled only while RUNNING. cancel(true) interrupts the worker thread,
        // and AsyncTask then calls onCancelled instead of onPostExecute.
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadTask.cancel(true);
        }
        if (restoreTask != null && restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            restoreTask.cancel(true);
        }
    }

    /**
     * True when no status is set, or when it equals one of five end texts (finish, fail or empty
     * contacts); progress texts such as thirty_percentage give false.
     */
    public final boolean isFinished() {
        if (statusMessage == null) {
            return true;
        }
        if (statusMessage != null) {
            if (statusMessage.equals(ZteCloudDiskApplication.getInstance().getResources()
                    .getString(R.string.backup_finish))
                    || statusMessage.equals(ZteCloudDiskApplication.getInstance().getResources()
                            .getString(R.string.restore_finish))
                    || statusMessage.equals(ZteCloudDiskApplication.getInstance().getResources()
                            .getString(R.string.backup_failed))
                    || statusMessage.equals(ZteCloudDiskApplication.getInstance().getResources()
                            .getString(R.string.restore_fail))
                    || statusMessage.equals(ZteCloudDiskApplication.getInstance().getResources()
                            .getString(R.string.empty_contacts))) {
                return true;
            }
        }
        return false;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final void clearStatusMessage() {
        statusMessage = null;
    }

    public final int getMode() {
        return mode;
    }

    public final void resetMode() {
        mode = -1;
    }
}
