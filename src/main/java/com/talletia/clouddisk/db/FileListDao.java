/*
 * Caches the cloud file listing as PcsFileEntry records in the file_list table. insertFiles writes
 * a whole batch in one transaction and derives parentpath and fileName from each entry's path.
 * searchFiles matches part of a file name, queryFiles matches one column exactly or returns every
 * row, and both turn each row back into a PcsFileEntry. deleteFile removes a path, and for a
 * directory everything under it; deleteFileByPath removes one exact path. Numeric columns are
 * parsed back with Long.valueOf, and isdir counts as a directory only when its text is "1".
 */
package com.talletia.clouddisk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.download.PcsFileEntry;
import com.talletia.statistics.StatisticsLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileListDao {
    private static FileListDao instance = new FileListDao();
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    private SQLiteDatabase db = this.dbHelper.getWritableDatabase();

    protected FileListDao() {
    }

    public static synchronized FileListDao getInstance() {
        if (instance == null) {
            instance = new FileListDao();
        }
        return instance;
    }

    public final List searchFiles(String fileName) {
        List allMyFileList = new ArrayList();
        // Wrapping the name in % gives a substring match, so "rep" finds "report.doc"; any % or _
        // typed by the caller also acts as a wildcard.
        Cursor cursor = this.db.rawQuery("SELECT * FROM  file_list where fileName LIKE ?", new String[]{"%" + fileName + "%"});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PcsFileEntry fileProperty = new PcsFileEntry();
                // A null or non-numeric fileid, createtime or filesize makes Long.valueOf throw
                // NumberFormatException, which leaves this method.
                fileProperty.fsId = Long.valueOf(cursor.getString(cursor.getColumnIndex("fileid"))).longValue();
                fileProperty.path = cursor.getString(cursor.getColumnIndex("serverpath"));
                // insertFiles stores the Boolean as 1 or 0, and the varchar column keeps it as the
                // text "1" or "0", which is why this compares with "1".
                fileProperty.isDirectory = cursor.getString(cursor.getColumnIndex("isdir")).equals("1");
                fileProperty.ctime = Long.valueOf(cursor.getString(cursor.getColumnIndex("createtime"))).longValue();
                fileProperty.size = Long.valueOf(cursor.getString(cursor.getColumnIndex("filesize"))).longValue();
                // parentpath and fileName are stored but not copied back into the entry.
                fileProperty.blockList = cursor.getString(cursor.getColumnIndex("fileBlock"));
                allMyFileList.add(fileProperty);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return allMyFileList;
    }

    /**
     * A null key returns every row; otherwise key is placed in the SQL text as a column name and
     * only value is bound, e.g. ("parentpath", "/apps/a") lists the entries whose parent is
     * /apps/a.
     */
    public final List queryFiles(String key, String value) {
        List allMyFileList = new ArrayList();
        Cursor cursor;
        if (key == null) {
            cursor = this.db.rawQuery("SELECT * FROM  file_list", null);
        } else {
            cursor = this.db.rawQuery("SELECT * FROM  file_list where " + key + "=?", new String[]{value});
        }
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PcsFileEntry fileProperty = new PcsFileEntry();
                fileProperty.fsId = Long.valueOf(cursor.getString(cursor.getColumnIndex("fileid"))).longValue();
                fileProperty.path = cursor.getString(cursor.getColumnIndex("serverpath"));
                fileProperty.isDirectory = cursor.getString(cursor.getColumnIndex("isdir")).equals("1");
                fileProperty.ctime = Long.valueOf(cursor.getString(cursor.getColumnIndex("createtime"))).longValue();
                fileProperty.size = Long.valueOf(cursor.getString(cursor.getColumnIndex("filesize"))).longValue();
                fileProperty.blockList = cursor.getString(cursor.getColumnIndex("fileBlock"));
                allMyFileList.add(fileProperty);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return allMyFileList;
    }

    public final void deleteFile(PcsFileEntry myFile) {
        boolean isDir = myFile.isDirectory;
        this.db.execSQL("delete from file_list where serverpath=?", new Object[]{myFile.path});

        String sql;
        if(isDir){
            // also remove every entry below the deleted directory
            sql = "delete from file_list where instr(serverpath, ?) = 1";
            // instr(...) = 1 means serverpath starts with the prefix, and the trailing slash keeps
            // "/a/b" from also removing "/a/bc" while still removing "/a/b/c.txt".
            this.db.execSQL(sql, new Object[]{myFile.path + "/"});
        }
    }

    /**
     * Rows are added without any duplicate check, so inserting a path that is already cached gives
     * a second row for it.
     */
    public final void insertFiles(List fileList) {

        SQLiteDatabase db = this.db;
        db.beginTransaction();
        try {
            Iterator<PcsFileEntry> it = fileList.iterator();
            while (it.hasNext()) {
                ContentValues values = new ContentValues();
                PcsFileEntry file = it.next();

                values.put("fileid", Long.valueOf(file.fsId));
                values.put("serverpath", file.path);
                values.put("isdir", Boolean.valueOf(file.isDirectory));
                values.put("createtime", Long.valueOf(file.ctime));
                values.put("filesize", Long.valueOf(file.size));
                // For "/apps/a/b.txt" this stores parentpath "/apps/a" and fileName "b.txt"; a
                // path with no slash makes substring throw, which the catch below logs, and the
                // whole batch is dropped.
                values.put("parentpath", file.path.substring(0, file.path.lastIndexOf('/')));
                values.put("fileName", file.path.substring(file.path.lastIndexOf('/') + 1));
                values.put("fileBlock", file.blockList);
                db.insert("file_list", "_id", values);
            }
            // Skipped when any insert throws, so endTransaction then rolls back every row of the
            // batch rather than keeping part of it.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            StatisticsLogger.debug("ZteFileListDBhelper", "insert files exception");
        } finally {
            db.endTransaction();
        }
    }

    public final void deleteFileByPath(String filePath) {

        // Matches only the exact path; unlike deleteFile, no entries under a directory are
        // removed.
        this.db.execSQL("delete from file_list where serverpath=?", new Object[]{filePath});
    }
}
