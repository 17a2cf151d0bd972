/*
 * Backs up call history through a CallLogProvider engine into the module folder. The row count and
 * size are taken from the engine once, in the constructor. execute skips the engine when there are
 * no rows and removes the backup folder after a failed run.
 */
package com.talletia.backup.callhistory;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.CallLogProvider;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class CallHistoryBackupComposer extends BackupComposer {
    private DbBackupTask engine = null;

    public CallHistoryBackupComposer(Context context, String pathName) {
        super(context);
        this.setRootPath(pathName);
        this.appType = BackupType.CALLHISTORY;

        this.engine = new CallLogProvider(this);
        this.totalCount = this.engine.getProviderRowCount();
        this.totalSize = this.engine.getDataSize();
    }

    @Override
    public final int getTotalCount() {
        return this.totalCount;
    }

    @Override
    public final long getTotalSize() {
        return this.totalSize;
    }

    @Override
    public final boolean prepare() {
        return false;
    }

    @Override
    public final int execute() {
        int result;
        // No rows gives 8197 without touching the engine or the disk.
        if (this.totalCount == 0) {
            result = 8197;
        } else {
            result = this.engine.startBackup();
            // Any result other than 8193 removes the backup folder if it was created, so a failed
            // run leaves no partial data.
            if (result != 8193) {
                boolean exist = new File(this.backupDir).exists();
                if (exist) {
                    BackupUtils.deleteRecursively(this.backupDir);
                }
            }
        }
        return result;
    }

    @Override
    public final String getModuleName() {
        return "CallHistory";
    }
}
