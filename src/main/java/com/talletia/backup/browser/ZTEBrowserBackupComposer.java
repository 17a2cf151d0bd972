/*
 * Backs up bookmarks through a BookmarkBackup engine into this composer's module folder. It
 * mirrors the other browser backup composer except for the engine and the module name. The row
 * count and size are read from the engine once, in the constructor, and execute relies on the
 * stored count.
 */
package com.talletia.backup.browser;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.BookmarkBackup;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class ZTEBrowserBackupComposer extends BackupComposer {
    private static String logTag = "ZTEBrowserBackupComposer";
    private DbBackupTask engine = null;

    public ZTEBrowserBackupComposer(Context context, String pathName) {
        super(context);
        this.setRootPath(pathName);
        this.appType = BackupType.ZTEBROWSER;

        this.engine = new BookmarkBackup(this);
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
        Log.d(logTag, "backup zte browser compose begin");
        if (this.totalCount == 0) {
            // An empty source returns 8197 without starting the engine.
            result = 8197;
        } else {
            result = this.engine.startBackup();

            // Any result other than 8193 removes whatever the engine left in backupDir, so a
            // failed run leaves no partial folder behind.
            if (result != 8193 && new File(this.backupDir).exists()) {
                BackupUtils.deleteRecursively(this.backupDir);
            }
        }
        return result;
    }

    @Override
    public final String getModuleName() {
        return "ZTEBrowser";
    }
}
