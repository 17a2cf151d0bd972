/*
 * Backs up and restores call log entries through the DbBackupTask hooks, reading the calls table
 * of the system call log provider. An optional number filter narrows the selection. Entries are
 * matched on number, date, duration and type. transformValues trims each row to the columns that
 * the live provider has, and keeps that column list after its first query. The data size is an
 * estimate based on the row count, not a file length.
 */
package com.talletia.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.talletia.backup.composer.BackupComposer;

import java.util.ArrayList;
import java.util.List;

/**
 * When export call log, using this class
 */
public final class CallLogProvider extends DbBackupTask
{
    
    /**
     * number to filter the selection by, null for all calls.
     */
    private String numberFilter = null;
    
    /**
     * column names of the call log provider.
     */
    private String[] columns = null;
    
    /**
     * CONSTRUCT
     */
    public CallLogProvider(BackupComposer composer)
    {
        super(composer);
        logTag = "CalllogDataDBBackup";
        // No filter by default, so getSelection returns null and every call is read.
        numberFilter = null;
    }
    
    /*
     * @see DbBackupTask#prepareDatabase(BackupDatabase)
     */
    @Override
    public final void prepareDatabase(BackupDatabase db)
    {
        return;
    }
    
    /*
     * @see DbBackupTask#getContentUri()
     */
    @Override
    public final Uri getContentUri()
    {
        // CHECKSTYLE:OFF
        return Uri.parse("content://call_log/calls");
        // CHECKSTYLE:ON
    }
    
    /*
     * @see DbBackupTask#getTableName()
     */
    @Override
    public final String getTableName()
    {
        return "calls";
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
        String selection = null;
        if (this.numberFilter != null)
        {
            // With a filter set, only calls whose number equals it exactly are selected.
            selection = "number ='" + this.numberFilter + "'";
        }
        return selection;
    }
    
    /*
     * @see DbBackupTask#getKeyColumns()
     */
    @Override
    public final List getKeyColumns()
    {
        List keyColumns = new ArrayList();
        keyColumns.add("number");
        keyColumns.add("date");
        keyColumns.add("duration");
        keyColumns.add("type"); 
            
        return keyColumns;
    }
    
    /*
     * @see DbBackupTask#transformValues(Context, ContentValues)
     */
    @Override
    public final ContentValues transformValues(Context context, ContentValues aContentValues)
    {
        ContentValues cv = new ContentValues();
        // The live provider's columns are queried once per instance and reused for every later
        // row.
        if (columns == null)
        {
            Cursor c = context.getContentResolver().query(Uri.parse("content://call_log/calls"), null, null, null, null);
            columns = c.getColumnNames();
            c.close();
        }
        // Copies only non-null values for columns the provider has, so backup fields unknown to
        // this device are left out.
        for (int i = 0; i < columns.length; i++)
        {
            String value = (String)aContentValues.get(columns[i]);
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
        return new String[]{"number", "date", "duration", "type", "numbertype"};
    }
    
    /*
     * @see DbBackupTask#getDataSize()
     */
    @Override
    public final long getDataSize()
    {
        long ret = 0;
        long c = getProviderRowCount();
        // Example: 10 calls give 5120 + 10 × 2048 = 25600 bytes; with no rows the estimate is 0.
        if (c > 0)
        {
            // estimate: 5 KB base plus 2 KB per call
            ret = 5120L + c * 2048L;
        }
        return ret;
    }
    
    /*
     * @see DbBackupTask#getDbFileName()
     */
    @Override
    public final String getDbFileName()
    {
        return "CallHistory.db";
    }


    /*
     * @see DbBackupTask#getDbVersion()
     */
    @Override
    public final int getDbVersion()
    {
        int ret = 0;
        // Version 1 only on API levels 14 and 15, read from the SDK string.
        if (Build.VERSION.SDK.equals("15") || Build.VERSION.SDK.equals("14"))
        {
            ret = 1;
        }
        return ret;
    }
    
}
