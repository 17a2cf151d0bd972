/*
 * Supplies the table, file name, selection, projection, key and restore columns and row checks
 * that DbBackupTask uses to back up and restore the browser's bookmark rows through its content
 * provider. prepareDatabase probes for an account_name column twice: first in the raw database's
 * bookmarks table, then in a provider query using getSelection's filter and getProjection's
 * columns. getKeyColumns adds account_name only when both probes found it, so prepareDatabase has
 * to run first. getDataSize reports the browser database file's size, but only when the provider
 * has rows.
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

public final class BookmarkBackup extends DbBackupTask {

    /**
     * Set by prepareDatabase when the raw database's bookmarks table has an account_name column;
     * never reset to false.
     */
    private boolean hasAccountColumn;
    /**
     * Set by prepareDatabase when the provider cursor for getProjection's columns has an
     * account_name column; getKeyColumns needs both flags set.
     */
    private boolean hasAccountColumnInQuery;
    private Context appContext;

    public BookmarkBackup(BackupComposer backupContext) {
        super(backupContext);
        appContext = backupContext.getContext();
        logTag = "BrowserBookmarkDBBackup";
    }
    
    /**
     * Uses tmpPath only when rawPath's length is 0, which File.length also gives for a missing
     * file. Example: raw file missing, tmp file 4096 bytes, result 4096. A null path or any
     * exception gives 0.
     */
    private static long getDbSize(String rawPath, String tmpPath) {
        long result = 0;
        if(rawPath==null || tmpPath==null)
        return result;
        try {
            File rawDbFile = new File(rawPath);
            result = rawDbFile.length();
            if (result == 0) {
                rawDbFile = new File(tmpPath);
                result = rawDbFile.length();
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    // Checks for an account_name column and always closes the cursor
    private static boolean hasAccountNameColumn(Cursor cursor) {
        int columnCount;
        boolean res = false;
        try {
            columnCount = cursor.getColumnCount();
            // Checks every column without stopping early, so any column named account_name makes
            // the result true.
            for(int i = 0; i < columnCount; i++) {
                String colName = cursor.getColumnName(i);
                if(colName.equals("account_name"))
                {
                    res = true;
                }
            }
        }catch(Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Returns the same ContentValues it was given, so rows are restored exactly as read.
     */
    @Override
    public final ContentValues transformValues(Context appContext, ContentValues contentValues)
    {
        return contentValues;
    }

    @Override
    public final Uri getContentUri()
    {
        // The same URI literal is used in prepareDatabase and isValidCursor; a change here must be
        // made there too.
        return Uri.parse("content://com.ume.browser.bookmark/bookmarks");
    }

    @Override
    public final void prepareDatabase(BackupDatabase rawDdb) {
        Cursor cursor = null;
        try {
            // Queries all columns of the raw table. hasAccountNameColumn closes this cursor before
            // the variable is reassigned.
            cursor =  rawDdb.database.query("bookmarks", null, null,null,null,null,null);
            if(cursor == null)
            {
                return;
            }
           if(hasAccountNameColumn(cursor))
           {
              hasAccountColumn = true;
           }
           // The second probe uses the same selection literal as getSelection and the columns of
           // getProjection.
           ProviderReader reader =  new ProviderReader(appContext,Uri.parse("content://com.ume.browser.bookmark/bookmarks"));
           cursor = reader.query(" title != 'Bookmarks' ", getProjection());
           if(hasAccountNameColumn(cursor))
           {
              hasAccountColumnInQuery = true;
           }
           return;
        } catch(Exception e) {
            // On an exception the flags keep whatever value they already had.
            Log.e(logTag, e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public final boolean isValidRow(ContentValues row)
    {
        // Only null or empty rows are rejected; any row with at least one value passes.
        if(row == null || row.size() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isValidCursor(Cursor cursor)      
    {
        // Deletes every row of the cursor from the bookmark provider
        cursor.moveToFirst();
        do {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            // Each delete targets a single row, with its _id value concatenated into the where
            // clause.
            appContext.getContentResolver().delete(Uri.parse("content://com.ume.browser.bookmark/bookmarks"),
                    "_id = " + id, null);
        } while(cursor.moveToNext());

        // Returns false on every path, after the cursor's rows have been deleted.
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "bookmarks";
    }

    @Override
    public final String getDbFileName() 
    {
        return "bookmark.db";
    }

    @Override
    public final String getSelection()
    {
        // Excludes only rows whose title is exactly Bookmarks.
        return " title != 'Bookmarks' ";
    }

    @Override
    public final List getKeyColumns() {
        List<String> keyColumns = new ArrayList<String>();
        
        // title and url are keys on every SDK.
        keyColumns.add("title");
        keyColumns.add("url");
        if(hasAccountColumn && hasAccountColumnInQuery) {
            keyColumns.add("account_name");
        }

        // bookmark is added as a key unless BackupConstants flags a legacy SDK or SDK 16.
        if (!(BackupConstants.isLegacySdk || BackupConstants.isSdk16)) {
            keyColumns.add("bookmark"); 
        }

        return keyColumns;
    }

    @Override
    public final String[] getRestoreColumns()
    {
        int index = 0;
        String[] columns;
        // The array size must equal the nine assignments below, or the last index write throws
        // ArrayIndexOutOfBoundsException.
        columns = new String[9];
        columns[index++] = "url";
        columns[index++] = "visits";
        columns[index++] = "date";
        columns[index++] = "bookmark";
        columns[index++] = "title";
        columns[index++] = "favicon";
        columns[index++] = "thumbnail";
        columns[index++] = "touch_icon";
        columns[index++] = "user_entered";

        return columns;
    }

    @Override
    public final long getDataSize() {
        long len = 0;
        // An empty provider reports size 0 even when the database file exists.
        if(getProviderRowCount() > 0) {
            len  = getDbSize("/data/data/com.ume.browser/databases/browser.db",
                    "/data/data/com.ume.browser/databases/browser2.db");
        }
        return len;
    }

    @Override
    public final int getDbVersion()
    {
        // Build.VERSION.SDK is the API level as a string: 14 or 15 gives 1, and every other level
        // gives 0.
        int version = (Build.VERSION.SDK.equals("15") ||
                       Build.VERSION.SDK.equals("14")) ?
                       1 : 0;
        return version;
    }


    @Override
    public final String[] getProjection()
    {
        // _id must stay in this list because isValidCursor reads it.
        return new String [] {"_id", "title", "url","url_hostname",
                "folder", "parent", "position", "deleted",
                "version", "created", "modified", "dirty","sort"};
    }

}
