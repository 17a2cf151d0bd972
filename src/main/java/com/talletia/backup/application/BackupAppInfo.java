package com.talletia.backup.application;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Application Information
 */
public class BackupAppInfo implements Parcelable {

  /**
   * Only label, apkName, packageName, dataDir, apkPath, versionCode and uid survive parceling;
   * icon, versionName and both sizes come back at their defaults.
   */
  String label = "";// display name
  String apkName = null;// apk file name
  String packageName = null;// package name
  String dataDir = null;// data file path in /data/data/

  int versionCode = 0;
  int uid = 0;

  private Drawable icon;
  String apkPath = null;// apk file full path
  private String versionName = "";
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

  public final void setSize(double paramDouble) {
    this.size = paramDouble;
  }

  public final void setSizeMb(float paramFloat) {
    this.sizeMb = paramFloat;
  }

  public final void setVersionCode(int paramInt) {
    this.versionCode = paramInt;
  }

  public final void setIcon(Drawable paramDrawable) {
    this.icon = paramDrawable;
  }

  public final void setLabel(String paramString) {
    this.label = paramString;
  }

  public final Drawable getIcon() {
    return this.icon;
  }

  public final void setUid(int paramInt) {
    this.uid = paramInt;
  }

  public final void setVersionName(String paramString) {
    this.versionName = paramString;
  }

  /**
   * Field order here must match the read order in AppInfoCreator.createFromParcel exactly, since
   * the parcel carries no field names.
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

  /**
   * Raw Creator; createFromParcel returns BackupAppInfo instances and newArray returns
   * BackupAppInfo arrays.
   */
  public static final Parcelable.Creator CREATOR =
      new AppInfoCreator();

  public final float getSizeMb() {
    return this.sizeMb;
  }

  public int describeContents() {
    return 0;
  }

  public final void setApkPath(String paramString) {
    this.apkPath = paramString;
  }

  public final String getApkPath() {
    return this.apkPath;
  }

  public final void setApkName(String paramString) {
    this.apkName = paramString;
  }

  public final String getApkName() {
    return this.apkName;
  }

  public final void setPackageName(String paramString) {
    this.packageName = paramString;
  }

  public final String getPackageName() {
    return this.packageName;
  }

  public final void setDataDir(String paramString) {
    this.dataDir = paramString;
  }

  public final String getDataDir() {
    return this.dataDir;
  }

  public final int getUid() {
    return this.uid;
  }

  /**
   * A null label or apkName is logged as the text "null" rather than throwing.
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
