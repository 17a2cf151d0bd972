/*
 * Backs up and restores alarm rows through the DbBackupTask hooks, using either the desk clock
 * provider or a vendor alarm clock provider. The constructor picks the target once by checking
 * whether the desk clock data directory exists. That choice, held in deskclock, drives the content
 * URI, the selection filter, the database path used for the size figure and the value copying in
 * transformValues. transformValues reads the live provider's column names on its first call and
 * keeps them, so later rows skip that query.
 */
package com.talletia.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.info.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup task for the alarms of the desk clock or of the older alarm clock app.
 */
public final class AlarmProvider extends DbBackupTask
{
    
    private String dbPath;
    
    private boolean deskclock = false;
    
    private String[] columns = null;
    
    /**
     * CONSTRUCT
     */
    public AlarmProvider(BackupComposer composer)
    {
        super(composer);
        // Decided once per instance, and every later branch on deskclock relies on it;
        // getDbVersion repeats the same check on its own.
        deskclock = new File("/data/data/com.android.deskclock").exists() ? true : false;
        if (deskclock)
        {
            // dbPath is only read by getDataSize, to report the length of the alarm database file.
            dbPath = "/data/data/com.android.deskclock/databases/alarms.db";
        }
        else 
        {
            dbPath = "/data/data/talletia.com.cn.alarmclock/databases/alarms.db";
        }
        logTag = "AlarmBackup";
    }

    /*
     * @see DbBackupTask#prepareDatabase(BackupDatabase)
     */
    @Override
    public final void prepareDatabase(BackupDatabase db)
    {
    }

    
    /*
     * @see DbBackupTask#getContentUri()
     */
    @Override
    public final Uri getContentUri()
    {
        return deskclock ? Uri.parse("content://com.android.deskclock/alarm") : Uri.parse("content://talletia.com.cn.alarmclock/alarm");
    }

    /*
     * @see DbBackupTask#getTableName()
     */
    @Override
    public final String getTableName()
    {
        return "alarms";
    }

    /*
     * @see DbBackupTask#getProjection()
     */
    @Override
    public final String[] getProjection()
    {
        return null;
    }
    
    /*
     * @see DbBackupTask#getSelection()
     */
    @Override
    public final String getSelection()
    {
        // Only the desk clock on a model that VersionInfo reports as neither supported nor P60
        // gets a filter, which limits rows to alarmtype '0'; every other case returns null, so all
        // alarms are read.
        String selection = null;
        if (deskclock)
        {
            VersionInfo.getInstance();
            if (!VersionInfo.isSupportedModel())
            {
                VersionInfo.getInstance();
                if (!VersionInfo.isP60Model())
                {
                    selection = "alarmtype = '0'";
                }
            }
        }
        return selection;
    }

    /*
     * @see DbBackupTask#getKeyColumns()
     */
    @Override
    public final List getKeyColumns()
    {
        // Built fresh on each call, so a caller may change the returned list without affecting
        // later calls.
        List keyColumns = new ArrayList();
        keyColumns.add("hour");
        keyColumns.add("minutes");
        keyColumns.add("daysofweek");
        keyColumns.add("alarmtime");
        keyColumns.add("enabled");
        
        return keyColumns;
    }

    /*
     * @see DbBackupTask#transformValues(Context, ContentValues)
     */
    @Override
    public final ContentValues transformValues(Context context, ContentValues contentValues)
    {
        // The column set comes from the live provider on the first call and is reused for the life
        // of this instance.
        if (columns == null)
        {
            Cursor c = context.getContentResolver().query(getContentUri(), null, null, null, null);
            columns = c.getColumnNames();
            c.close();
        }
        ContentValues cv = new ContentValues();
        if (deskclock)
        {
            VersionInfo.getInstance();
            if (!VersionInfo.isSupportedModel())
            {
                // Writes into the caller's values, forcing alarmtype to '0' on desk clocks of
                // unsupported models; the value survives the copy below only if the provider has
                // an alarmtype column.
                contentValues.put("alarmtype", "0");
            }
        }
        // Only columns that the provider has and that hold a non-null value in the row are copied,
        // so backup columns missing on this device are dropped. Example: a row holding hour plus a
        // column the provider lacks yields values holding hour alone.
        for (int i=0; i<columns.length; i++)
        {
            String value = (String)contentValues.get(columns[i]);
            if (value != null)
            {
                cv.put(columns[i], value);
            }
        }
        return cv;
    }

    /*
     * @see DbBackupTask#getRestoreColumns()
     */
    @Override
    public final String[] getRestoreColumns()
    {
        return new String[]{"hour", "minutes", "daysofweek", "alarmtime", "enabled", 
                "vibrate", "message", "alert", "snooze", "duration", "crescendo"};
    }
    
    /*
     * @see DbBackupTask#getDataSize()
     */
    @Override
    public final long getDataSize()
    {
        long ret = 0;
        // The whole database file length is reported, and only when the provider returns at least
        // one row; otherwise the size is 0.
        if (getProviderRowCount() > 0 && dbPath != null)
        {
            File dbFile = new File(dbPath);
            ret = dbFile.length();
        }
        return ret;
    }

    /*
     * @see DbBackupTask#getDbFileName()
     */
    @Override
    public final String getDbFileName()
    {
        return "alarm.db";
    }

    /*
     * @see DbBackupTask#getDbVersion()
     */
    @Override
    public final int getDbVersion()
    {
        // 1 for the desk clock layout and 0 for the other app, matching the choice made in the
        // constructor.
        return new File("/data/data/com.android.deskclock").exists() ? 1 : 0;
    }
}
