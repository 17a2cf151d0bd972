/*
 * Restores bookmarks through a BookmarkBackup engine from the module subfolder under the given
 * path, with no archive handling.
 */
package com.talletia.backup.browser;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.BookmarkBackup;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.logging.BackupUtils;

public final class ZTEBrowserRestoreComposer extends BackupComposer {
    private static String logTag = "ZTEBrowserRestoreComposer";
    private DbBackupTask engine;

    public ZTEBrowserRestoreComposer(Context context, String pathName) {
        super(context);
        this.setRootPathOnly(pathName);
        this.appType = BackupType.ZTEBROWSER;

        // The expected total is looked up by category before the engine is created, and nothing
        // shown here compares it with the source.
        this.totalCount = BackupUtils.getCategoryCount(BackupType.ZTEBROWSER);
        this.engine = new BookmarkBackup(this);
    }

    @Override
    public final void setRootPathOnly(String backupDir) {
        // The subfolder is appended unconditionally, so even an existing .zip file path is treated
        // as a folder name, unlike the other browser restore.
        this.backupDir = backupDir + "/ZTEBrowser/";
    }

    @Override
    public final boolean prepare() {
        return true;
    }

    @Override
    public final int execute() {
        int result;
        Log.d(logTag, "ZTEBrowserRestoreComposer begin");
        // The engine's result is returned as is, with no cleanup on failure.
        result = this.engine.startRestore();
        return result;
    }

    @Override
    public final String getModuleName() {
        return "ZTEBrowser";
    }
}
