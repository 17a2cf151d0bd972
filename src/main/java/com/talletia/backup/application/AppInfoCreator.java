/*
 * Rebuilds a BackupAppInfo from a Parcel by reading label, apkName, packageName, dataDir, apkPath,
 * versionCode and uid in the order writeToParcel writes them. Icon, versionName and sizes are not
 * carried, so they come back with their defaults.
 */
package com.talletia.backup.application;

import android.os.Parcel;
import android.os.Parcelable;

final class AppInfoCreator implements Parcelable.Creator {
  AppInfoCreator() {
  }

  public final Object createFromParcel(Parcel paramParcel) {
    BackupAppInfo localBackupAppInfo = new BackupAppInfo();
    localBackupAppInfo.setLabel(paramParcel.readString());
    localBackupAppInfo.setApkName(paramParcel.readString());
    localBackupAppInfo.setPackageName(paramParcel.readString());
    localBackupAppInfo.setDataDir(paramParcel.readString());
    localBackupAppInfo.setApkPath(paramParcel.readString());
    localBackupAppInfo.setVersionCode(paramParcel.readInt());
    localBackupAppInfo.setUid(paramParcel.readInt());
    return localBackupAppInfo;
  }

  public final Object[] newArray(int size) {
    return new BackupAppInfo[size];
  }
}
