/*
 * Restores the wallpaper either from a Desktop folder or from a zip archive. setRootPathOnly,
 * which the constructor calls before WallpaperBackup is created, decides which: an existing file
 * whose path ends in .zip sets fromZip. In zip mode, execute extracts desktop/wallpaper.png next
 * to the archive and points backupDir at that folder. It then calls restoreWallpaper and deletes
 * the extracted copy.
 */
package com.talletia.backup.desktop;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.wallpaper.WallpaperBackup;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class DesktopRestoreComposer extends BackupComposer
{
  boolean fromZip = false;
  private WallpaperBackup favorites;
  
  public DesktopRestoreComposer(Context context, String backupDir)
  {
    super(context);
    setRootPathOnly(backupDir);
    this.appType = BackupType.FAVORITES;
    int i = BackupUtils.getCategoryCount(this.appType);
    if (i != 0) {
      // totalCount becomes 1 whenever any count is recorded for the category, since there is one
      // wallpaper; otherwise it keeps its inherited value.
      this.totalCount = 1;
    }
    this.favorites = new WallpaperBackup(this);
  }
  
  @Override
  public final int execute()
  {
    int i;
    if (this.fromZip)
    {
      File localFile = new File(this.backupDir);
      // For /x/y/backup.zip, the extract folder is /x/y/ and the image lands at
      // /x/y/wallpaper.png.
      String extractDir = localFile.getParent() + File.separator;
      String extractedFile = extractDir + "wallpaper.png";
      if (!BackupUtils.extractZipEntry(this.backupDir, "desktop/wallpaper.png", extractedFile))
      {
        // When extraction fails, 8194 is returned and no restore is attempted.
        i = 8194;
      }
      else
      {
        // backupDir switches from the archive path to the extract folder before restoreWallpaper
        // runs, while fromZip stays true.
        this.backupDir = extractDir;
        i = this.favorites.restoreWallpaper();
        // The delete outcome is only logged, and the restore result is returned either way.
        BackupLog.logInfo("bDel:" + new File(extractedFile).delete());
      }
    }
    else
    {
      return this.favorites.restoreWallpaper();
    }
    return i;
  }
  
  @Override
  public final String getModuleName()
  {
    return "Desktop";
  }
  
  @Override
  public final boolean prepare()
  {
    return true;
  }
  
  @Override
  public final void setRootPathOnly(String rootPath)
  {
    File localFile = new File(rootPath);
    if ((localFile.exists()) && (localFile.isFile()) && (rootPath.endsWith(".zip")))
    {
      this.backupDir = rootPath;
      this.fromZip = true;
      return;
    }
    // A non-zip root gets the Desktop subfolder with a trailing slash, so /sd/bk becomes
    // /sd/bk/Desktop/.
    this.backupDir = (rootPath + "/" + "Desktop" + "/");
  }
}
