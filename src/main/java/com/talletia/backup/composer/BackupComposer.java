/*
 * Base class for one data category's backup or restore job. Subclasses supply prepare, execute and
 * getModuleName, while this class holds the shared state: listener, category type, counts, sizes,
 * target directory, result and a cancel flag. A caller sets the listener and a root path. The
 * subclass then fills totalCount and totalSize and, while running, calls notifyStarted,
 * notifyItemDone and notifyProgress so the listener hears of each step. The directory path is
 * built from getModuleName, so that method must already work when a root path is set.
 */
package com.talletia.backup.composer;

import android.content.Context;

import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.notify.BackupListener;
import com.talletia.backup.util.file.BackupFileHelper;

import java.io.File;

public abstract class BackupComposer
{
  /**
   * May be null; every notify method checks it before calling out.
   */
  protected BackupListener listener;
  protected BackupType appType;
  protected String moduleName;
  protected int totalCount;
  protected long totalSize;
  protected int processedCount;
  protected String backupDir;
  /**
   * Filled from outside through setResult; AppRestoreComposer reads it back as an Integer after
   * each restore.
   */
  protected Object result;
  /**
   * Written under the lock by cancel, but the subclass loops read the field directly.
   */
  protected boolean cancelled = false;
  protected Context context;

  public BackupComposer(Context context) {
    this.context = context;
  }

  public final Object getResult()
  {
    return this.result;
  }

  /**
   * Identifies the category by the ordinal of appType, so appType must be set first; once
   * cancelled, progress is dropped silently.
   */
  public void notifyProgress(int processedCount)
  {
    if ((this.listener != null) && (!this.cancelled))
      this.listener.onProgress(this.appType.ordinal(), processedCount);
  }

  public abstract boolean prepare();

  public abstract int execute();

  public abstract String getModuleName();

  public final void setListener(BackupListener listener)
  {
    this.listener = listener;
  }

  public final void setResult(Object result)
  {
    this.result = result;
  }

  /**
   * Joins root and module name with exactly one separator: "/sdcard/bk" and "/sdcard/bk/" both
   * give "/sdcard/bk/Alarm/" for the Alarm module. It then creates the directories, unlike
   * setRootPathOnly, which the restore composers use to compute the path alone.
   */
  public final void setRootPath(String rootDir)
  {
	if (rootDir.endsWith(File.separator)) {
      this.backupDir = (rootDir + getModuleName() + File.separator );
	} else {
      this.backupDir = (rootDir + File.separator + getModuleName() + File.separator );
	}
	BackupUtils.createDirectories(this.backupDir);
  }


  public final Context getContext()
  {
    return this.context;
  }

  public void setRootPathOnly(String rootDir) { 
    if (rootDir.endsWith(File.separator)) {
      this.backupDir = (rootDir + getModuleName() + File.separator );
    } else {
      this.backupDir = (rootDir + File.separator + getModuleName() + File.separator );
    }
  }

  public final synchronized void cancel()
  {
    this.cancelled = true;
  }

  public final synchronized boolean isCancelled()
  {
    return this.cancelled;
  }

  public final BackupType getAppType()
  {
    return this.appType;
  }

  public final int getProcessedCount()
  {
    return this.processedCount;
  }
  public int getTotalCount(){
    return this.totalCount;
  }
  public long getTotalSize(){
    return this.totalSize;
  }
  public final String getBackupDir()
  {
    return this.backupDir;
  }

  public final void notifyStarted()
  {
    if (this.listener != null)
      this.listener.onStart(this);
  }

  /**
   * The item is counted before the listener is told, so onFinish already sees the new
   * processedCount; onFinish fires once per item.
   */
  public final void notifyItemDone()
  {
    this.processedCount += 1;
    if (this.listener != null)
      this.listener.onFinish(this);
  }

  /**
   * Removes the whole module directory, including files left by earlier runs, so backupDir must
   * have been set by one of the root path setters.
   */
  public final void clearData()
  {
    BackupFileHelper fileHelper = new BackupFileHelper();
    BackupLog.logDebug("clearData delte dir:" + this.backupDir);
    fileHelper.deleteRecursively(this.backupDir);
  }
}
