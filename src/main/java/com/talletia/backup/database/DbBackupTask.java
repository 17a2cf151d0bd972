package com.talletia.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Result codes: 8193 success, 8194 failure, 8195 cancelled, 8197 no backup data to restore.
public abstract class DbBackupTask
{
  public String logTag = "DBBackup";

  int rowCount = 0;

  private Context context;
  private BackupComposer config = null;

  public DbBackupTask(BackupComposer composer)
  {
    this.config = composer;
    this.context = composer.getContext();
  }

  /**
   * Copies every provider row into the backup table inside one transaction. Returns 8193 only
   * after all rows are inserted. Cancellation or an insert failure returns before
   * setTransactionSuccessful, so endTransaction rolls back the rows.
   */
  private int backupTable(BackupDatabase backupDatabase, ProviderReader reader)
  {
    Cursor cursor = null;
	int i;

    try
    {
        cursor = reader.query(getSelection(), getProjection());

        i = 8194;
        if (cursor == null)        	
        	return i;

        cursor.moveToFirst();
        int j = cursor.getColumnCount();
        ArrayList localArrayList = new ArrayList();
        for (int k = 0; k < j; k++)
        {
          String str = cursor.getColumnName(k);
          if (str.equals("_id"))
            continue;
          // Column types follow the name, not the provider: the four image columns become BLOB and
          // all others TEXT. readRow reads the same four names as blobs.
          if ((str.equals("icon")) || (str.equals("favicon")) || (str.equals("thumbnail")) || (str.equals("touch_icon")))
            localArrayList.add(new ColumnDef(str, "BLOB", Integer.valueOf(0)));
          else
            localArrayList.add(new ColumnDef(str, "TEXT", Integer.valueOf(0)));
        }
        BackupDatabase.createTable(backupDatabase.database, getTableName(), localArrayList);
        backupDatabase.database.beginTransaction();
        // The first row is read without a check; startBackup only gets here when the row count was
        // above zero.
        do
        {
          if (config.isCancelled())
          {
        	  i = 8195;
        	  return i;
          }
          ContentValues localContentValues = reader.readRow(cursor, true);
          // Rejected rows are skipped without notifyItemDone.
          if (!isValidRow(localContentValues))
            continue;
          if (backupDatabase.database.insert(getTableName(), null, localContentValues) == -1L)
          {
        	  Log.d(logTag, "insert error");
        	  i = 8194;
        	  return i;
          }
          config.notifyItemDone();
         } while (cursor.moveToNext());
        backupDatabase.database.setTransactionSuccessful();
        i = 8193;
    }
    catch (Exception localException)
    {
      Log.e(logTag, localException.getMessage());
      return 8194;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      // Runs on every exit; without setTransactionSuccessful, every row inserted in this run is
      // discarded.
      backupDatabase.database.endTransaction();
    }
    return i;
  }

  private int restoreFile(String path)
  {
    BackupDatabase localBackupDatabase = null;
    int result = 8194;
    File f = new File(path);
	if (f.exists())
    {
        try
        {
          localBackupDatabase = new BackupDatabase(path);
          result = restoreToProvider(localBackupDatabase);
        }
        catch (Exception localException)
        {
          Log.e(logTag, "ProcessDBRestore:" + localException.getMessage());
        }
        finally
        {
          if ((localBackupDatabase != null) && (localBackupDatabase.database != null))
          {
            localBackupDatabase.database.close();
          }
        }
    }
	return result;
  }

  /**
   * True when the provider already holds a row matching every key column. Keys title and note,
   * with title "A" and an empty note, give "title=? AND (note is null OR note=\"\")" with args
   * ["A"]. A query failure counts as no duplicate.
   */
  private boolean hasDuplicate(Uri mUri, ContentValues values)
  {
    Cursor mCursor = null;
    boolean duplicate = false;
    try
    {
      List localList = getKeyColumns();
      StringBuffer localStringBuffer = new StringBuffer();
      ArrayList<String> localArgs = new ArrayList<String>();
      for (int i = 0; i < localList.size(); i++)
      {
        if (i != 0)
          localStringBuffer.append(" AND ");
        String str = (String)values.get((String)localList.get(i));
        if ((str != null) && (str.length() > 0))
        {
          localStringBuffer.append((String)localList.get(i)).append("=?");
          localArgs.add(str);
        }
        else
        {
          // an empty key matches rows where the column is null or empty
          localStringBuffer.append("(").append((String)localList.get(i)).append(" is null OR ").append((String)localList.get(i)).append("=\"\")");
        }
      }
      mCursor = context.getContentResolver().query(mUri, null, localStringBuffer.toString(), localArgs.toArray(new String[0]), null);
      duplicate = false;
      if (mCursor != null)
      {
    	  if (mCursor.getCount() > 0)
    	    duplicate = isValidCursor(mCursor);

    	  mCursor.close();
      }
      return duplicate;
    }
    catch (Exception localException)
    {
      if (mCursor != null)
        mCursor.close();
	  Log.e(logTag, localException.getMessage());
    }
    finally
    {
	  if (mCursor != null)
        mCursor.close();
    }
    return duplicate;
  }

  /**
   * Replays backup rows into the provider one at a time, with no enclosing transaction. It stops
   * at the first failed insert or cancel, and rows already inserted stay.
   */
  private int restoreToProvider(BackupDatabase bkDatabase)
  {
    Cursor localCursor = null;    
	String[] restoreColumns;
    try
    {
      if (config.isCancelled())
    	return 8195;

        localCursor = bkDatabase.database.query(getTableName(), null, null, null, null, null, null);
        if ((localCursor == null) || (localCursor.getCount() == 0))
        	return 8194;

        localCursor.moveToFirst();
        // When the stored version differs from getDbVersion, only getRestoreColumns are read; null
        // there still means every column.
        int i = bkDatabase.database.getVersion();
        int j = 1;
        if (getDbVersion() != i)
          j = 0;
        prepareDatabase(bkDatabase);
        restoreColumns = null;
        if (j == 0)
          restoreColumns = getRestoreColumns();
        ContentValues localContentValues = new ContentValues();
        do
        {
          localContentValues.clear();
          // A fresh reader with forBackup false, so browser parent titles are mapped back to ids.
          localContentValues = new ProviderReader(context, getContentUri()).readColumns(localCursor, restoreColumns);
          if (!isValidRow(localContentValues))
          {
            config.notifyItemDone();
          }
          else
          {
            int k = 8195;
            if (config.isCancelled())
              k = 8195;
            else if (hasDuplicate(getContentUri(), localContentValues))
            {
              // Duplicates count as done and are not inserted again.
              config.notifyItemDone();
              k = 8193;
            }
            else if (context.getContentResolver().insert(getContentUri(), transformValues(context, localContentValues)) != null)
            {
              config.notifyItemDone();
              k = 8193;
            }
            else
            {
              Log.d(logTag, "provider insert error");
              k = 8194;
            }
            if (k != 8193)
            	return k;
          }
        }
        while (localCursor.moveToNext());
        
        return 8193;

    }
    catch (Exception localException1)
    {
      Log.d(logTag, localException1.getMessage());
      return 8194;
    }
    finally
    {
      if (localCursor != null)
      {
        localCursor.close();
      }
    }
  }

  /**
   * Returns 0 when the file is missing and -1 on any failure. Existence is checked first because
   * opening the path would create an empty file.
   */
  private int getBackupRowCount(String path)
  {
    BackupDatabase localBackupDatabase = null;
    Cursor localCursor = null;
    try
    {
      File f = new File(path);
      if (!f.exists())
        return 0;
      localBackupDatabase = new BackupDatabase(path);
      localCursor = localBackupDatabase.database.query(getTableName(), null, null, null, null, null, null);
      if (localCursor == null)
        return -1;
      int i = localCursor.getCount();
      localBackupDatabase.database.close();
      return i;
    }
    catch (Exception localException)
    {
      if (localBackupDatabase != null)
        localBackupDatabase.database.close();
      Log.d(logTag, localException.getMessage());
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return -1;
  }

  public abstract ContentValues transformValues(Context context, ContentValues values);

  public abstract Uri getContentUri();

  public abstract void prepareDatabase(BackupDatabase backupDatabase);

  /**
   * The default accepts every row; subclasses override it to filter.
   */
  public boolean isValidRow(ContentValues values)
  {
    return true;
  }

  public boolean isValidCursor(Cursor cursor)
  {
    return true;
  }

  public abstract String getTableName();

  public abstract String getDbFileName();

  public abstract String getSelection();

  public abstract List getKeyColumns();

  public abstract String[] getRestoreColumns();

  public long getDataSize()
  {
    return 0L;
  }

  public abstract int getDbVersion();

  public abstract String[] getProjection();

  public final int startBackup()
  {
    int j;

    BackupDatabase localBackupDatabase = null;

    ProviderReader localProviderReader = new ProviderReader(context, getContentUri());
    // countRows gives -1 on query failure and 0 when empty. Both end as 8194 before notifyStarted.
    rowCount = (int)localProviderReader.countRows(getSelection());

    if ((rowCount < 0) || (rowCount == 0)) {
    	j = 8194;
        return j;
    }   
    
    config.notifyStarted();
    // Plain concatenation, so getBackupDir must end with a path separator.
    String str = config.getBackupDir() + getDbFileName();    
    try
    {
		localBackupDatabase = new BackupDatabase(str);
		// Stamped so restore can compare it with getDbVersion and choose between all columns and
		// getRestoreColumns.
		localBackupDatabase.database.setVersion(getDbVersion());    
        j = backupTable(localBackupDatabase, localProviderReader);

    }
    catch (Exception localException)
    {
  	  Log.e(logTag, "startBackup:" + localException.getMessage());
      j = 8194;
    }
    finally
    {
        if (localBackupDatabase != null && localBackupDatabase.database != null)
            localBackupDatabase.database.close();        
    }
    return j;
  }

  public final int startRestore()
  {   
    String localString = config.getBackupDir() + getDbFileName();
    
    int i = getBackupRowCount(localString);
    
    int j;
    
    // A missing file, an empty table or an unreadable backup all report 8197 and skip
    // notifyStarted.
    if ((i < 0) || (i == 0))
    {
      j= 8197;
      Log.d(logTag, "get Restore num failed");
	  return j;
    } 
    this.rowCount = i;
    config.notifyStarted();
    j = restoreFile(localString);
    // Sent after every restore attempt, whatever its result.
    Intent localIntent = new Intent("talletia.com.cn.alarmclock.BACKUP");
    context.sendBroadcast(localIntent);
    return j;
  }

  /**
   * Counts rows matching getSelection; gives 0 for a null cursor or any failure.
   */
  public final int getProviderRowCount()
  {
	int i;
    Cursor cursor = null;
    try
    {
      cursor = context.getContentResolver().query(getContentUri(), null, getSelection(), null, null);
      if (cursor == null)
    	i= 0;
      else {
    	  i = cursor.getCount();
      }
    }
    catch (Exception localException)
    {
      Log.d(logTag, localException.getMessage() + "--");
      i = 0;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return i;
  }
}
