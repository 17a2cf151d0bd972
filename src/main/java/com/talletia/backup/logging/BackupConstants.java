/*
 * Holds shared limits, a backup root path under external storage, and SDK flags that are set once
 * when the class loads.
 */
package com.talletia.backup.logging;

import android.os.Build;

public final class BackupConstants {
    public static final int maxRetryCount = 5;
    public static final int bufferSize = 10;
    public static final int maxSdkLevel = 36;
    public static final String backupRootPath = (BackupPaths.getExternalStorageRoot() + "/Backup/Data/hippopotomonstrosesquippedaliophobia/");
    public static boolean isLegacySdk = false;
    public static boolean isSdk16 = false;
    public static int defaultTimeout = 90;

    static {
        // The raw SDK string is compared exactly, so only "16", "15" or "14" sets a flag and any
        // other level leaves both false.
        if (Build.VERSION.SDK.equals("16")) {
            isSdk16 = true;
        } else if (Build.VERSION.SDK.equals("15") || Build.VERSION.SDK.equals("14")) {
            isLegacySdk = true;
        }
    }
}
