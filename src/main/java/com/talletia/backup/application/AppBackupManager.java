/*
 * Backs up and restores user-installed applications per item for a BackupComposer, reporting each
 * outcome as a result code through setResult followed by notifyItemDone. Backup copies the
 * installed apk into the composer's backup directory under the package name and, when
 * BackupUtils.isSupported() holds, sends a ServiceClient command to pack the app's data into a
 * package-named tar in that directory. Restore sends an install command for the apk and reads the
 * package name back with parseApkInfo. It then looks up the uid through InstalledAppScanner and
 * sends commands for the data tar and a separate lib tar. One shared instance is handed out by
 * getInstance.
 */
package com.talletia.backup.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupPaths;
import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.model.ItemInfo;
import com.talletia.backup.socket.ServiceClient;
import com.talletia.backup.util.file.BackupFileHelper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Application Backup Manager
 * 
 * Result codes: 8193 success, 8194 failure, 8199 install failure.
 */
public final class AppBackupManager {

  /**
   * Outcome of the latest backupApp call on the shared instance; each call overwrites it before
   * passing it to the composer.
   */
  private int resultCode = 0;
  private int lastResultCode = 0;

  /**
   * Builds a fresh InstalledAppScanner without the data-size query and scans its list for an exact
   * package name, returning that entry's uid. It returns 0 when nothing matches, including
   * packages the scanner filters out (system, persistent, factory-test, test-only and its two
   * hard-coded names).
   */
  private static int findUidByPackage(String packageName, Context context) {
    int ret = 0;
    ArrayList<BackupAppInfo> ressult = new InstalledAppScanner(context,
        false).getAppList();
    for (int i = 0; i < ressult.size(); ++i) {

      if (ressult.get(i).getPackageName().equals(packageName)) {
        ret = ressult.get(i).getUid();
        break;
      }
    }

    return ret;
  }

  /**
   * Created when the class loads, so getInstance never returns null.
   */
  private final static AppBackupManager instance =
      new AppBackupManager();

  public static AppBackupManager getInstance() {
    return instance;
  }

 

  /**
   * Reads label, package name, icon and version code from an apk file through the package archive
   * parser and hidden AssetManager members via reflection. Results go into ItemInfo fields reused
   * for other roles: label into path, package name into title, version code into count. Any
   * reflection or resource failure is swallowed and yields false.
   */
  private static boolean parseApkInfo(Context context,
      String apkPath, ItemInfo itemInfo) {
    String label = null;
    // If the archive cannot be parsed, getPackageArchiveInfo yields null and reading
    // applicationInfo throws; that and any reflection failure end in the outer catch, so the
    // method returns false.
    try {
      // The apk is read through the public archive parser; the hidden PackageParser(String) that
      // older platforms had is gone.
      final ApplicationInfo info = context.getPackageManager()
          .getPackageArchiveInfo(apkPath, 0).applicationInfo;

      // addAssetPath(String path);
      Class<?> assetPathClass =
          Class.forName("android.content.res.AssetManager");
      // A new AssetManager is made with its no-argument constructor and pointed at the apk through
      // addAssetPath, so resources are read from the archive file itself rather than from an
      // installed package.
      Method addAssetPathClassMethod =
          assetPathClass.getDeclaredMethod("addAssetPath",
              new Class[] { String.class });
      Class<?> assetGing =
          Class.forName("android.content.res.AssetManager");
      Constructor<?> assetGingConstructor =
          assetGing.getConstructor();
      Object assetGing_obj =
          assetGingConstructor.newInstance(new Object[] {});
      addAssetPathClassMethod.invoke(assetGing_obj,
          new Object[] { apkPath });
      // Resources(AssetManager assets, DisplayMetrics metrics,
      // Configuration config);
      Resources superRes = context.getResources();
      // The Resources constructor is looked up by the runtime classes of its three arguments and
      // reuses this context's display metrics and configuration.
      Constructor<?> resourcesGingConstructor =
          Resources.class
              .getConstructor(new Class[] { assetGing_obj.getClass(),
                  superRes.getDisplayMetrics().getClass(),
                  superRes.getConfiguration().getClass()});
      Object resourcesGing_obj =
          resourcesGingConstructor.newInstance(new Object[] {
              assetGing_obj, superRes.getDisplayMetrics(),
              superRes.getConfiguration()});
      Resources mAssetRes = (Resources) resourcesGing_obj;

      try {
        PackageManager mPm = context.getPackageManager();

        // A zero id means the manifest names no icon; the icon then stays unset and the check at
        // the end returns false.
        if (0 != info.icon) {
          Drawable icon = mAssetRes.getDrawable(info.icon);
          itemInfo.setIcon(icon);
        }
        // A label resource is read from the apk's own resources; with no resource id the package
        // manager supplies the label instead.
        if (0 != info.labelRes) {

          label = mAssetRes.getText(info.labelRes).toString();
        } else {
          label = mPm.getApplicationLabel(info).toString();

        }
        // restoreApp and deleteMatchingApk read the package name back through getTitle, not a
        // package-name field.
        itemInfo.setPath(label);
        if (null != info.packageName) {
          itemInfo.setTitle(info.packageName);
        }
        // The archive is parsed a second time only for the version code; a null result leaves
        // count untouched.
        PackageInfo pkgInfo =
            mPm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        if (null != pkgInfo) {
          itemInfo.setCount(pkgInfo.versionCode);
        }

        // Success needs both an icon and a label; the package name is not part of the check, so a
        // caller can still get a null title.
        if (itemInfo.getIcon() != null && itemInfo.getPath() != null) {
          return true;
        } else {
          return false;
        }

      } catch (Exception e) {
      }
    } catch (Exception e) {
    }

    return false;

  }

  /**
   * Whether the path belongs to a package whose data is not restored.
   */
  private static boolean isExcludedPackage(String path) {
    // Matching is by substring of the whole path, so any tar path whose directories or file name
    // contain one of these names counts as excluded.
    String[] excludedPackages = {
        "com.cootek.smartinput", "com.sohu.inputmethod.sogou",
        "org.android.seeker.reader.hgzhz", "com.moji.mjweather",
        "com.nd.android.pandahome2", "com.outfit7.talkingtom",
        "com.outfatmob.rthunder2play"};
    for (int i = 0; i < excludedPackages.length; i++) {

      if (path.contains(excludedPackages[i])) {
        return true;
      }

    }

    return false;
  }

  /**
   * Result codes: an install reply of 1 gives 8199, any other non-zero reply or an unreadable apk
   * gives 8194, and a missing or excluded tar gives 8193. Otherwise the final code comes from the
   * data tar step. The composer gets the result and notifyItemDone on every branch.
   */
  public static void restoreApp(BackupAppInfo paramBackupAppInfo,
      BackupComposer paramBackupComposer) {
    // This default covers install replies other than 0 and 1 as well as an apk that parseApkInfo
    // rejects after a successful install.
    int tempResult = 8194;
    String apkPath = paramBackupAppInfo.getApkName();
    Context localContext = paramBackupComposer.getContext();
    // install from apk file
    String installCommand =
        BackupUtils.joinFields(apkPath, "ZTE","install", 0 + "" );

    // Fields are joined by BackupUtils.joinFields with the apk path first and a numeric mode last,
    // here 0.
    ServiceClient localServiceClient =
        new ServiceClient(installCommand);

    int CodeInstall = localServiceClient.getResult();
    // if "1" means failed
    if (CodeInstall == 1) {
      tempResult = 8199;
    }

    // if "0" means install successful
    if (CodeInstall == 0) {
      ItemInfo localInfoItem = new ItemInfo();
      if (parseApkInfo(localContext, apkPath, localInfoItem)) {

        String packageName = localInfoItem.getTitle();
        // The data tar shares the apk's base name: the last three characters are replaced, so
        // /backup/foo.apk becomes /backup/foo.tar.
        String tarPath =
            apkPath.substring(0, -3 + apkPath.length()) + "tar";
        File restoreFile = new File(tarPath);
        if (!restoreFile.exists() || isExcludedPackage(tarPath)) {
          // nothing to restore for this package's data
          tempResult = 8193;
        } else {
          // The uid comes from the installed-package list, so this lookup must follow the install;
          // it falls back to 0 when the scanner does not list the package.
          int uid = findUidByPackage(packageName, localContext);
          String uidStr = Integer.toString(uid);
          String dataFileStringLibBefore =
              BackupPaths.getSystemAppDataDir() + packageName + "/lib";
          String dataFileStringLibAfter = tarPath + "lib";
          String dataFileStringUid =
              BackupPaths.getSystemAppDataDir() + packageName;
          // Mode 1 command with the app's lib directory and a lib tar path made by appending lib
          // to the data tar path, e.g. /backup/foo.tarlib. A reply of 0 becomes 8193 and enables
          // the lib unpack below.
          String commandStringLib =
              BackupUtils.joinFields(dataFileStringLibBefore,
                  dataFileStringLibAfter, uidStr, "1");

          ServiceClient localServiceClient2 =
              new ServiceClient(commandStringLib);
          int libResult;
          if (localServiceClient2.getResult() == 0) {
            libResult = 8193;
          } else {
            libResult = 8194;
          }
          // Mode 2 command with the data tar, the app's data directory and the uid; its outcome
          // becomes the final result of this branch.
          String commandStringTar =
              BackupUtils.joinFields(tarPath, dataFileStringUid, uidStr,
                  "2");

          ServiceClient localServiceClient3 =
              new ServiceClient(commandStringTar);
          int restoreInt = localServiceClient3.getResult();
          if (restoreInt == 0) {
            restoreInt = 8193;
          } else {
            restoreInt = 8194;
          }
          // carry out obb.sh in qcomBackup
          if (restoreInt == 0x2001) {
            String commandString = "";
            commandString =
                BackupUtils.joinFields(tarPath, dataFileStringUid,
                    uidStr, "7");

            localServiceClient3 = new ServiceClient(commandString);
            restoreInt = localServiceClient3.getResult();
            if (restoreInt == 0) {
              restoreInt = 8193;
            } else {
              restoreInt = 8194;
            }

          }

          // After a successful mode 1 step the lib tar is sent in a mode 2 command into the lib
          // directory. It is then deleted whether or not that reply was 0.
          if (libResult == 8193) {
            tarPath = tarPath + "lib";
            dataFileStringLibBefore =
                BackupPaths.getSystemAppDataDir() + packageName
                    + "/lib";
            String commandStringLib2 =
                    BackupUtils.joinFields(tarPath, dataFileStringLibBefore, uidStr, "2");
            
            ServiceClient localServiceClient5 =
                new ServiceClient(commandStringLib2);

            int getResultTar = localServiceClient5.getResult();

            File localFile2 = new File(tarPath);
            if (localFile2.exists()) {
              boolean isExit = localFile2.delete();
              BackupLog.logInfo("bDel:" + isExit);
            }
            // This value feeds the log line and the package check below; the branch's reported
            // result is taken from restoreInt at its end.
            if (getResultTar == 0) {
              tempResult = 8193;
            }

            BackupLog.logInfo("releaseAndDelLibTar:"
                + tempResult);

          } else {
            tempResult = libResult;
          }

          // For one hard-coded package, once tempResult is 8193, its external-storage Android/data
          // directory is created if needed. A mode 5 command is then sent with the app's files
          // directory, that directory and the uid, and its reply is only printed.
          if (localInfoItem.getTitle().equals("com.imangi.templerun2")
              && tempResult == 8193) {
            String sdLibSavePath =
                Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Android/data/" + localInfoItem.getTitle();
            BackupFileHelper fileHelper = new BackupFileHelper();
            File sdLibSaveDir = new File(sdLibSavePath);
            if (!sdLibSaveDir.exists()) {
              BackupLog.logInfo("bMkdirs:" + sdLibSaveDir.mkdirs());
            }
            uidStr = String.valueOf(uid);
            dataFileStringLibBefore =
                "/data/data/" + localInfoItem.getTitle()
                    + "/files";
            String commandStringLib2 =
                BackupUtils.joinFields(dataFileStringLibBefore,
                    sdLibSavePath, uidStr, "5");
            ServiceClient localServiceClient5 =
                new ServiceClient(commandStringLib2);
            System.out.println(localServiceClient5.getResult());
          }

          tempResult = restoreInt;
        }
      }
    }
    paramBackupComposer.setResult(Integer.valueOf(tempResult));
    paramBackupComposer.notifyItemDone();

  }


  /**
   * Deletes an apk in the backup directory that belongs to the same package
   * as the given application. Always returns true.
   */
  private static boolean deleteMatchingApk(BackupAppInfo paramBackupAppInfo,BackupComposer paramBackupComposer){
    String backupStoragePathString = paramBackupComposer.getBackupDir();
    File apkStorage =  new File(backupStoragePathString);
    // listFiles gives null for a missing or unreadable directory, which counts as nothing to
    // delete.
    File[] listApk = apkStorage.listFiles();
    if(listApk != null && listApk.length > 0)
    {
        for(File apkFile:listApk)
        {
            String apkpath=apkFile.getPath();
            // Any path containing .apk is parsed, not only names ending in it; files that
            // parseApkInfo rejects are left in place.
            if(apkpath.contains(".apk"))
            {
                ItemInfo localApkInfoGings = new ItemInfo();
              if(parseApkInfo(paramBackupComposer.getContext(), apkpath, localApkInfoGings))
              {
                  String packageNameInApk =localApkInfoGings.getTitle();
                  String packageName = paramBackupAppInfo.getPackageName();
                  if(packageNameInApk != null && packageNameInApk.equals(packageName))
                  {
                      // Only the first match is removed and the scan stops there, so further apks
                      // of the same package stay.
                      boolean bDel=apkFile.delete();
                      BackupLog.logInfo("bDel"+bDel);
                      return true;
                  }
              }
            }
        }
    }
    else{
        return true;
    }
    return true;
    
  }

  /**
   * Backup Application
   * 
   * @param paramBackupAppInfo
   * @param paramBackupComposer
   */
  public final void backupApp(BackupAppInfo paramBackupAppInfo,
      BackupComposer paramBackupComposer) {

    File localFile;
    String localFileString =
        paramBackupComposer.getBackupDir();
    // The copy is named after the package, e.g. com.example.app.apk, whatever the installed file
    // was called.
    String newFileName=paramBackupAppInfo.getPackageName()+".apk";

    String localfilePath = paramBackupAppInfo.getApkPath();
    // Removes an apk of the same package found by parsing file contents, so a differently named
    // older copy is not left beside the new one.
    boolean bDel = deleteMatchingApk(paramBackupAppInfo,paramBackupComposer);

    // An old copy under getAppBackupDir goes before the copy, which may land in that same dir.
    String newApkFile =
        BackupPaths.getAppBackupDir() + newFileName;
    localFile = new File(newApkFile);
    if (localFile.exists()) {
      bDel = localFile.delete();
      BackupLog.logInfo("bDel" + bDel);
    }
    // FileCopier joins directory and file name with no separator, so getBackupDir must end with
    // one. A failed copy reports 8194 and skips the data tar.
    if(new FileCopier().copyFile(localfilePath, localFileString, newFileName))
    {
      String outTar =
          BackupPaths.getAppBackupDir()
              + paramBackupAppInfo.getPackageName() + ".tar";
      // Any earlier tar of the package under getAppBackupDir is deleted before a new one is
      // written.
      localFile = new File(outTar);
      if (localFile.exists()) {
        boolean isExit = localFile.delete();
        BackupLog.logInfo("bDelTar = " + isExit);
      }

      // Without support only the apk is kept, and the backup still reports 8193.
      if (BackupUtils.isSupported()) {

        String uid = String.valueOf(paramBackupAppInfo.getUid());
        // The data directory gets a trailing slash for the mode 4 command, whose second field is
        // the tar to write: backup dir plus package name plus .tar.
        String dataDir = paramBackupAppInfo.getDataDir() + "/";
        String nameTar = paramBackupComposer.getBackupDir();
        nameTar += paramBackupAppInfo.getPackageName() + ".tar";

        // For one hard-coded package, an existing external-storage Android/data directory is first
        // sent in a mode 5 command with /data/data/ and the uid. Its reply is only printed and
        // does not change resultCode.
        if (paramBackupAppInfo.getPackageName().equals(
            "com.imangi.templerun2")) {

          String sdLibPath =
              Environment.getExternalStorageDirectory()
                  .getAbsolutePath()
                  + "/Android/data/"
                  + paramBackupAppInfo.getPackageName();
          File LibFile = new File(sdLibPath);
          if (LibFile.exists()) {
            String commandStringLib =
                    BackupUtils.joinFields(LibFile.getAbsolutePath(), "/data/data/", uid, "5");
            
            paramBackupComposer.getContext();
            ServiceClient localServiceClient4 =
                new ServiceClient(commandStringLib);
            System.out.println(localServiceClient4.getResult());

          }
        }

        String commandStringTar =
                BackupUtils.joinFields(dataDir, nameTar, uid, "4");

        paramBackupComposer.getContext();
        ServiceClient localServiceClient3 =
            new ServiceClient(commandStringTar);

        // A reply of 0 maps to 8193 and anything else to 8194.
        int tempInt = localServiceClient3.getResult();

        if (tempInt == 0) {
          resultCode = 8193;
        } else {
          resultCode = 8194;
        }

      } else {
        resultCode = 8193;

      }
    } else {
      resultCode = 8194;
    }

    paramBackupComposer.setResult(Integer.valueOf(resultCode));
    paramBackupComposer.notifyItemDone();
  }
  }
