/*
 * Runnable that asks the application singleton to exit; showToastAndExit posts it after a delay.
 */
package com.talletia.clouddisk.util;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

 final class AppExitRunnable
  implements Runnable
{
  public final void run()
  {
    ZteCloudDiskApplication.getInstance().exitApp();
  }
}
