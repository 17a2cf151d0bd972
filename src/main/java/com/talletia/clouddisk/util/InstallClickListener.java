package com.talletia.clouddisk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Positive-button handler for the install prompt: hands the copied apk to the package installer
 * and closes the owning activity.
 */
final class InstallClickListener
  implements View.OnClickListener
{
  final AuthCompInstaller owner;
  private final String apkPath;
  private final Context context;

  InstallClickListener(AuthCompInstaller owner, String apkPath, Context context)
  {
    this.owner = owner;
    this.apkPath = apkPath;
    this.context = context;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(this.apkPath)), "application/vnd.android.package-archive");
    // Needed because context may not be an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.context.startActivity(intent);
    // The owning activity closes right after the installer starts, whether or not the install goes
    // ahead.
    this.owner.activity.finish();
  }
}
