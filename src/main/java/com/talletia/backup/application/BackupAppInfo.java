/*
 * Holds one installed application's details as collected by InstalledAppScanner and used by
 * AppBackupManager for backup and restore. As a Parcelable it carries only label, apk name,
 * package name, data dir, apk path, version code and uid. Icon, version name and sizes stay
 * behind. Getters and setters read and write fields directly with no checks.
 */
package com.talletia.backup.application;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Application Information
 */
public class BackupAppInfo implements Parcelable {

  String label = "";// display name
  String apkName = null;// apk file name
  String packageName = null;// package name
  String dataDir = null;// data file path in /data/data/

  int versionCode = 0;
  int uid = 0;

  private Drawable icon;
  String apkPath = null;// apk file full path
  private String versionName = "";
  /**
   * Total size in megabytes, truncated to two decimals by the scanner; size holds the same total
   * in bytes.
   */
  private float sizeMb = 0;
  private double size = 0;

  /**
   * Information Constructor
   */
  public BackupAppInfo() {
  }

  public final String getLabel() {
    return this.label;
  }

  public final void setSize(double size) {
    this.size = size;
  }

  public final void setSizeMb(float sizeMb) {
    this.sizeMb = sizeMb;
  }

  public final void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public final void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final Drawable getIcon() {
    return this.icon;
  }

  public final void setUid(int uid) {
    this.uid = uid;
  }

  public final void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  /**
   * Field order here must match AppInfoCreator.createFromParcel; changing one without the other
   * shifts every value read back.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.label);
    dest.writeString(this.apkName);
    dest.writeString(this.packageName);
    dest.writeString(this.dataDir);
    dest.writeString(this.apkPath);
    dest.writeInt(versionCode);
    dest.writeInt(uid);
  }

  public static final Parcelable.Creator CREATOR =
      new AppInfoCreator();

  public final float getSizeMb() {
    return this.sizeMb;
  }

  public int describeContents() {
    return 0;
  }

  public final void setApkPath(String apkPath) {
    this.apkPath = apkPath;
  }

  public final String getApkPath() {
    return this.apkPath;
  }

  public final void setApkName(String apkName) {
    this.apkName = apkName;
  }

  public final String getApkName() {
    return this.apkName;
  }

  public final void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public final String getPackageName() {
    return this.packageName;
  }

  public final void setDataDir(String dataDir) {
    this.dataDir = dataDir;
  }

  public final String getDataDir() {
    return this.dataDir;
  }

  public final int getUid() {
    return this.uid;
  }

  /**
   * Writes one tab-separated debug line of label, apk name, version name and version code, ending
   * with a tab, under the taskmanger tag. Null fields print as null.
   */
  public final void logInfo() {
    StringBuilder localStringBuilder =
        new StringBuilder(String.valueOf(this.label));
    localStringBuilder.append("\t");
    localStringBuilder.append(this.apkName);
    localStringBuilder.append("\t");
    localStringBuilder.append(this.versionName);
    localStringBuilder.append("\t");
    localStringBuilder.append(this.versionCode);
    localStringBuilder.append("\t");
    Log.d("taskmanger", localStringBuilder.toString());
  }
}
