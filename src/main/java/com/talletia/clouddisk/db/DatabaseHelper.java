/*
 * Opens the app's SQLite file ZCloudDisk.db at schema version 4 through a lazily built singleton
 * tied to the application object. onCreate builds the account table and the file-list table, and
 * onUpgrade drops them, plus an older picture table, and rebuilds them, so any version change
 * discards all cached rows. The static clear methods and close work on that singleton, and close
 * nulls it so the next getInstance builds a fresh helper.
 */
package com.talletia.clouddisk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ZCloudDisk.db";
    private static final int DATABASE_VERSION = 4;
    private static DatabaseHelper instance = null;
    private static Object lock = new Object();

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(ZteCloudDiskApplication.getInstance(), DATABASE_NAME);
        }
        return instance;
    }

    public static void clearFileList() {
        // Uses the static instance directly, so getInstance must have run first; otherwise this
        // throws a NullPointerException.
        instance.getWritableDatabase().delete("file_list", null, null);
    }

    public static void clearAccountTable() {
        instance.getWritableDatabase().delete("zte_account_tab", null, null);
    }

    @Override
    public final void close() {
        synchronized (lock) {
            if (instance != null) {
                // closes the underlying database; calling this override again would recurse
                super.close();
                // After this, getInstance creates a new helper and a new connection instead of
                // returning the closed one.
                instance = null;
            }
            instance = null;
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS zte_account_tab");
        // Every column except _id is varchar, so ids, sizes, times and flags are stored and read
        // back as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS zte_account_tab(_id integer primary key autoincrement,userId varchar,userName varchar,emailName varchar,zteToken varchar,accessToken varchar)");
        db.execSQL("DROP TABLE IF EXISTS file_list");
        db.execSQL("CREATE TABLE IF NOT EXISTS file_list(_id integer primary key autoincrement,fileid varchar,serverpath varchar,isdir varchar,createtime varchar,filesize varchar,parentpath varchar,fileBlock varchar,fileName varchar)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any old and new version pair, so upgrading keeps no account or file data.
        db.execSQL("DROP TABLE IF EXISTS picture");
        db.execSQL("DROP TABLE IF EXISTS file_list");
        db.execSQL("DROP TABLE IF EXISTS zte_account_tab");
        onCreate(db);
    }
}
