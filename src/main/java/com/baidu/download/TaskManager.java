/*
 * Static front end of the transfer queue. initialize builds one ThreadPoolTaskManager, stores the
 * session values in PcsSession and reloads the user's saved tasks from the database; after that,
 * the static start, pause, remove and list calls forward to that shared processor. Each of those
 * calls only logs, returning -1 or null where it has a result, while the processor is null, that
 * is before initialize or after destroy. destroy stops the processor, blocks task database writes,
 * clears the session and releases the database.
 */
package com.baidu.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.baidu.download.task.TaskDatabase;
import com.baidu.download.task.TaskDbManager;
import com.baidu.download.task.TaskQueue;
import com.baidu.download.task.TaskStore;

import java.io.IOException;
import java.util.List;

public class TaskManager
{
	private static TaskManager instance = null;
	private boolean initialized = false;
	/**
	 * Application context from initialize; destroy leaves it set and uses it to release the
	 * database.
	 */
	private static Context context = null;

	static TaskQueue fileTaskProcessor = null;

	/**
	 * Uptime in milliseconds before which startFileTaskList holds back tasks matching taskType;
	 * the default of 0 is never ahead of uptime, so no tasks are held back.
	 */
	private static volatile long pausedUntil = 0L;

	private static volatile TaskFilter taskType = TaskFilter.ALL;

	private Object lock = new Object();

	public static long startFileTask(Context context, TransferTask task) {
		long l = -1L;
		if (null == fileTaskProcessor)
			PcsLog.info("TaskManager", "startFileTask fileTaskProcessor ==null . you must call initialize first");
		else if (null == task)
			PcsLog.info("TaskManager", "startFileTask failed.  task == null");
		else if (null == context)
			PcsLog.info("TaskManager", "startFileTask failed.  context == null");
		else {
			// The database row is written before the task is queued; if addTask returns -1 the row
			// is deleted so the database and the processor stay in step.
			TaskDbManager.insertTask(context, task);
			l = fileTaskProcessor.addTask(task);
			if (l != -1) {
				fileTaskProcessor.resumeTask(l);
			}
			else {
				TaskDbManager.deleteTask(context, task.getTaskId());
			}
		}
		return l;
	}

	static TaskManager getInstance() {
		TaskManager localTaskManager = null;
		synchronized (TaskManager.class) {
			if (null == instance) {
				instance = new TaskManager();
			}
			// Every call clears the write block that destroy sets, so just fetching the manager
			// turns task persistence back on.
			TransferTask.setDbWriteDisabled(false);
			localTaskManager = instance;
		}
		return localTaskManager;
	}

	static TaskManager initialize(Context appContext, int uploadThreads, int downloadThreads, String accessToken, String userName) {
		synchronized (TaskManager.class) {
			// True only when no manager exists and the session still holds its empty defaults;
			// otherwise a previous client was never destroyed.
			boolean noSession = (null == instance) && (PcsSession.getInstance().getUserName().equalsIgnoreCase("")) && (PcsSession.getInstance().getAccessToken().equalsIgnoreCase("")) && (PcsSession.getInstance().getContext() == null);

			// Only logged: the call goes on, and if a manager already exists it is returned
			// unchanged and the new arguments are ignored.
			if (!noSession) {
				PcsLog.error("TaskManager", "\u4f60\u5fc5\u987b\u8c03\u7528BaiduPCSClient.destroyBaiduPCSFileClient()\u6e05\u9664\u4e0a\u6b21\u7684\u4efb\u52a1\u961f\u5217\u4e4b\u540e\u4e4b\u540e\uff0c\u518d\u8fdb\u884c\u672c\u6b21\u521d\u59cb\u5316");
			}

			if (null == instance) {
				instance = new TaskManager();
				TransferTask.setDbWriteDisabled(false);
				context = appContext;
				PcsSession.getInstance().setContext(context);

				// Only 1 and 2 are kept; for example 2 stays 2, while 0, 3 or 5 become 3.
				if ((uploadThreads <= 0) || (uploadThreads >= 3)) {
					PcsLog.debug("TaskManager", "thread count must gt:0and le:3 so set default:3");
					uploadThreads = 3;
				}

				if ((downloadThreads <= 0) || (downloadThreads >= 3)) {
					PcsLog.debug("TaskManager", "thread count must gt:0and le:3 so set default:3");
					downloadThreads = 3;
				}

				fileTaskProcessor = new ThreadPoolTaskManager(uploadThreads, downloadThreads);

				if (null != fileTaskProcessor) {
					// The new processor is run through pause, stop and start before any saved
					// tasks are loaded into it.
					fileTaskProcessor.pauseAll();
					fileTaskProcessor.stopAll();
					fileTaskProcessor.startAll();
				}

				// The user name must be stored before loadTasksFromDb, which reads it back from
				// the session.
				PcsSession.getInstance().setAccessToken(accessToken);
				PcsSession.getInstance().setUserName(userName);
				TaskStore.getInstance();
				TaskStore.loadTasksFromDb(PcsSession.getInstance().getUserName(), context, fileTaskProcessor);
			}
			return instance;
		}
	}

	public static void pauseTask(long fid) {
		if (null == fileTaskProcessor)
			PcsLog.info("TaskManager", "pauseTask fileTaskProcessor ==null . you must call initialize first");
		else
			fileTaskProcessor.pauseTask(fid);
	}

	public static void startFileTaskList(Context context, List tasks) {
		if (null == fileTaskProcessor) {
			PcsLog.info("TaskManager", "startFileTaskList fileTaskProcessor ==null . you must call initialize first");
		} else if (null == context) {
			PcsLog.info("TaskManager", "startFileTask failed.  context == null");
		} else if (null == tasks) {
			PcsLog.info("TaskManager", "startFileTask failed.  tasks == null");
		} else {
			// The whole batch is written to the database first, and every task is compared against
			// this single timestamp.
			long tmpTime = SystemClock.uptimeMillis();
			TaskDbManager.insertTasks(context, tasks);
			for (int i = 0; i < tasks.size(); i++) {
				TransferTask task = (TransferTask)tasks.get(i);
				if (null != task) {
					// while a pause is in effect, skip tasks of the paused type
					if (tmpTime < pausedUntil) {
						int type = task.getType();
						if (taskType == TaskFilter.ALL) {
							// With filter ALL the loop stops here, so this task and all later ones
							// exist only in the database.
							break;
						}
						if (taskType == TaskFilter.DOWNLOAD) {
							if ((type == 1) || (type == 3))
								continue;
						}
						else {
							// Any filter other than the three known ones also stops the loop.
							if (taskType != TaskFilter.UPLOAD)
								break;
							if ((type == 0) || (type == 2))
								continue;
						}
					}
					long tmpID = fileTaskProcessor.addTask(task);
					// The task is started as soon as it is queued, whatever id addTask returned.
					fileTaskProcessor.startNewTask(tmpID);
				}
				else {
					PcsLog.info("TaskManager", "tasks get " + i + " is null");
				}
			}
		}
	}

	public static void pauseTaskType(PauseType type) {
		String strSel;
		String[] strArgs;
		if (null == fileTaskProcessor)
			PcsLog.info("TaskManager", "pauseTask fileTaskProcessor ==null . you must call initialize first");
		else if (null != type) {
			// For example, DOWNLOAD yields "(state=? OR state=?) AND (type=? OR type =? )" with
			// arguments 100, 104, 1 and 3; the default case matches ALL and filters on state only.
			strSel = "(state=? OR state=?)";
			strArgs = new String[2];
			switch (type) {
			case ALL:
				strArgs[0] = String.valueOf(100);
				strArgs[1] = String.valueOf(104);
				break;
			case DOWNLOAD:
				strSel = strSel + " AND (type=? OR type =? )";
				strArgs = new String[4];
				strArgs[0] = String.valueOf(100);
				strArgs[1] = String.valueOf(104);
				strArgs[2] = String.valueOf(1);
				strArgs[3] = String.valueOf(3);
				break;
			case UPLOAD:
				strSel = strSel + " AND (type=? OR type =? )";
				strArgs = new String[4];
				strArgs[0] = String.valueOf(100);
				strArgs[1] = String.valueOf(104);
				strArgs[2] = String.valueOf(0);
				strArgs[3] = String.valueOf(2);
				break;
			default:
				strArgs[0] = String.valueOf(100);
				strArgs[1] = String.valueOf(104);
			}

			// Matching rows are set to state 105 in the database first, then the processor pauses
			// the same type in memory.
			TaskDbManager.updateTaskColumnWhere(context, String.valueOf(105), "state", strSel, strArgs);
			fileTaskProcessor.pauseTasksOfType(type);
		}
		else
			PcsLog.error("TaskManager", "pauseTaskType is null");
	}

	public static void removeTask(long taskId)
	{
		if (null == fileTaskProcessor)
			PcsLog.info("TaskManager", "removeTask fileTaskProcessor ==null . you must call initialize first");
		else
			fileTaskProcessor.removeTask(taskId);
	}

	public static void stop()
	{
		if (null == fileTaskProcessor)
			PcsLog.info("TaskManager", "stop fileTaskProcessor ==null . you must call initialize first");
		else
			pauseTaskType(PauseType.ALL);
	}

	public static void startTask(long taskId)
	{
		if (null == fileTaskProcessor)
			PcsLog.info("TaskManager", "startTask fileTaskProcessor ==null . you must call initialize first");
		else
			fileTaskProcessor.resumeTask(taskId);
	}

	public static List getMemoryFileTaskList()
	{
		if (null == fileTaskProcessor) {
			PcsLog.info("TaskManager", "getMemoryFileTaskList fileTaskProcessor ==null . you must call initialize first");
			return null;
		}
		// Returns whatever list the processor holds; callers must handle null before initialize.
		return fileTaskProcessor.getTasks();
	}

	final void destroy()
	{
		if (fileTaskProcessor != null) {
			// The processor is paused and stopped before the reference is dropped, so no task
			// keeps running against the released session or database.
			fileTaskProcessor.pauseAll();
			fileTaskProcessor.stopAll();
			fileTaskProcessor = null;
		}

		// Blocks TransferTask database writes until getInstance is called again.
		TransferTask.setDbWriteDisabled(true);
		PcsSession.getInstance().reset();
		SQLiteDatabase.releaseMemory();
		this.initialized = false;
		// With the instance null and the session reset, the next initialize passes its no-session
		// check.
		instance = null;
		try
		{
			// Runs last, through the static context that destroy keeps; an IOException is only
			// printed, so destroy still completes.
			TaskDatabase.getInstance(context).release();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}
}
