/*
 * Decline-button handler for the AuthComp install prompt: it finishes the owner's activity, then
 * asks the application singleton to exit.
 */
package com.talletia.clouddisk.util;

import android.view.View;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

 final class ExitClickListener
  implements View.OnClickListener
{
  final AuthCompInstaller owner;

  ExitClickListener(AuthCompInstaller installer)
  {
    this.owner = installer;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.activity.finish();
    ZteCloudDiskApplication.getInstance().exitApp();
  }
}
