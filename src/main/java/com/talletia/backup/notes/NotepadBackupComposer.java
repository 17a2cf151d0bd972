/*
 * Backs up notes through a NotepadDbBackup task, a DbBackupTask built with this composer. The
 * constructor records the task's provider row count and data size. execute returns 8197 when there
 * are no rows; otherwise it runs startBackup. It deletes backupDir when the result is anything but
 * 8193.
 */
package com.talletia.backup.notes;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.database.NotepadDbBackup;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class NotepadBackupComposer extends BackupComposer
{
  private static String logTag = "NotepadBackupComposer";
  private DbBackupTask manager = null;
  
  public NotepadBackupComposer(Context context, String rootPath)
  {
    super(context);
    setRootPath(rootPath);
    this.appType = BackupType.NOTES;
    this.manager = new NotepadDbBackup(this);
    this.totalCount = this.manager.getProviderRowCount();
    this.totalSize = this.manager.getDataSize();
  }
  
  @Override
  public final int execute()
  {
    if (this.totalCount == 0) {
      return 8197;
    }
    int i = this.manager.startBackup();
    // Only a result of 8193 keeps the directory, so a partial backup is removed.
    if (i != 8193 && new File(this.backupDir).exists()) {
      BackupUtils.deleteRecursively(this.backupDir);
    }
    return i;
  }
  
  @Override
  public final String getModuleName()
  {
    return "Note";
  }
  
  @Override
  public final int getTotalCount()
  {
    return this.totalCount;
  }
  
  @Override
  public final long getTotalSize()
  {
    return this.totalSize;
  }
  
  @Override
  public final boolean prepare()
  {
    return false;
  }
}
