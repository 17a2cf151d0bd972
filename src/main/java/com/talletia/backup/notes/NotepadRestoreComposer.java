/*
 * Restores notes through a NotepadDbBackup task, reading either a Note folder or a zip archive.
 * setRootPathOnly, called by the constructor, sets fromZip for an existing file whose path ends in
 * .zip. In zip mode, execute extracts notes/note.db beside the archive under the name from
 * getDbFileName and points backupDir at that folder. It then runs startRestore and deletes the
 * extracted file; otherwise startRestore runs directly.
 */
package com.talletia.backup.notes;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.database.NotepadDbBackup;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class NotepadRestoreComposer extends BackupComposer
{
  private static String logTag = "NotepadRestoreComposer";
  boolean fromZip = false;
  private DbBackupTask manager;
  
  public NotepadRestoreComposer(Context context, String backupDir)
  {
    super(context);
    // setRootPathOnly runs before manager is created, and getDbFileName is read only later, in
    // execute.
    setRootPathOnly(backupDir);
    this.appType = BackupType.NOTES;
    this.totalCount = BackupUtils.getCategoryCount(this.appType);
    this.manager = new NotepadDbBackup(this);
  }
  
  @Override
  public final int execute()
  {
    Log.d(logTag, "NotepadRestoreComposer begin");
    int i;
    if (this.fromZip)
    {
      File localFile = new File(this.backupDir);
      String extractDir = localFile.getParent() + File.separator;
      // For /sd/bk.zip, the database is written into /sd/ under the name that getDbFileName
      // returns.
      String extractedFile = extractDir + this.manager.getDbFileName();
      if (!BackupUtils.extractZipEntry(this.backupDir, "notes/note.db", extractedFile))
      {
        // When extraction fails, 8194 is returned and no restore is attempted.
        i = 8194;
      }
      else
      {
        this.backupDir = extractDir;
        i = this.manager.startRestore();
        // The delete outcome is only logged, and the restore result is returned regardless.
        BackupLog.logInfo("bDel:" + new File(extractedFile).delete());
      }
    }
    else
    {
      return this.manager.startRestore();
    }
    return i;
  }
  
  @Override
  public final String getModuleName()
  {
    return "Note";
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
    // A non-zip root gets the Note subfolder, so /sd/bk becomes /sd/bk/Note/.
    this.backupDir = (rootPath + "/" + "Note" + "/");
  }
}
