package com.baidu.download.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.download.PcsLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * the Helper of database
 * @see com.baidu.download.task.AbstractSqliteHandler
 */
public abstract class AbstractSqliteHandler {

    /**DB base*/
    protected SQLiteDatabase database = null;
    /**self helper*/
    protected SQLiteOpenHelper helper = null;
    /**single-thread executor*/
    protected Executor writeExecutor = null;
    /**cached thread pool executor*/
    protected Executor readExecutor = null;;

    /**
     * Creates both executors; database and helper are left for subclasses to set.
     */
    AbstractSqliteHandler(){
        ThreadFactory factory = Executors.defaultThreadFactory();
        writeExecutor = Executors.newSingleThreadExecutor(factory);
        readExecutor = Executors.newCachedThreadPool(factory);
    }

    /**
     * update self data
     * @param table the table's name
     * @param values the updating values
     * @param whereClause the updating condition column
     * @param whereArgs the updating value
     * @return the number of updated rows, or -1
     */
    public final int update(String table, ContentValues values,
            String whereClause, String[] whereArgs) {
        // A closed but non-null database is not logged and falls through to -1; only disk IO
        // errors are caught, other SQLite errors propagate.
        if (database != null) {
            if (database.isOpen()) {
                try {
                    return database.update(table, values, whereClause,
                            whereArgs);
                } catch (SQLiteDiskIOException e) {
                    PcsLog.verbose("SQLiteDBHandler", e.toString());
                    e.printStackTrace();
                }
            }
        } else {
            PcsLog.error("SQLiteDBHandler", "mDBnull,Database is not opened");
        }
        return -1;
    }

    /**
     * update two tables datas
     * @param table the table's name
     * @param values the updating values
     * @param whereClause the updating condition column
     * @param whereArgs the updating value
     * @param table2 the table's name
     * @param values2 the updating values
     * @param whereClause2 the updating condition column
     * @param whereArgs2 the updating value
     * @return the number of updated rows in the first table, or -1
     */
    public final int updateInTransaction(String table, ContentValues values,
            String whereClause, String[] whereArgs, String table2,
            ContentValues values2, String whereClause2, String[] whereArgs2) {
        // Both updates commit together or not at all; any exception rolls back and returns -1 even
        // if the first update already ran.
        int index = -1;
        if (database != null) {
            if (database.isOpen()) {
                try {
                    database.beginTransaction();
                    index = database.update(table, values,
                            whereClause, whereArgs);
                    database.update(table2, values2,
                            whereClause2, whereArgs2);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    index = -1;
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        } else {
            PcsLog.error("SQLiteDBHandler", "mDBnull,Database is not opened");
        }
        return index;
    }

    /**
     * delete the data from self
     * @param table the table's name
     * @param whereClause the delete condition column
     * @param whereArgs the delete condition value
     * @return the number of deleted rows
     */
    public final int delete(String table, String whereClause, String[] whereArgs) {
        // Returns 0 both when nothing matched and when the database is unavailable, so callers
        // cannot tell these apart.
        if (database != null) {
            if (database.isOpen()) {
                return database.delete(table, whereClause, whereArgs);
            }
        } else {
            PcsLog.error("SQLiteDBHandler", "Database is not opened");
        }
        return 0;
    }

    /**
     * insert the data into self
     * @param table the table's name
     * @param values the insert values
     * @return the row id of the inserted row, or -1
     */
    public final long insert(String table, ContentValues values) {
        long index = -1;
        if (database != null) {
            if (database.isOpen()) {
                index = database.insert(table, null, values);
            }
        } else {
            PcsLog.error("SQLiteDBHandler", "Database is not opened");
        }
        return index;
    }

    /**
     * query self data
     * @param table the table's name
     * @param columns the query columns
     * @param whereClause the query condition column
     * @param whereArgs the query condition value
     * @return success cursor,or null
     */
    public final Cursor query(String table, String[] columns,
            String whereClause, String[] whereArgs) {
        // The caller owns the returned cursor and must close it.
        if (database != null) {
            if (database.isOpen()) {
                return database.query(table, columns, whereClause, whereArgs,
                        null, null, null);
            }
        } else {
            PcsLog.error("SQLiteDBHandler", "Database is not opened");
        }
        return null;
    }

    /**
     *  get self database
     *  @return the writeable Database or null
     */
    final SQLiteDatabase getDatabase() {
        // Opens lazily once; a failed open leaves database null, so every operation returns its
        // fallback value until a later call succeeds.
        if (database == null) {
            if (helper != null) {// if helper is not null ,to get
                try {
                    database = helper.getWritableDatabase();
                } catch (SQLiteException e) {
                    PcsLog.error("SQLiteDBHandler", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return database;
    }

    /**
     * insert some values to self
     * @param tableName the dabase table's name
     * @param values the ContentValue List
     * @return the row ids, -1 where not inserted, or null if values is empty
     */
    public final long[] bulkInsert(String tableName, List values) {
        // Every element must be a ContentValues or the cast throws and rolls back the batch.
        long result[] = null;
        // inserting data
        if (null != values && values.size() > 0) {
            int insertedValueSize = values.size();
            result = new long[insertedValueSize];
            // Pre-filled with -1 so rows in a rolled-back or skipped batch report as not inserted.
            for (int i = 0; i < result.length; i++) {
                result[i] = -1;
            }
            if (database != null) {
                if (database.isOpen()) {
                    try {
                        database.beginTransaction();
                        for (int i = 0; i < insertedValueSize; i++) {
                            result[i] = database.insert(tableName, null,
                                    (ContentValues) values.get(i));
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        // The rollback undoes every insert of the batch, so no slot keeps a row id.
                        Arrays.fill(result, -1);
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            } else {
                PcsLog.error("SQLiteDBHandler", "Database is not opened");
            }
        } else {
            PcsLog.error("SQLiteDBHandler", "values is null");
        }
        return result;
    }

    /**
     * close database
     */
    final void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
            // Nulled so the next getDatabase call reopens through the helper.
            database = null;
        }
    }
}
