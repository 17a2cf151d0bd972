/*
 * Restores call history through a CallLogProvider engine, either from the CallHistory subfolder or
 * from a zip archive that holds callHistory/CallHistory.db. setRootPathOnly, run by the
 * constructor, chooses the source and sets isZipSource, and execute follows the matching path.
 */
package com.talletia.backup.callhistory;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.CallLogProvider;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class CallHistoryRestoreComposer extends BackupComposer {
    private static String logTag = "CallHistoryRestoreComposer";
    private DbBackupTask engine;
    boolean isZipSource = false;

    public CallHistoryRestoreComposer(Context context, String pathName) {
        super(context);
        this.setRootPathOnly(pathName);
        this.appType = BackupType.CALLHISTORY;

        this.totalCount = BackupUtils.getCategoryCount(BackupType.CALLHISTORY);
        this.engine = new CallLogProvider(this);
    }

    @Override
    public final void setRootPathOnly(String backupDir) {
        File file = new File(backupDir);
        // A path counts as an archive only if it exists as a regular file ending in lowercase
        // ".zip". Otherwise "/sdcard/bk" becomes "/sdcard/bk/CallHistory/", and a missing "bk.zip"
        // path is also treated as a folder.
        if (file.exists() && file.isFile() && backupDir.endsWith(".zip")) {
            this.backupDir = backupDir;
            this.isZipSource = true;
        } else {
            this.backupDir = backupDir + "/CallHistory/";
        }
    }

    @Override
    public final boolean prepare() {
        return true;
    }

    @Override
    public final int execute() {
        int result;
        Log.d(logTag, "CallHistoryRestoreComposer begin");
        if (this.isZipSource) {
            // extract the database next to the archive, restore from it, then delete it
            File file = new File(this.backupDir);
            String dir = file.getParent() + File.separator;
            String dbSavePath = dir + this.engine.getDbFileName();
            boolean isSuccess = BackupUtils.extractZipEntry(this.backupDir, "callHistory/CallHistory.db", dbSavePath);
            // If extraction fails, 8194 is returned and no restore is attempted.
            if (!isSuccess) {
                result = 8194;
            } else {
                // backupDir now names the archive's folder, where the database was extracted, and
                // it stays that way after execute returns.
                this.backupDir = dir;
                result = this.engine.startRestore();
                file = new File(dbSavePath);
                // The delete runs whatever startRestore returned, and its outcome is only logged,
                // never reflected in the result.
                boolean bDel = file.delete();
                BackupLog.logInfo("bDel:" + bDel);
            }
        } else {
            result = this.engine.startRestore();
        }
        return result;
    }

    @Override
    public final String getModuleName() {
        return "CallHistory";
    }
}
