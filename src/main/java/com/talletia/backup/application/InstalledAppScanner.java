/*
 * Builds, in its constructor, the list of user-installed applications from the package manager,
 * one BackupAppInfo per package, so the list is fixed once getAppList is called. Packages flagged
 * as system, factory test, persistent or test-only are skipped. Each entry gets paths, label, uid,
 * versions, icon and a size in bytes and in MB. The data part of the size comes from a
 * ServiceClient query only when requested and supported. Two hard-coded package names are dropped
 * after logging.
 */
package com.talletia.backup.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.socket.ServiceClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Get Installed Application List
 */
public final class InstalledAppScanner {

  /**
   * getAppList returns this same list, not a copy.
   */
  private ArrayList appList = new ArrayList();

  private List apkNames = new ArrayList();

  /**
   * Constructor InstalledAppScanner
   * 
   * @param context
   * @param getSizeWithSData whether to add the size of the app's data
   */
  public InstalledAppScanner(Context context,
      boolean getSizeWithSData) {
    // A null package list is treated as empty.
    List packageList = context.getPackageManager().getInstalledPackages(0);
    int packageCount = 0;
    if (packageList != null) {
      packageCount = packageList.size();
    }

    String sourceDir = null;
    for (int i = 0; i < packageCount; i++) {
      PackageInfo localPackageInfo = (PackageInfo) packageList
          .get(i);

      // A package is kept only when all four flags are clear.
      if (((ApplicationInfo.FLAG_SYSTEM & localPackageInfo.applicationInfo.flags) == 0)
          && ((ApplicationInfo.FLAG_FACTORY_TEST & localPackageInfo.applicationInfo.flags) == 0)
          && ((ApplicationInfo.FLAG_PERSISTENT & localPackageInfo.applicationInfo.flags) == 0)
          && ((ApplicationInfo.FLAG_TEST_ONLY & localPackageInfo.applicationInfo.flags) == 0)) {
        
        sourceDir = localPackageInfo.applicationInfo.publicSourceDir;
        String apkStorageFilePath = sourceDir;
        // The apk file name is the part after the last slash, e.g. /data/app/foo-1.apk gives
        // foo-1.apk.
        apkStorageFilePath = apkStorageFilePath.substring(
            apkStorageFilePath.lastIndexOf("/") + 1, sourceDir.length());
        this.apkNames.add(apkStorageFilePath);

        BackupAppInfo localBackupAppInfo = new BackupAppInfo();
        localBackupAppInfo.setApkPath(sourceDir); // Apk
                                                       // path
        localBackupAppInfo
            .setLabel(localPackageInfo.applicationInfo.loadLabel(
                context.getPackageManager()).toString()); // Application
                                                               // Name
        localBackupAppInfo
            .setDataDir(localPackageInfo.applicationInfo.dataDir); // Path
                                                                   // in
                                                                   // //data//data//
        localBackupAppInfo.setPackageName(localPackageInfo.packageName); // Module
                                                                         // Name
        localBackupAppInfo.setApkName(apkStorageFilePath);
        localBackupAppInfo
            .setUid(localPackageInfo.applicationInfo.uid);
        localBackupAppInfo
            .setVersionName(localPackageInfo.versionName);
        localBackupAppInfo
            .setVersionCode(localPackageInfo.versionCode);

        localBackupAppInfo.setIcon(localPackageInfo.applicationInfo
            .loadIcon(context.getPackageManager()));
        
        long apkSizeGings =
            (new File(sourceDir)).length();

        float otherAppDataFileSize = 0.0F;
        
        String commandStringGetSize="";
        
        ServiceClient localServiceClientGetSize;
        // The data-size query is a mode 3 command on the data directory; its int reply is added to
        // the apk length in bytes. Otherwise the data part is 0.
        if (getSizeWithSData && BackupUtils.isSupported()) {
            commandStringGetSize =
              BackupUtils.joinFields(localBackupAppInfo
                  .getDataDir(), "ZTE", "GetSize", 3+"");
          localServiceClientGetSize =
              new ServiceClient(commandStringGetSize);
          otherAppDataFileSize = localServiceClientGetSize.getResult();
        }else{
            otherAppDataFileSize = 0;
        }

        float appTotalSizeGing = otherAppDataFileSize + apkSizeGings;
        localBackupAppInfo.setSize(appTotalSizeGing);
        // Bytes to MB with two decimals, truncated rather than rounded: 3,000,000 / 1,048,576 is
        // about 2.861, times 100 is 286.1, cut to 286, giving 2.86.
        appTotalSizeGing =
            (float) ((int) (appTotalSizeGing / 1048576L * 100L) / 100.0);
        localBackupAppInfo.setSizeMb(appTotalSizeGing);

        localBackupAppInfo.logInfo();
        // Entries are built and logged before this check, so the two excluded names still appear
        // in the log.
        if (!localBackupAppInfo.getPackageName().equals("com.talletia.backup.cdsj")&&!localBackupAppInfo.getPackageName().equals("org.zx.AuthComp")){
            this.appList.add(localBackupAppInfo);
        }
      }
    }
  }

  public final ArrayList getAppList() {
    return this.appList;
  }
}
