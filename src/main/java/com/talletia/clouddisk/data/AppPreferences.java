/*
 * Static accessors over one private SharedPreferences file named by prefsFileName. The file is
 * opened in the static initializer through the application singleton, so this class must not be
 * used before ZteCloudDiskApplication.onCreate sets the instance. onCreate reads getDownloadDir
 * only after doing so. Each setter opens its own editor, writes its values and commits. Each
 * getter returns a fixed default when its key is unset.
 */
package com.talletia.clouddisk.data;

import android.content.SharedPreferences;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

public final class AppPreferences
{
  /**
   * Key strings. For the sort getters, keyName and keySortOrder also serve as the defaults, so an
   * unset sort reads back as "name" and "asc".
   */
  private static String keyShowDisclaimer = "SHOW_DIS_CLAIMER";
  private static String prefsFileName = "PREFERENCES_NAME";
  private static String keyUserId = "ZTE_USER_ID";
  private static String keyName = "name";
  private static String keySortOrder = "asc";
  private static String keyDownloadDir = "DEFAULT_DWONLOAD_DIR";
  private static String keyNetByWifiOnly = "NET_BY_WIFI_ONLY";
  private static String keyUploadSameName = "UPLOAD_SAME_NAME_HANLE";
  private static String keyShowAutoUpdate = "SHOW_AUTO_UPDATE_ALERT";
  private static String keyStopTransferExit = "STOP_TRANSFER_EXIT_APP";
  private static String keyLaunchProperty = "LAUNCH_PROPERTY";
  private static String keyLastCancelVersion = "LAST_CANCEL_VERSION_CODE";
  // Declared after the file name so that the name is already set when this runs
  private static SharedPreferences prefs = ZteCloudDiskApplication.getInstance().getSharedPreferences(prefsFileName, 0);

  /**
   * Returns null when no folder is saved; onCreate then falls back to the ZCloudDisk folder.
   */
  public static String getDownloadDir()
  {
    return prefs.getString(keyDownloadDir, null);
  }

  public static void setLastCancelVersion(int versionCode)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(keyLastCancelVersion, versionCode);
    // commit writes to disk synchronously on the calling thread, and its boolean result is
    // ignored.
    editor.commit();
  }

  public static void setDownloadDir(String dir)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(keyDownloadDir, dir);
    editor.commit();
  }

  /**
   * Both values go through one editor and one commit, so the name and the order are saved
   * together.
   */
  public static void setNameAndSort(String name, String sort)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(keyName, name);
    editor.putString(keySortOrder, sort);
    editor.commit();
  }

  public static void setShowDisclaimer(boolean showDisclaimer)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(keyShowDisclaimer, showDisclaimer);
    editor.commit();
  }

  /**
   * Writes false to the key that isFirstLaunch reads with a default of true, so isFirstLaunch
   * stays true until this is first called.
   */
  public static void resetLaunchProperty()
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(keyLaunchProperty, false);
    editor.commit();
  }

  public static void setUserId(String userId)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(keyUserId, userId);
    editor.commit();
  }

  public static void setNetByWifiOnly(boolean netByWifiOnly)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(keyNetByWifiOnly, netByWifiOnly);
    editor.commit();
  }

  public static void setUploadSameNameHandling(String uploadMethod)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(keyUploadSameName, uploadMethod);
    editor.commit();
  }

  public static void setStopTransferOnExit(boolean stopTransfer)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(keyStopTransferExit, stopTransfer);
    editor.commit();
  }

  /**
   * True until setShowDisclaimer(false) has been stored.
   */
  public static boolean isShowDisclaimer()
  {
    return prefs.getBoolean(keyShowDisclaimer, true);
  }

  public static boolean isFirstLaunch()
  {
    return prefs.getBoolean(keyLaunchProperty, true);
  }

  public static String getSortName()
  {
    return prefs.getString(keyName, keyName);
  }

  public static String getSortOrder()
  {
    return prefs.getString(keySortOrder, keySortOrder);
  }

  public static boolean isNetByWifiOnly()
  {
    return prefs.getBoolean(keyNetByWifiOnly, false);
  }

  /**
   * Returns an empty string, not null, when no user id is saved.
   */
  public static String getUserId()
  {
    return prefs.getString(keyUserId, "");
  }

  public static boolean isShowAutoUpdateAlert()
  {
    return prefs.getBoolean(keyShowAutoUpdate, true);
  }

  public static boolean isStopTransferExit()
  {
    return prefs.getBoolean(keyStopTransferExit, false);
  }

  /**
   * Returns "overwrite" when no choice has been saved.
   */
  public static String getUploadSameNameHandling()
  {
    return prefs.getString(keyUploadSameName, "overwrite");
  }

  /**
   * Returns 0 when no version code was ever saved.
   */
  public static int getLastCancelVersion()
  {
    return prefs.getInt(keyLastCancelVersion, 0);
  }
}
