/*
 * Backs up installed applications. prepare scans them with InstalledAppScanner, keeps each
 * BackupAppInfo in a list and sums their sizes. execute then hands every listed app, one after
 * another, to the AppBackupManager singleton. prepare must run before execute, because the
 * constructor only creates the App directory and sets the type; execute without prepare backs up
 * nothing and returns 8193.
 */
package com.talletia.backup.composer.app;

import android.content.Context;
import android.os.Environment;

import com.talletia.backup.application.AppBackupManager;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.application.InstalledAppScanner;
import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.logging.BackupLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppBackupComposer extends BackupComposer
{
  private List apps = new ArrayList();

  public AppBackupComposer(Context context, String rootPath)
  {
	super(context);
    setRootPath(rootPath);
    this.appType = BackupType.APPS;
  }

  @Override
  public final boolean prepare()
  {
    this.apps.clear();

    InstalledAppScanner scanner = new InstalledAppScanner(this.context, true);
    List backupAppInfos = scanner.getAppList();

    // A null list from the scanner is treated as no apps.
    int count = backupAppInfos != null ? backupAppInfos.size() : 0;
    long totalSize = 0;
    for (int i = 0; i < count; ++i) {
      // Cancelling mid-scan stops early, so the totals cover only the apps scanned so far, and
      // prepare still returns true.
      if (this.cancelled) {
        break;
      }
       BackupAppInfo backupAppInfo = (BackupAppInfo)backupAppInfos.get(i);
       final Map alitem = new HashMap();
       alitem.put("icon", backupAppInfo.getIcon());
       alitem.put("appName", backupAppInfo.getLabel());
       // The size in bytes, from the size in MB: 12.5 MB gives 13107200.
       long size= (long)(backupAppInfo.getSizeMb()*1048576);
       totalSize+=size;
       alitem.put("size",size);
       alitem.put("itemCheck", true);
       this.apps.add(backupAppInfo);
    }
    this.totalSize = totalSize;
    this.totalCount = this.apps.size();
    // Set only here; getModuleName returns its own constant regardless.
    this.moduleName = "App";

    return true;
  }

  @Override
  public final int execute()
  {
    int ret = 8193;

    notifyStarted();

    for (int i = 0; i < this.apps.size(); ++i)
    {
      // Stops with 8195 when cancelled or when external storage is not "mounted"; the flag is
      // cleared so a later run starts uncancelled.
      if ((this.cancelled) || (!Environment.getExternalStorageState().equals("mounted")))
      {
        this.cancelled = false;
        ret = 8195;
        break;
      }

      try {
    	  BackupAppInfo backupAppInfo = (BackupAppInfo)this.apps.get(i);
    	  AppBackupManager.getInstance().backupApp(backupAppInfo,this);
      }
      catch (Exception e) {
        BackupLog.logError("backup pro exception");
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
