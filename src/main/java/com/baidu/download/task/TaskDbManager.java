/*
 * Wraps the taskinfo and subfiletaskinfo tables in static helpers over
 * TaskDatabase.getInstance(context). Each helper builds ContentValues from a TransferTask or from
 * plain values and issues one insert, bulkInsert, update, delete or updateInTransaction call. An
 * IOException is printed, and the helper returns -1 (or leaves ids at -1) instead of throwing. The
 * insert helpers write generated ids and a timestamp tag back into the TransferTask objects.
 * fillTaskFromCursor does the reverse, loading a task from a query row and normalising the stored
 * state.
 */
package com.baidu.download.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.baidu.download.FileEntry;
import com.baidu.download.FileUtils;
import com.baidu.download.PcsSession;
import com.baidu.download.TransferTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TaskDbManager {

    /**
     * 会删除数据库对应的task信息，以及其子文件任务，始终返回-1
     */
    public static int deleteTask(Context context, long _id) {
        // The taskinfo delete fires the trigger that clears taskresponse. subfiletaskinfo rows,
        // matched by task_id rather than _id, need the second call. If the first delete throws,
        // the second never runs.
        try {
            TaskDatabase.getInstance(context).delete("taskinfo", BaseColumns._ID + "=?",
                    new String[] { String.valueOf(_id) });
            TaskDatabase.getInstance(context).delete("subfiletaskinfo", "task_id=?",
                    new String[] { String.valueOf(_id) });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 更新某个taskid下对应的任务状态
     */
    public static int updateTaskState(Context context, long _id,int state,int extra_info_num) {
        ContentValues dataMap = new ContentValues();
        dataMap.put("state", state);
        dataMap.put("extra_info_num",extra_info_num);
        // Stays -1 when update throws, so callers cannot tell an IOException from a failed update
        // by value alone.
        int lastUpdateResult = -1;
        try {
            lastUpdateResult = TaskDatabase.getInstance(context).update("taskinfo", dataMap, BaseColumns._ID + "=?",
                    new String[] { String.valueOf(_id) });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lastUpdateResult;
    }

    /**
     * 更新某个taskid下下载的offset
     */
    public static int updateOffsetSize(Context context, long _id, long offset_size) {
        int result = -1;
        ContentValues dataMap = new ContentValues();
        dataMap.put("offset_size", offset_size);
        try {
            result=TaskDatabase.getInstance(context).update("taskinfo", dataMap, BaseColumns._ID + "=?",
                    new String[] { String.valueOf(_id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Writes offset_size and data2 of one taskinfo row in a single update, returning the update
     * result or -1 on IOException.
     */
    public static int updateOffsetAndData2(Context context, long _id, long offset_size,String data2){
        int result = -1;
        ContentValues dataMap = new ContentValues();
        dataMap.put("offset_size", offset_size);
        dataMap.put("data2",data2);
        try {
            result=TaskDatabase.getInstance(context).update("taskinfo", dataMap, BaseColumns._ID + "=?",
                    new String[] { String.valueOf(_id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets one taskinfo column, named by column_name, to the string value for the row with this
     * id. Returns rows changed, or -1 on IOException.
     */
    public  static int updateTaskColumn(Context context, long _id, String value, String column_name) {
        int result = -1;
        ContentValues dataMap = new ContentValues();
        dataMap.put(column_name, value);
        try {
            result=TaskDatabase.getInstance(context).update("taskinfo", dataMap, BaseColumns._ID + "=?",
                    new String[] { String.valueOf(_id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Row selection comes entirely from the caller's where and where_args, so one call can set the
     * column on many rows, e.g. where "state=?" with {"105"}.
     */
    public static int updateTaskColumnWhere(Context context, String value, String column_name,String where,String where_args[]) {
        int result = -1;
        ContentValues dataMap = new ContentValues();
        dataMap.put(column_name, value);
        try {
            result=TaskDatabase.getInstance(context).update("taskinfo", dataMap, where,
                    where_args);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes both offset updates to a single updateInTransaction call. The task row is matched by
     * taskid, but the subfile row is matched by its own _id (subfileid), not by task_id.
     */
    public static long updateTaskAndSubfileOffset(Context context, long taskid, long taskoffset, long subfileid, long offset){
        long result = -1;
        ContentValues taskinfo = new ContentValues();
        taskinfo.put("offset_size", taskoffset);

        ContentValues subfiletaskinfo = new ContentValues();
        subfiletaskinfo.put("offset_size", offset);
        try {
            result = TaskDatabase.getInstance(context).updateInTransaction("taskinfo", taskinfo, BaseColumns._ID + "=?",
                    new String[]{String.valueOf(taskid)}, "subfiletaskinfo", subfiletaskinfo, BaseColumns._ID + "=?",
                    new String[]{String.valueOf(subfileid)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as updateTaskAndSubfileOffset, except the taskinfo side also stores data2.
     */
    public static long updateTaskAndSubfileOffsetData(Context context, long taskid, long taskoffset, String data2, long subfileid, long offset) {
        long result = -1;
        ContentValues taskinfo = new ContentValues();
        taskinfo.put("offset_size", taskoffset);
        taskinfo.put("data2", data2);

        ContentValues subfiletaskinfo = new ContentValues();
        subfiletaskinfo.put("offset_size", offset);
        try {
            result = TaskDatabase.getInstance(context).updateInTransaction("taskinfo", taskinfo, BaseColumns._ID + "=?",
                    new String[]{String.valueOf(taskid)}, "subfiletaskinfo", subfiletaskinfo, BaseColumns._ID + "=?",
                    new String[]{String.valueOf(subfileid)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新创建一个task
     */
    public static long insertTask(Context context, TransferTask task) {
        // This one timestamp fills the date column and, as a string, the task tag, so the tag
        // equals the stored date.
        long tempDate = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // Fills account_id with the session user name.
        values.put("account_id", PcsSession.getInstance().getUserName());
        values.put("type", task.getType());
        // A new row starts in state 100 with size and offset 0; fillTaskFromCursor later maps 100
        // to 105.
        values.put("state", 100);
        values.put("local_url", task.getUrlString());
        values.put("remote_url", task.getPath());
        values.put("size", 0);
        values.put("date", tempDate);
        values.put("offset_size", 0);
        values.put("extra_info_num", task.getPriority());
        values.put("data1", task.getData1());
        values.put("data2", task.getData2());
        values.put("data3", task.getData3());
        values.put("data4", task.getData4());
        long task_id = -1;
        try {
            task_id = TaskDatabase.getInstance(context).insert("taskinfo", values);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The id is set even when the insert threw, in which case the task carries -1.
        task.setTaskId(task_id);
        task.setTag(String.valueOf(tempDate));
        return  task_id;
    }

    public static void insertSubfileTasks(Context context, TransferTask task, List<FileEntry> list){
        // A null task or list writes nothing and sets no ids.
        if(task == null || list == null){
            return;
        }
        try {
            long strtime = System.currentTimeMillis();
            String accountid = PcsSession.getInstance().getUserName();
            long task_id = task.getTaskId();
            int type = task.getType();
            List<ContentValues> values = new ArrayList<ContentValues>();
            for(FileEntry entry : list){
                if (entry == null) {
                    continue;
                }
                ContentValues value = new ContentValues();
                value.put("account_id", accountid);
                value.put("task_id", task_id);
                value.put("type", type);
                value.put("state", 100);
                value.put("local_url", entry.path);
                // Both URL columns get the entry path.
                value.put("remote_url", entry.path);
                value.put("is_dir", entry.isDirectory?1:0);

                value.put("size", entry.size);
                value.put("date", strtime);
                // The starting offset is whatever the entry already reports as uploaded.
                value.put("offset_size", entry.uploaded);
                value.put("extra_info_num", task.getPriority());
                value.put("data1", task.getData1());
                value.put("data2", task.getData2());
                // For types 2 and 0, data3 holds the task's extra value instead of its data3.
                if(type == 2 || type == 0){
                    value.put("data3", task.getExtra());
                }else {
                    value.put("data3", task.getData3());
                }
                value.put("data4", task.getData4());
                values.add(value);
            }

            long[] result =TaskDatabase.getInstance(context).bulkInsert("subfiletaskinfo", values);
            // result has one id per non-null entry, so j counts the non-null entries only.
            for (int i = 0, j = 0; j < result.length && i < list.size(); i++) {
                // Example: list [a, null, b] builds two rows; with result {7, 8}, a.id becomes 7,
                // the null is skipped, and b.id becomes 8.
                FileEntry entry = list.get(i);
                if (entry == null) {
                    continue;
                }
                entry.id = result[j++];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertTasks(Context context, List<TransferTask> tasks) {
        // A null or empty list returns without touching the database.
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        List<ContentValues> values = new ArrayList<ContentValues>();
        // The whole batch shares one timestamp, so every task gets the same date and tag.
        long tempDate = System.currentTimeMillis();
        
        // VALUES
        for (TransferTask task :tasks) {
        	
        	if (task == null) {
        		continue;
        	}

            ContentValues value = new ContentValues();
            value.put("account_id", PcsSession.getInstance().getUserName());
            value.put("type",  task.getType());
            value.put("state", 100);
            value.put("local_url", task.getUrlString());
            value.put("remote_url", task.getPath());
            value.put("size", 0);

            value.put("date", tempDate);
            value.put("offset_size", 0);
            value.put("extra_info_num", task.getPriority());
            value.put("data1", task.getData1());
            value.put("data2", task.getData2());
            value.put("data3", task.getData3());
            value.put("data4", task.getData4());
            values.add(value);
        }
        
        // DO INSERT
        try {
        	long[] result =TaskDatabase.getInstance(context).bulkInsert("taskinfo", values);
        	
        	// VALIFY AND UPDATE THE TASK ID
        	int i=0;
        	for (TransferTask task : tasks) {
				
        		// Null tasks were left out of values, so i advances only on non-null tasks. For
        		// example, tasks [A, null, B] with result {5, 6} give A id 5 and B id 6.
        		if (i < result.length && task != null) {
        			task.setTaskId(result[i]);
        			task.setTag(String.valueOf(tempDate));
        			i++;
        		}
			}
        	
		} catch (IOException e) {
			e.printStackTrace();
		}

        // CLEAR VALUE
        values.clear();
    }

    public static void fillTaskFromCursor(final TransferTask task, final Cursor cursor) {
        // Logs and returns without changing the task when the task or cursor is unusable.
        if (task == null || cursor == null || cursor.isClosed()) {
            Log.w("TaskDBManager", "task or cursor is not available. task=" + task + ",cursor=" + cursor);
            return;
        }
        // Fills all fields under the task's monitor, so code that also locks the task sees either
        // the old values or the fully loaded row.
        synchronized(task)
        {
        	// The cursor must be positioned on a row whose columns are ordered: id, type, state,
        	// local url, path, tag, size, offset, priority, data1 to data4.
        	task.setTaskId(cursor.getLong(0));

            task.setType(cursor.getInt(1));

            // 将数据库中保存的状态归并后再设置给task
            int state = cursor.getInt(2);
            // Collapses stored states: 101, 107, 100 and 112 become 105, while 103, 106, 109, 104
            // and -1 become 106. Any other value, e.g. 102, is kept as is.
            if (state == 101 || state == 107 || state == 100 || state == 112) {
                state = 105;
            } else if (state == 103 || state == 106 || state == 109 || state == 104 || state == -1) {
                state = 106;
            }
            task.setState(state);

            task.setPath(cursor.getString(4));
            task.setSize(cursor.getLong(6));
        	task.setOffset(cursor.getLong(7));
            // Column 5 becomes the tag, matching insertTask, which uses the date value as the tag.
            task.setTag(cursor.getString(5));
            String url = cursor.getString(3);
            task.setUrl(url);
            // A null URL leaves the task's file name unchanged.
            if (url != null) {
                task.setFileName(FileUtils.getFileName(url));
            }
            task.setPriority(cursor.getInt(8));
            task.setData1(cursor.getString(9));
            task.setData2(cursor.getString(10));
            task.setData3(cursor.getString(11));
            task.setData4(cursor.getString(12));
        }
    }

    /**
     * Sets the size column of the taskinfo row with this id; returns the update result or -1 on
     * IOException.
     */
    public static int updateSize(Context context, long task_id, long size) {
        int result = -1;
        ContentValues dataMap = new ContentValues();
        dataMap.put("size", size);
        try {
            result= TaskDatabase.getInstance(context).update("taskinfo", dataMap, BaseColumns._ID + "=?",
                    new String[] { String.valueOf(task_id) });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  result;
    }
    /**
     * 更新指定列并清空data2
     */
    public static int clearDataAndUpdateColumn(Context context, long _id, String value, String column_name) {
        int result = -1;
        ContentValues dataMap = new ContentValues();
        dataMap.put(column_name, value);
        // data2 is put after the named column, so when column_name is "data2" it overwrites value
        // and data2 ends up as an empty string.
        dataMap.put("data2","");
        try {
            result=TaskDatabase.getInstance(context).update("taskinfo", dataMap, BaseColumns._ID + "=?",
                    new String[] { String.valueOf(_id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }
}
