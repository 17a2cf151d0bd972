/*
 * Restores alarm data through an AlarmProvider, either from a module folder under a backup root or
 * from a zip archive. The constructor decides which by inspecting the given path. execute either
 * restores straight from the folder, or first extracts the alarm database from the archive into
 * the archive's own directory, points backupDir there, restores, and deletes the extracted file.
 */
package com.talletia.backup.composer.alarm;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.AlarmProvider;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class AlarmRestoreComposer extends BackupComposer
{
  private static String logTag = "AlarmRestoreComposer";
  boolean fromZip;
  private DbBackupTask alarmHelper;

  public AlarmRestoreComposer(Context context, String backupDir)
  {
	super(context);
	this.fromZip = false;
    setRootPathOnly(backupDir);
    this.appType = BackupType.ALARM;
    this.alarmHelper = new AlarmProvider(this);
    // Taken from BackupUtils.getCategoryCount for the type rather than by counting the source
    // data.
    this.totalCount = BackupUtils.getCategoryCount(this.appType);
  }

  @Override
  public final void setRootPathOnly(String backupDir)
  {
    File f = new File(backupDir);
    // Only an existing regular file ending in ".zip" counts as an archive. Any other path,
    // including a missing one, is treated as a root and gets the module folder appended, e.g.
    // "/sdcard/bk" becomes "/sdcard/bk/Alarm/".
    if (f.exists()&&f.isFile()&&backupDir.endsWith(".zip")) {
        this.backupDir = backupDir;
        this.fromZip = true;
    } else {
        this.backupDir = (backupDir + "/" + this.getModuleName() + "/");
    }
  }

  @Override
  public final boolean prepare()
  {
    return true;
  }

  @Override
  public final int execute()
  {
    int ret = 8193;

    Log.d(logTag, "AlarmRestoreComposer begin");
    if (this.fromZip) {
        // Extract the alarm database next to the archive and restore from there
        final File f = new File(this.backupDir);
        String dstDir = f.getParent()+File.separator;
        final String dbFileName = dstDir+this.alarmHelper.getDbFileName();
        // Extracts to the archive's parent plus the provider's database file name, e.g.
        // "/sdcard/bk.zip" gives a file in "/sdcard/". If extraction fails, 8194 is returned and
        // no restore runs.
        if (!BackupUtils.extractZipEntry(this.backupDir, "alarms/alarm.db", dbFileName))
          ret = 8194;
        else {
          // Switched before startRestore, which takes no arguments, so the restore runs with the
          // folder holding the extracted file as this composer's backup directory.
          this.backupDir = dstDir;
          ret = this.alarmHelper.startRestore();
          // The extracted copy is removed after the restore whatever code it returned; the delete
          // outcome is only logged.
          boolean bDel = new File(dbFileName).delete();
          BackupLog.logInfo("bDel:"+bDel);
        }
    } else {
      ret = this.alarmHelper.startRestore();
    }

    return ret;
  }

  @Override
  public final String getModuleName()
  {
    return "Alarm";
  }
}
