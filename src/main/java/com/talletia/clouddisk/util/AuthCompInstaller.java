/*
 * Makes sure the companion package org.zx.AuthComp, at version 22 or later, is installed before
 * the app carries on. ensureAuthComp scans the installed packages. If a match is found, it either
 * shows the exit/disclaimer dialog or opens WelcomeActivity and finishes the current activity.
 * Otherwise it copies the bundled apk from assets into the cache directory and shows a confirm
 * dialog. That dialog's positive button gets the apk path, and its negative button
 * (ExitClickListener) closes the activity and the app.
 */
package com.talletia.clouddisk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.service.task.ExitDialogHelper;
import com.talletia.clouddisk.view.activity.WelcomeActivity;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public final class AuthCompInstaller
{
  private final String apkAssetName;
  private final String authPackageName = "org.zx.AuthComp";
  /**
   * Package-visible so that ExitClickListener can finish this activity through its owner
   * reference.
   */
  Activity activity;
  private final int minVersionCode;

  public AuthCompInstaller(Activity activity)
  {
    this.apkAssetName = "AuthComp.apk";
    this.minVersionCode = 22;
    this.activity = activity;
  }

  /**
   * Streams the asset into filePath in 1024-byte chunks until read returns 0 or -1. Any
   * IOException is printed and turns into false.
   */
  private static boolean copyAssetToFile(Context context, String assetName, String filePath)
  {
    try
    {
      InputStream localInputStream = context.getAssets().open(assetName);
      File localFile = new File(filePath);
      localFile.createNewFile();
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
      byte[] arrayOfByte = new byte[1024];
      while (true)
      {
        int count = localInputStream.read(arrayOfByte);
        if (count <= 0)
          break;
        localFileOutputStream.write(arrayOfByte, 0, count);
      }
      localFileOutputStream.close();
      localInputStream.close();
      return true;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return false;
  }

  /**
   * Must run on the UI thread, because it may start an activity or show a dialog.
   */
  public final void ensureAuthComp()
  {
    int found = 0;
    Iterator<PackageInfo> localIterator = this.activity.getPackageManager().getInstalledPackages(0).iterator();
    while (localIterator.hasNext())
    {
      PackageInfo localPackageInfo = localIterator.next();
      // Skips packages whose name differs, ignoring case, or whose versionCode is below the
      // minimum. For example, an installed copy at version 21 counts as missing and leads to the
      // install prompt.
      if ((!localPackageInfo.packageName.equalsIgnoreCase(this.authPackageName)) || (localPackageInfo.versionCode < this.minVersionCode))
        continue;
      found = 1;
      break;
    }
    if (found != 0)
    {
      // When the disclaimer preference is set, the exit dialog takes over and the welcome screen
      // is not opened.
      if (AppPreferences.isShowDisclaimer())
      {
        new ExitDialogHelper(this.activity).showExitDialog();
        return;
      }
      Intent localIntent = new Intent(this.activity, WelcomeActivity.class);
      this.activity.startActivity(localIntent);
      this.activity.finish();
      return;
    }
    // Not installed or too old: copy the bundled apk to the cache and ask the user to install it
    String apkPath = this.activity.getCacheDir().getAbsolutePath() + "/tempForAuthComp.apk";
    // Overwrites any earlier temp copy at the same cache path, since the FileOutputStream
    // truncates the file.
    copyAssetToFile(this.activity, this.apkAssetName, apkPath);
    this.activity.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
    Context localContext = this.activity;
    CustomAlertDialog localCustomAlertDialog = new CustomAlertDialog(localContext, AlertType.AlertWithContent);
    String confirm_title = localContext.getResources().getString(R.string.confirm_install_hint);
    String confirm_msg = localContext.getResources().getString(R.string.confirm_install);
    localCustomAlertDialog.setTitleText(confirm_title).setContentText(confirm_msg);
    localCustomAlertDialog.setPositiveListener(new InstallClickListener(this, apkPath, localContext));
    localCustomAlertDialog.setNegativeListener(new ExitClickListener(this));
    localCustomAlertDialog.show();
  }
}
