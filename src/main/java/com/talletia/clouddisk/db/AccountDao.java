/*
 * Keeps the signed-in account in the zte_account_tab table of the shared database and reads it
 * back as a CloudConfig. The eager singleton is built when the class loads, and its constructor
 * fetches the DatabaseHelper singleton and a writable database handle that every method reuses.
 * insertAccount adds a row, updateAccount rewrites the rows that share the account's userId, and
 * queryAccount copies the first row into a new CloudConfig.
 */
package com.talletia.clouddisk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.clouddisk.data.CloudConfig;

public final class AccountDao {
    /**
     * Created at class load, so the first use of AccountDao also opens the database file.
     */
    private static AccountDao instance = new AccountDao();
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    /**
     * Taken once per AccountDao instance; later calls never ask the helper for a new handle.
     */
    private SQLiteDatabase db = this.dbHelper.getWritableDatabase();

    protected AccountDao() {
    }

    public static synchronized AccountDao getInstance() {
        if (instance == null) {
            instance = new AccountDao();
        }
        return instance;
    }

    /**
     * userId is always written, the other fields only when non-null; each field goes into the column
     * of its name.
     */
    public final long insertAccount(CloudConfig account) {
        ContentValues values = new ContentValues();
        values.put("userId", account.userId);
        if (account.userName != null) {
            values.put("userName", account.userName);
        }
        if (account.emailName != null) {
            values.put("emailName", account.emailName);
        }
        if (account.zteToken != null) {
            values.put("zteToken", account.zteToken);
        }
        if (account.accessToken != null) {
            values.put("accessToken", account.accessToken);
        }
        // Because userId is always put, the values are never empty and the "_id" null-column hint
        // is not needed; the result is the new row id, or -1 if SQLite rejects the insert.
        return this.db.insert("zte_account_tab", "_id", values);
    }

    /**
     * Matches rows by userId; null optional fields keep their stored values instead of being
     * cleared.
     */
    public final int updateAccount(CloudConfig account) {
        ContentValues values = new ContentValues();
        values.put("userId", account.userId);
        if (account.userName != null) {
            values.put("userName", account.userName);
        }
        if (account.emailName != null) {
            values.put("emailName", account.emailName);
        }
        if (account.zteToken != null) {
            values.put("zteToken", account.zteToken);
        }
        if (account.accessToken != null) {
            values.put("accessToken", account.accessToken);
        }
        // Returns the number of rows changed; 0 means no row has that userId yet.
        return this.db.update("zte_account_tab", values, "userId =?", new String[]{account.userId});
    }

    /**
     * With an empty table, or a first row whose userId is null, the returned CloudConfig keeps
     * whatever defaults its constructor sets.
     */
    public final CloudConfig queryAccount() {

        CloudConfig config = new CloudConfig();
        Cursor cursor;

        cursor = this.db.rawQuery("SELECT * FROM  zte_account_tab", null);
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop below exits at
        // once.
        cursor.moveToFirst();
        // only the first row is read
        while (true) {
            if (cursor.isAfterLast()) {
                break;
            } else if (cursor.getString(1) != null) {
                // Column index 1 in the check above is userId in the table schema, so a first row
                // without a userId is skipped.
                config.userId = cursor.getString(cursor.getColumnIndex("userId"));
                config.userName = cursor.getString(cursor.getColumnIndex("userName"));
                config.emailName = cursor.getString(cursor.getColumnIndex("emailName"));
                config.zteToken = cursor.getString(cursor.getColumnIndex("zteToken"));
                config.accessToken = cursor.getString(cursor.getColumnIndex("accessToken"));
            }
            break;
        }
        cursor.close();

        return config;
    }
}
