/*
 * Receives the backup composer's messages on the handler's thread and turns them into status texts
 * on the shared BackupManager, reading its mode to tell backup from restore. A message with what 0
 * sets 30% during backup and 90% during restore, and what 2 carries the result code in arg2. On a
 * completed backup it encrypts the contacts file, zips cacheDir and starts the upload, leaving the
 * final status to BackupUploadTask. On a completed restore it shows restore_finish, and other what
 * values go to the base Handler.
 */
package com.talletia.clouddisk.service.task;

import android.os.Handler;
import android.os.Message;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.task.EnsureFolderTask;
import com.talletia.clouddisk.util.CryptoUtils;
import com.talletia.clouddisk.util.FileUtils;
import com.talletia.clouddisk.util.ZipUtils;

import java.io.File;
import java.io.IOException;

final class BackupMessageHandler extends Handler {

    final BackupManager owner;

    BackupMessageHandler(BackupManager backupManager) {
        owner = backupManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean handled = false;
        int what = msg.what;
        switch (what) {
        case 0:
            // With mode -1 neither branch runs, but the message still counts as handled.
            if (owner.mode == 0) {
                String msgStr = ZteCloudDiskApplication.getInstance().getString(
                        R.string.thirty_percentage);
                owner.setStatusMessage(msgStr);
            } else if (owner.mode == 1) {
                String msgStr = ZteCloudDiskApplication.getInstance().getString(
                        R.string.ninety_percentage);
                owner.setStatusMessage(msgStr);
            }
            handled = true;
            break;

        case 2:
            int errorcode = msg.arg2;
            // 8193: completed, 8197: no contacts to back up
            if (errorcode == 8193) {
                // Backup trace: 30% on what 0, 70% here, 90% once the upload starts, then
                // backup_finish or backup_failed from BackupUploadTask.
                if (owner.mode == 0) {
                    String msgStr = ZteCloudDiskApplication.getInstance().getString(
                            R.string.seventy_percentage);
                    owner.setStatusMessage(msgStr);
                    String vcfFile = owner.cacheDir + "/Contact/contact.vcf";
                    String encryFile = owner.cacheDir + "/Contact/contact.vcf.bak";
                    File file = new File(vcfFile);
                    if (file.exists()) {
                        String society = FileUtils.readText(vcfFile);
                        if (society != null) {
                            // Encrypts with the same password and algorithm that extractBackup
                            // decrypts with; a null read skips writing the .bak.
                            byte[] encryText = CryptoUtils.encrypt(society, "123456", "DES");
                            FileUtils.writeBytes(encryFile, encryText);
                        }
                    }

                    // Removes the plain vcf so the archive holds only the encrypted .bak copy.
                    owner.deleteFile(owner.cacheDir + "/Contact/contact.vcf");

                    ZipUtils zip = new ZipUtils();
                    try {
                        // The archive goes beside cacheDir, outside the folder being zipped. An
                        // IOException is only logged, and the upload still starts.
                        zip.zip(owner.cacheDir, owner.cacheDir + ".zip");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This is the same remote folder that BackupUploadTask uploads into.
                    EnsureFolderTask backupFolderTask = new EnsureFolderTask(
                            "/apps/zte/_b_a_c_k_u_p_");
                    backupFolderTask.execute();

                    owner.zipPath = owner.cacheDir + ".zip";
                    String showMsgStr = ZteCloudDiskApplication.getInstance().getString(
                            R.string.ninety_percentage);
                    owner.setStatusMessage(showMsgStr);
                    owner.uploadTask = new BackupUploadTask(owner);
                    owner.uploadTask.execute();

                } else if (owner.mode == 1) {
                    BackupNotification notification = BackupNotification.getInstance();
                    notification.showMessage(R.string.restore_finish);
                    String showMsgStr = ZteCloudDiskApplication.getInstance().getString(
                            R.string.restore_finish);
                    owner.setStatusMessage(showMsgStr);
                }
                handled = true;
            } else if (errorcode == 8197) {
                // Set whatever the mode is.
                String showMsgStr = ZteCloudDiskApplication.getInstance().getString(
                        R.string.empty_contacts);
                owner.setStatusMessage(showMsgStr);
                handled = true;
            } else {
                // Any other code counts as failure; with mode -1 the status stays unchanged.
                if (owner.mode == 0) {
                    String msgStr = ZteCloudDiskApplication.getInstance().getString(
                            R.string.backup_failed);
                    owner.setStatusMessage(msgStr);
                } else if (owner.mode == 1) {
                    String msgStr = ZteCloudDiskApplication.getInstance().getString(
                            R.string.restore_fail);
                    owner.setStatusMessage(msgStr);
                }
                handled = true;
            }
            break;

        default:
            break;
        }

        if (!handled) {
            super.handleMessage(msg);
        }
    }
}
