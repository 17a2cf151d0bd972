/*
 * Restores applications from .apk files. prepare lists the App folder below the given root and
 * wraps each apk file's absolute path in a BackupAppInfo. execute passes these in order to
 * AppBackupManager's restoreApp and reads each outcome back from the composer's result.
 */
package com.talletia.backup.composer.app;

import android.content.Context;
import android.os.Environment;

import com.talletia.backup.application.AppBackupManager;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.logging.BackupLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AppRestoreComposer extends BackupComposer
{
  private List apps = new ArrayList();

  public AppRestoreComposer(Context context, String rootPath)
  {
    super(context);
    setRootPathOnly(rootPath);
    this.appType = BackupType.APPS;
  }

  @Override
  public final int getTotalCount()
  {
    // Uses the list size directly, so this is 0 until prepare has run.
    return this.apps.size();
  }

  @Override
  public final boolean prepare()
  {
    this.apps.clear();
    File file = new File(this.backupDir);
    if ((file.exists()) && (file.isDirectory())) {
      for (File f : file.listFiles()) {
        // The match is on the suffix "apk" without a dot, so any name ending in those letters is
        // taken.
        if (f.getName().endsWith("apk")) {
          BackupAppInfo bai = new BackupAppInfo();
          bai.setApkName(f.getAbsolutePath());
          this.apps.add(bai);
        }
      }
    }

    this.totalCount = this.apps.size();
    return true;
  }

  @Override
  public final int execute()
  {
    int ret = 8193;

    notifyStarted();

    for (int i = 0; i < this.apps.size(); ++i)
    {
      // Same rule as backup: cancellation or unmounted storage ends the loop with 8195 and clears
      // the flag.
      if ((this.cancelled) || (!Environment.getExternalStorageState().equals("mounted")))
      {
        this.cancelled = false;
        ret = 8195;
        break;
      }

      try {
    	  AppBackupManager.getInstance().restoreApp((BackupAppInfo)this.apps.get(i),this);
    	  // The restore reports its status through the composer's result
    	  int result = (Integer)getResult();
    	  // A code other than 8193 is kept but the loop goes on, so when several apps report
    	  // different codes the later one is returned.
    	  if(result!=8193 )ret = result;
      } catch (Exception e) {
        BackupLog.logError("restore pro exception");
        ret = 8194;
        break;
      }
    }

    return ret;
  }

  @Override
  public final String getModuleName()
  {
    return "App";
  }
}
