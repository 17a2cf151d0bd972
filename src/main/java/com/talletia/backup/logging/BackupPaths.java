/*
 * Builds backup path strings from the external storage directory. A temporary directory and a
 * cloud-backup directory inside it are fixed when the class loads, together with two lists of
 * candidate relative paths for data and app backups. The getters instead read the storage
 * directory on every call and append fixed suffixes to it, so their results follow the storage
 * location at call time.
 */
package com.talletia.backup.logging;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public final class BackupPaths {
    /**
     * Every entry starts and ends with a slash, so appending one to the storage root gives a
     * directory path.
     */
    public static final ArrayList backupAppDirs = new ArrayList();
    public static final ArrayList backupDataDirs = new ArrayList();
    public static final String cloudBackupDir;
    private static final String externalTempDir;
    private static String appDataRootPath = "/data/data/com.talletia.backup.cdsj/";

    static {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        stringbuilder.append(File.separator);
        stringbuilder.append("temporary");
        externalTempDir = stringbuilder.toString();
        
        // This must run after externalTempDir is assigned, since it builds on it; the result is
        // <storage root>/temporary/backup2ZCloudDisk.
        stringbuilder = new StringBuilder();
        stringbuilder.append(externalTempDir);
        stringbuilder.append(File.separator);
        stringbuilder.append("backup2ZCloudDisk");
        cloudBackupDir = stringbuilder.toString();
        
        backupDataDirs.add("/backup/Data/");
        backupDataDirs.add("/.backup/Data/");
        backupDataDirs.add("/OKB/BackUp/Data/");
        backupDataDirs.add("/ZTE/BackUp/Data/");
        backupDataDirs.add("/OneKeyBackup/BackUp/Data/");
        backupDataDirs.add("/.backup/");
        
        backupAppDirs.add("/backup/App/");
        backupAppDirs.add("/ZTE/BackUp/App/");
        backupAppDirs.add("/.backup/App/");
    }

    public static String getAppBackupDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZTE/BackUp/App/";
    }

    public static String getAppDataRoot() {
        return appDataRootPath;
    }

    public static String getDataBackupDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/backup/Data/";
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSystemAppDataDir() {
        // A fixed prefix with no package name, unlike appDataRootPath.
        return "/data/data/";
    }
}
