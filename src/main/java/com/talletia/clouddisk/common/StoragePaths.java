package com.talletia.clouddisk.common;

import android.os.Environment;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

public final class StoragePaths
{
  /**
   * Read once when the class loads; a change of storage later is not seen.
   */
  public static final String localRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZCloudDisk";
  
  /**
   * Needs the application instance at class load, so this class must not be touched before
   * onCreate.
   */
  public static final String receivedPath = "/apps/zte/" + ZteCloudDiskApplication.getInstance().getString(R.string.my_received);
  public static final String albumsPath = "/apps/zte/" + ZteCloudDiskApplication.getInstance().getString(R.string.my_albums);

  /**
   * Where the storages are mounted and the local pickers start: /mnt on the phones whose primary
   * storage was /mnt/sdcard.
   */
  public static String getMountRoot()
  {
    return Environment.getExternalStorageDirectory().getParent();
  }
}
