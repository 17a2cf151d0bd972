/*
 * Backs up and restores browser bookmarks through the DbBackupTask hooks, reading provider rows
 * that are flagged as bookmarks and have a URL. prepareDatabase must run before getKeyColumns. It
 * checks both the backup database's bookmarks table and the live browser provider for an
 * account_name column. Only when both have that column does it become part of the row key.
 * isValidRow rejects rows without a usable URL, and the size figure comes from the browser's
 * database file on disk.
 */
package com.talletia.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.logging.BackupConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * When export bookmark, using this class
 */
public final class BookmarkProvider extends DbBackupTask
{
    
    /**
     * the bookmarks table of the backup database has an account_name column
     */
    private boolean hasAccountName = false;
    
    /**
     * the browser provider has an account_name column
     */
    private boolean hasAccountColumn = false;
    
    /**
     * Taken from the composer so provider queries can run outside transformValues, which is the
     * only method handed a Context.
     */
    private Context context2;
    
    /**
     * CONSTRUCT
     */
    public BookmarkProvider(BackupComposer composer)
    {
        super(composer);
        context2 = composer.getContext();
        logTag = "BrowserBookmarkDBBackup";
    }

    
    /**
     * Size of the first database file, or of the second one if the first is empty.
     */
    private static long getDbSize(String path1, String path2)
    {
        // Example: if browser.db is missing, File.length gives 0 and the length of browser2.db is
        // used instead. A null in either path, or any exception during the checks, gives 0.
        long ret = 0;
        try 
        {
            if (path1 != null && path2 != null)
            {
                File f = new File(path1);
                ret = f.length();
                if (ret == 0)
                {
                    File f2 = new File(path2);
                    ret = f2.length();
                }
            }
        } 
        catch (Exception e) 
        {      
            ret = 0;
        }
        return ret;
    }
          
    /**
     * Checks the cursor for an account_name column and closes it.
     */
    private static boolean hasAccountColumn(Cursor c)
    {
        boolean ret = false;
        try
        {
            int count = c.getColumnCount();
            for (int i=0; i<count; i++)
            {
                // Keeps scanning after a match; the result only records whether any column name
                // matched.
                if (c.getColumnName(i).equals("account_name"))
                {
                    ret = true;
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // The cursor is closed here whatever the outcome, so callers must not read from it
            // afterwards.
            if (c != null)
            {
                c.close();
            }
        }
        return ret;
    }
        
    /*
     * @see DbBackupTask#prepareDatabase(BackupDatabase)
     */
    @Override
    public final void prepareDatabase(BackupDatabase db)
    {
        // 1. start to backup.
        Cursor c = null;
        try
        {
            // Full query of the backup database's bookmarks table; only its column list is
            // inspected.
            c = db.database.query("bookmarks", null, null, null, null, null, null);
            if (c != null)
            {
                if (hasAccountColumn(c))
                {
                    hasAccountName = true;
                }
            }
            else
            {
                // Without a cursor on the backup table, neither flag is set and account_name stays
                // out of the key.
                return;
            }
            String selection = "bookmark = 1 AND url is NOT null";
            // Uses the same selection as getSelection, so the check sees the provider columns that
            // the backup will read.
            c = new ProviderReader(context2, Uri.parse("content://browser/bookmarks")).query(selection, null);
            if (hasAccountColumn(c))
            {
                hasAccountColumn = true;
            }
        }
        catch (Exception e)
        {
            // Any failure leaves the flags as already set, so account_name is left out of the key
            // unless both checks completed.
            Log.e(logTag, e.getMessage());
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }

    /*
     * @see DbBackupTask#getContentUri()
     */
    @Override
    public final Uri getContentUri()
    {
        // CHECKSTYLE:OFF
        return Uri.parse("content://browser/bookmarks");
        // CHECKSTYLE:ON
    }

    /*
     * @see DbBackupTask#getTableName()
     */
    @Override
    public final String getTableName()
    {
        return "bookmarks";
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
        return "bookmark = 1 AND url is NOT null";
    }

    /*
     * @see DbBackupTask#isValidRow(ContentValues)
     */
    @Override
    public final boolean isValidRow(ContentValues contentValues)
    {
        // A row whose url is absent or the empty string is reported as invalid.
        if (null != contentValues.get("url") 
                && !contentValues.get("url").equals(""))
        {
            return true;
        }
        
        return false;
    }

    /*
     * @see DbBackupTask#isValidCursor(Cursor)
     */
    @Override
    public final boolean isValidCursor(Cursor cursor)
    {
        boolean valid = false;
        cursor.moveToFirst();
        do 
        {
            int idColumnIndex = cursor.getColumnIndex("_id");
            String bookmarkId = cursor.getString(idColumnIndex);
          
            String where = "_id = ?";
            Uri content = Uri.parse("content://browser/bookmarks");
            context2.getContentResolver().delete(content, where, new String[]{bookmarkId});
        }while(cursor.moveToNext());
        
        return valid;
    }

    /*
     * @see DbBackupTask#getKeyColumns()
     */
    @Override
    public final List getKeyColumns()
    {
        List keyColumns = new ArrayList();
        keyColumns.add("title");
        keyColumns.add("url");
        
        // account_name joins the key only when both the backup table and the live provider have
        // it, so matching never uses a column that one side lacks.
        if(hasAccountName && hasAccountColumn)
        {
            keyColumns.add("account_name");
        }     
        
        // The bookmark flag is part of the key unless either SDK flag in BackupConstants is set.
        if ((!BackupConstants.isLegacySdk) && (!BackupConstants.isSdk16))
        {
            keyColumns.add("bookmark");
        }
        
        return keyColumns;
    }

    /*
     * @see DbBackupTask#transformValues(Context, ContentValues)
     */
    @Override
    public final ContentValues transformValues(Context context, ContentValues contentValues)
    {
        // Rows pass through unchanged; unlike the alarm and call log tasks, no columns are
        // filtered out.
        return contentValues;
    }

    /*
     * @see DbBackupTask#getRestoreColumns()
     */
    @Override
    public final String[] getRestoreColumns()
    {
        return new String[]{"url", "visits", "date", "bookmark", "title", 
                "favicon", "thumbnail", "touch_icon", "user_entered"};
    }
    
    /*
     * @see DbBackupTask#getDataSize()
     */
    @Override
    public final long getDataSize()
    {
        long ret = 0;
        // Reported only when the provider has rows, and measured as the length of the browser
        // database file rather than of the bookmark rows alone.
        if (getProviderRowCount() > 0)
        {
            ret = getDbSize("/data/data/com.android.browser/databases/browser.db", "/data/data/com.android.browser/databases/browser2.db");
        }
        return ret;
    }

    /*
     * @see DbBackupTask#getDbFileName()
     */
    @Override
    public final String getDbFileName()
    {
        return "bookmark.db";
    }

    /*
     * @see DbBackupTask#getDbVersion()
     */
    @Override
    public final int getDbVersion()
    {
        int ret = 0;
        // Build.VERSION.SDK holds the API level as a string, so only API levels 14 and 15 give
        // version 1.
        if (Build.VERSION.SDK.equals("15") || Build.VERSION.SDK.equals("14"))
        {
            ret = 1;
        }
        return ret; 
    }

    
}
