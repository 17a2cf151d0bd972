package com.talletia.clouddisk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.clouddisk.data.CloudConfig;

/**
 * The instance is built eagerly at class load, so getInstance's null check normally never fires.
 */
public final class AccountDao {
    private static AccountDao instance = new AccountDao();
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    /**
     * Opens the writable database while the DAO is built; every later call reuses this handle.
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
     * Only fields that are non-null are written, and apiHost goes into the userId column; the
     * other config fields map to userName, emailName, zteToken and accessToken.
     */
    public final long insertAccount(CloudConfig account) {
        ContentValues values = new ContentValues();
        values.put("userId", account.apiHost);
        if (account.uploadUrl != null) {
            values.put("userName", account.uploadUrl);
        }
        if (account.downloadUrl != null) {
            values.put("emailName", account.downloadUrl);
        }
        if (account.appKey != null) {
            values.put("zteToken", account.appKey);
        }
        if (account.secret != null) {
            values.put("accessToken", account.secret);
        }
        // Returns the new row id, or -1 if the insert fails.
        return this.db.insert("zte_account_tab", "_id", values);
    }

    /**
     * Matches rows by apiHost; null optional fields keep their stored values instead of being
     * cleared.
     */
    public final int updateAccount(CloudConfig account) {
        ContentValues values = new ContentValues();
        values.put("userId", account.apiHost);
        if (account.uploadUrl != null) {
            values.put("userName", account.uploadUrl);
        }
        if (account.downloadUrl != null) {
            values.put("emailName", account.downloadUrl);
        }
        if (account.appKey != null) {
            values.put("zteToken", account.appKey);
        }
        if (account.secret != null) {
            values.put("accessToken", account.secret);
        }
        // Returns the number of rows changed; 0 means no row has that apiHost yet.
        return this.db.update("zte_account_tab", values, "userId =?", new String[]{account.apiHost});
    }

    /**
     * Returns an empty config if the table is empty or its first row has a null userId.
     */
    public final CloudConfig queryAccount() {

        CloudConfig config = new CloudConfig();
        Cursor cursor;

        cursor = this.db.rawQuery("SELECT * FROM  zte_account_tab", null);
        cursor.moveToFirst();
        // only the first row is read
        while (true) {
            if (cursor.isAfterLast()) {
                break;
            } else if (cursor.getString(1) != null) {
                config.apiHost = cursor.getString(cursor.getColumnIndex("userId"));
                config.uploadUrl = cursor.getString(cursor.getColumnIndex("userName"));
                config.downloadUrl = cursor.getString(cursor.getColumnIndex("emailName"));
                config.appKey = cursor.getString(cursor.getColumnIndex("zteToken"));
                config.secret = cursor.getString(cursor.getColumnIndex("accessToken"));
            }
            break;
        }
        cursor.close();

        return config;
    }
}
