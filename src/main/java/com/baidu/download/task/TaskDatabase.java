package com.baidu.download.task;

import android.content.Context;

import java.io.IOException;

/**
 * Data base connector
 */
public final class TaskDatabase extends AbstractSqliteHandler {
    /**self single object*/
    private static TaskDatabase instance = null;

    /**
     * @param context  the app's context
     */
    private TaskDatabase(Context context) {
        // Only the helper is set here; the database is opened in getInstance.
        helper = new TaskDbHelper(context);
    }

    /**
     * return self single object
     * @param context  the app's context
     * @see com.baidu.download.task.TaskDatabase
     */
    public static synchronized TaskDatabase getInstance(Context context)
            throws IOException {
        // Synchronized, so only one instance and one open connection exist at a time; a null
        // context throws only on first creation.
        if (instance == null) {
            if (context != null) {
                instance = new TaskDatabase(context);
                instance.getDatabase();
            } else {
                throw new IOException("context is null");
            }
        }
        return instance;
    }

    /**
     * close database
     */
    public final void release() {
        super.closeDatabase();
        // Clearing the singleton makes the next getInstance build and open a new connection.
        TaskDatabase.instance = null;
    }
}
