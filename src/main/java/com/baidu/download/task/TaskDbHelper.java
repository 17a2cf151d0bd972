/*
 * Creates and migrates the SQLite database "xclouddisk.db" that holds transfer accounts, tasks,
 * task responses and per-file subtasks. SQLiteOpenHelper calls onCreate for a new database and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. onUpgrade hands the range to
 * upgradeVersions, which applies each intermediate version's change in order. Both paths must end
 * with the same schema, since onCreate already builds the version-4 tables.
 */
package com.baidu.download.task;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.download.PcsLog;

public final class TaskDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new numbers; it also
     * needs a matching case in upgradeVersions and the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "xclouddisk.db";

    public TaskDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds an ADD COLUMN statement, e.g. ("taskinfo", "data1", "TEXT") gives "alter table
     * taskinfo add [data1] TEXT"; the brackets quote the column name in SQLite.
     */
    private static String alterTableSql(String tableName, String column, String dataType) {
        return new StringBuilder().append("alter table ")
                .append(tableName).append(" add [").append(column).append("] ")
                .append(dataType).toString();
    }

    /**
     * Applies one version step at a time, starting after oldVersion. For example, going from 2 to
     * 4 runs case 3, which adds five taskinfo columns, and then case 4, which creates
     * subfiletaskinfo.
     */
    private void upgradeVersions(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int ver = oldVersion + 1; ver <= newVersion; ++ver) {
            switch (ver) {
                case 2:
                    PcsLog.info("TaskDB", "upgradeToVerTwo");
                    break;
                case 3:
                    PcsLog.info("TaskDB", "upgradeToVerThree");
                    // If one ALTER throws, it is logged and the remaining ALTERs of this step are
                    // skipped, but the loop still goes on to the next version.
                    try {
                        db.execSQL(alterTableSql("taskinfo", "extra_info_num", "INTEGER"));
                        db.execSQL(alterTableSql("taskinfo", "data1", "TEXT"));
                        db.execSQL(alterTableSql("taskinfo", "data2", "TEXT"));
                        db.execSQL(alterTableSql("taskinfo", "data3", "TEXT"));
                        db.execSQL(alterTableSql("taskinfo", "data4", "TEXT"));
                    } catch (Exception e) {
                        PcsLog.info("TaskDB", "onUpgrade.newVersion.3:" + e.toString());
                    }
                    break;
                case 4:
                    PcsLog.info("TaskDB", "upgradeToVerFour");
                    try {
                        db.execSQL("CREATE TABLE subfiletaskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "account_id INTEGER,task_id INTEGER,type INTEGER,state INTEGER,"
                                        + "local_url TEXT,remote_url TEXT,is_dir INTEGER,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,"
                                        + "data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT );"

                        );
                    } catch (Exception e) {
                        PcsLog.info("TaskDB", "onUpgrade.newVersion.4:" + e.toString());
                    }
                    break;
                // A version with no case of its own runs the full onCreate script against the
                // existing database.
                default:
                    onCreate(db);
                    break;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        PcsLog.info("TaskDB", "onCreate " + db.getVersion());

        // All statements share one try block, so the first failing statement stops the rest and is
        // only logged.
        try {
            db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "account TEXT);"
            );
            db.execSQL("CREATE TABLE taskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "account_id INTEGER,type INTEGER,state INTEGER,"
                            + "local_url TEXT,remote_url TEXT,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,"
                            + "data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT );"
            );
            db.execSQL("CREATE TABLE taskresponse (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "task_id INTEGER,response TEXT );"
            );

            // Removing a taskinfo row also removes its taskresponse rows, and removing an account
            // removes its taskinfo rows.
            db.execSQL("CREATE TRIGGER response_clean_on_task_delete"
                            + " AFTER DELETE ON taskinfo"
                            + " BEGIN"
                            + "   DELETE FROM taskresponse"
                            + "   WHERE"
                            + "   task_id = old._id;"
                            + " END;"
            );
            db.execSQL("CREATE TRIGGER task_delete_on_account_delete"
                            + " AFTER DELETE ON account"
                            + " BEGIN"
                            + "   DELETE FROM taskinfo"
                            + "   WHERE"
                            + "   account_id = old._id;"
                            + " END;"
            );

            // No trigger covers subfiletaskinfo, so its rows must be deleted explicitly when their
            // task goes away.
            db.execSQL("CREATE TABLE subfiletaskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "account_id INTEGER,task_id INTEGER,type INTEGER,state INTEGER,"
                            + "local_url TEXT,remote_url TEXT,is_dir INTEGER,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,"
                            + "data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT );"
            );

        } catch (SQLException e) {
            PcsLog.error("TaskDB", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PcsLog.info("TaskDB", "upgrading database from version " + oldVersion + " to " + newVersion);
        upgradeVersions(db, oldVersion, newVersion);
    }

}
