/*
 * Backs up alarm data through an AlarmProvider. The constructor creates the Alarm directory,
 * builds the provider with this composer, and reads its row count and data size right away.
 * execute runs the provider's backup and removes the directory again whenever the provider returns
 * a code other than 8193.
 */
package com.talletia.backup.composer.alarm;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.AlarmProvider;
import com.talletia.backup.database.DbBackupTask;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class AlarmBackupComposer extends BackupComposer
{
  private static String logTag = "AlarmBackupComposer";
  private DbBackupTask alarmHelper = null;

  public AlarmBackupComposer(Context context, String rooPath)
  {
    super(context);

    setRootPath(rooPath);
    this.appType = BackupType.ALARM;
    this.alarmHelper = new AlarmProvider(this);
    // Counted once here; execute relies on this value to skip the provider when there are no rows.
    this.totalCount = this.alarmHelper.getProviderRowCount();
    this.totalSize = this.alarmHelper.getDataSize();
  }

  @Override
  public final int getTotalCount()
  {
    return this.totalCount;
  }

  @Override
  public final long getTotalSize() {
    return this.totalSize;
  }

  @Override
  public final boolean prepare()
  {
	return false;
  }

  @Override
  public final int execute()
  {
    int ret = 8193;

    // With zero rows the provider is never called and 8197 is returned, leaving the empty
    // directory created by the constructor in place.
    if (this.totalCount == 0) {
      ret = 8197;
    } else {
      ret = this.alarmHelper.startBackup();

      // Remove the partial backup when it did not succeed
      if (ret != 8193)
      {
        File backFile = new File(this.backupDir);
        // If the directory is already gone, the provider's code is returned without any deletion.
        if (!backFile.exists())
          return ret;
        BackupUtils.deleteRecursively(this.backupDir);
      }
    }

    return ret;
  }

  @Override
  public final String getModuleName()
  {
    return "Alarm";
  }
}
