/*
 * Backs up the wallpaper through a WallpaperBackup built with this composer. Count and size both
 * follow isWallpaperDefault: true gives one item of getWallpaperSize bytes, and false gives zero
 * items and zero bytes. execute brackets backupWallpaper with notifyStarted and, on a result of
 * 8193, notifyItemDone. Any other result removes backupDir.
 */
package com.talletia.backup.desktop;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.wallpaper.WallpaperBackup;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class DesktopBackupComposer extends BackupComposer
{
  private WallpaperBackup favorites;
  
  public DesktopBackupComposer(Context context, String rootPath)
  {
    super(context);
    setRootPath(rootPath);
    this.appType = BackupType.FAVORITES;
    this.favorites = new WallpaperBackup(this);
  }
  
  @Override
  public final int execute()
  {
    // When isWallpaperDefault is false, 8197 is returned before any notification is sent.
    if (!this.favorites.isWallpaperDefault()) {
      return 8197;
    }
    notifyStarted();
    int i = this.favorites.backupWallpaper();
    if (8193 == i)
    {
      notifyItemDone();
      return i;
    }
    // A result other than 8193 leaves nothing behind, because backupDir is deleted if present.
    if (new File(this.backupDir).exists()) {
      BackupUtils.deleteRecursively(this.backupDir);
    }
    return i;
  }
  
  @Override
  public final String getModuleName()
  {
    return "Desktop";
  }
  
  @Override
  public final int getTotalCount()
  {
    boolean bool = this.favorites.isWallpaperDefault();
    int i = 0;
    if (bool) {
      i = 1;
    }
    return i;
  }
  
  @Override
  public final long getTotalSize()
  {
    if (this.favorites.isWallpaperDefault()) {
      return this.favorites.getWallpaperSize();
    }
    return 0L;
  }
  
  @Override
  public final boolean prepare()
  {
    return false;
  }
}
