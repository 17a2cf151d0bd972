/*
 * Backs up browser bookmarks into a module folder by handing the work to a BookmarkProvider
 * engine. The constructor sets the root path and then asks the engine for its row count and data
 * size. Both totals are therefore fixed when the composer is built, and execute and the getters
 * rely on those stored values.
 */
package com.talletia.backup.browser;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.BookmarkProvider;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class BrowserBackupComposer extends BackupComposer {
    private static String logTag = "BrowserBackupComposer";
    private DbBackupTask engine = null;

    public BrowserBackupComposer(Context context, String pathName) {
        super(context);
        this.setRootPath(pathName);
        this.appType = BackupType.BROWSER;

        this.engine = new BookmarkProvider(this);
        // The rows are counted here rather than in execute, so rows added after construction do
        // not change the 8197 check below.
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
        Log.d(logTag, "backup call history compose begin");
        // With no rows the engine never starts, no folder is touched and 8197 is returned.
        if (this.totalCount == 0) {
            result = 8197;
        } else {
            // Whatever the engine returns is passed straight back; only its comparison with 8193
            // decides the cleanup.
            result = this.engine.startBackup();
            // remove a partial backup when the backup did not succeed
            if (result != 8193 && new File(this.backupDir).exists()) {
                BackupUtils.deleteRecursively(this.backupDir);
            }
        }
        return result;
    }

    @Override
    public final String getModuleName() {
        return "Browser";
    }
}
