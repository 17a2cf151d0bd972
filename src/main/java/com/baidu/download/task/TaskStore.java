/*
 * Reads stored transfer records back into the download layer. loadTasksFromDb turns each taskinfo
 * row of an account into an upload or download task object, chosen by its type column, and hands
 * it to a TaskQueue. querySubFileInfos lists the sub-file rows of one directory task as FileEntry
 * objects. Both reach the database through the TaskDatabase singleton, so the first call in a
 * process needs a non-null context. Both close their cursor in finally and swallow exceptions,
 * keeping whatever was read before the failure.
 */
package com.baidu.download.task;

import android.content.Context;
import android.database.Cursor;

import com.baidu.download.PcsFileDownload;
import com.baidu.download.DownloadTask;
import com.baidu.download.FileEntry;
import com.baidu.download.PcsFileUploader;
import com.baidu.download.FileUploadTask;
import com.baidu.download.PcsLog;

import java.io.IOException;
import java.util.ArrayList;

/**数据库持久化功能，用于提供下载记录的持久化等功能。
 * 查询的任务列如下：
 * 主键，任务类型，任务状态，本地文件的链接路径，远端链接路径，创建时间，文件大小，保存的断点大小，扩展信息的个数，其他信息1~4
 * 说明:任务类型分为上传(0)，单文件下载(1)，文件目录上传(2)，文件目录下载(3)
 **/
public class TaskStore {
    /**LogTags*/
    private static final String TAG = TaskStore.class.getName();
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static TaskStore instance = null;

    /**task columns*/
    private static final String[] TASK_COLUMNS = { "_id",
        "type",
        "state",
        "local_url",
        "remote_url",
        "date",
        "size",
        "offset_size",
        "extra_info_num",
        "data1",
        "data2",
        "data3",
        "data4"
    };
    /**sub file state columns*/
    private static final String[] SUBFILE_STATE_COLUMNS = { "_id" ,
        "state"
    };
    /**sub file columns*/
    private static final String[] SUBFILE_COLUMNS = { "_id" , 
        "remote_url",
        "local_url",
        "is_dir",
        "size",
        "offset_size"
    };

    /**
     * return self single object
     * @see com.baidu.download.task.TaskStore
     */
    public static TaskStore getInstance() {
        if (instance == null) {
            instance = new TaskStore();
        }
        return instance;
    }
    
    /**
     * query the sub file infos from sqlite
     * @param context the app's context
     * @param accountId the app's account
     * @param dirTaskId the directory task id
     * @param offSetFileId the offset of file id
     * @param type the task type
     * @see com.baidu.download.FileEntry
     */
    public static ArrayList querySubFileInfos(Context context, String accountId,
            long dirTaskId, long offSetFileId,int type) {
        // Returned even after a failure, so callers get an empty or partial list, never null.
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        PcsLog.info(TAG, "------------------getSubFileInfoListFromDB-------------------" + accountId);
        try {
            // The _id>? bound lets callers page through sub-files: passing the last id already
            // seen, e.g. 40, returns only rows with ids above 40.
            String whereClause = "account_id=? and task_id=? and _id>?";
            String[] whereArgs = new String[] { accountId,
                Long.toString(dirTaskId), Long.toString(offSetFileId) };
            // Throws IOException when no TaskDatabase exists yet and context is null; the catch
            // then leaves the list empty. query itself returns null if the database is closed,
            // which the null check below handles.
            cursor = TaskDatabase.getInstance(context).query("subfiletaskinfo",
                    SUBFILE_COLUMNS, whereClause, whereArgs);
            if (cursor != null) {
                long fileId;
                String filePath;
                boolean isDir;
                long size;
                long offsetsize;
                FileEntry fileEntry;
                while (cursor.moveToNext()) {
                    fileId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    // directory download tasks (3) use the remote path
                    filePath = cursor.getString(type == 3
                            ? cursor.getColumnIndexOrThrow("remote_url")
                            : cursor.getColumnIndexOrThrow("local_url"));
                    // is_dir is stored as a number, and any positive value counts as a directory.
                    isDir = cursor.getLong(cursor.getColumnIndexOrThrow("is_dir"))>0;
                    size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
                    offsetsize = cursor.getLong(
                            cursor.getColumnIndexOrThrow("offset_size"));
                    // The constructor arguments follow the column order read above: id, chosen
                    // path, directory flag, size, offset size.
                    fileEntry = new FileEntry(fileId, filePath, isDir, size, offsetsize);
                    list.add(fileEntry);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally frees the cursor whether the loop ends normally or on an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        PcsLog.info(TAG, "------------------getFileTaskListFromDb-------------------");
        return list;
    }

    /**
     * query task from sqlite
     * @param accountID  the app's accountId
     * @param context  the app's context
     * @param queue  the task queue
     * @see com.baidu.download.task.TaskQueue
     */
    public static void loadTasksFromDb(String accountID, Context context, TaskQueue queue) {
        PcsLog.debug(TAG, "initTasksFromDB : " + accountID);
        Cursor cursor = null;
        // With a null queue nothing is queried.
        if (queue != null) {
            try {
                String whereClause = "account_id=?";
                String[] whereArgs = new String[] { accountID };
                // Column positions follow TASK_COLUMNS order, and the positional read of the type
                // below depends on that order.
                cursor = TaskDatabase.getInstance(context).query("taskinfo",
                        TASK_COLUMNS, whereClause, whereArgs);
                if (cursor != null) {
                    int taskType;
                    while (cursor.moveToNext()) {
                        // column 1 is "type"
                        taskType = cursor.getInt(1);
                        // Each task constructor reads its fields from the cursor's current row, so
                        // it runs before the next moveToNext. Type values outside 0 to 3 are
                        // skipped.
                        switch (taskType) {
                            case 0:
                                queue.addTask(new FileUploadTask(cursor));
                                break;
                            case 1:
                                queue.addTask(new DownloadTask(cursor));
                                break;
                            case 2:
                                queue.addTask(new PcsFileUploader(cursor));
                                break;
                            case 3:
                                queue.addTask(new PcsFileDownload(cursor));
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the load, but tasks already added to the queue stay there.
                PcsLog.error(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
}
