/*
 * Keeps a registry of transfer tasks and runs them on two fixed-size thread pools, one for types 1
 * and 3 and one for types 0 and 2. This is the same split the pause-by-type filter treats as
 * download and upload. The lock object is created by startAll and discarded by stopAll, and every
 * method touching the list or map checks it first, so before startAll or after stopAll those
 * methods quietly do nothing. The usual order is startAll, then addTask, which rejects duplicates
 * and registers the task, then startNewTask or resumeTask to submit it to its pool. Pause and
 * remove calls find the task by id in the map.
 */
package com.baidu.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.baidu.download.task.TaskQueue;

public final class ThreadPoolTaskManager implements TaskQueue
{
    /**
     * One factory shared by every instance and both pools.
     */
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * Pool sizes come from the constructor arguments and are read only when startAll builds the
     * pools.
     */
    private int uploadThreadCount;
    private int downloadThreadCount;
    /**
     * Null until startAll and again after stopAll; being null is what marks the manager as not
     * running.
     */
    private Object lock;
    /**
     * Tasks in registration order, scanned for duplicates and bulk pauses. The list is kept in
     * step with idToTaskMap, which serves lookups by id.
     */
    private final List taskList;
    private final Map idToTaskMap;
    /**
     * These queues are replaced in startAll, so the ones made in the constructor are never handed
     * to a pool.
     */
    private BlockingQueue downloadQueue;
    private BlockingQueue uploadQueue;
    private ThreadPoolExecutor downloadPool;
    private ThreadPoolExecutor uploadPool;

    public ThreadPoolTaskManager(int uploadThreads, int downloadThreads)
    {
        uploadThreadCount = 1;
        downloadThreadCount = 1;
        downloadPool = null;
        uploadPool = null;
        downloadQueue = new LinkedBlockingQueue();
        uploadQueue = new LinkedBlockingQueue();
        uploadThreadCount = uploadThreads;
        downloadThreadCount = downloadThreads;
        taskList = Collections.synchronizedList(new ArrayList());
        idToTaskMap = new ConcurrentHashMap();
    }

    /**
     * Compares the new task with every registered task not in state 110, using a rule chosen by
     * the new task's type; the other task's type is not considered. Returns false when not
     * started.
     */
    private boolean hasDuplicate(TransferTask task)
    {
        if(lock == null)
            return false;
        synchronized(lock)
        {
            if(taskList != null)
            {
                int type = task.getType();
                String url;
                String path;
                search:
                {
                    url = task.getUrlString();
                    path = task.getPath();
                    Iterator iterator = taskList.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break search;
                        TransferTask other = (TransferTask)iterator.next();
                        if(other == null || other.getState() == 110)
                            continue;
                        switch(type)
                        {
                        default:
                            break;

                        // Type 0: a duplicate when the getPath values are equal.
                        case 0:
                            if(other.getPath().equals(path))
                            {
                                PcsLog.info("ThreadPoolFileTaskProcessor", (new StringBuilder(String.valueOf(path))).append(" has already exist").toString());
                                return true;
                            }
                            break;

                        // Type 1: a duplicate when the getUrlString values are equal.
                        case 1:
                            if(other.getUrlString().equals(url))
                            {
                                PcsLog.info("ThreadPoolFileTaskProcessor", (new StringBuilder(String.valueOf(url))).append(" has already exist").toString());
                                return true;
                            }
                            break;

                        // Type 2: same path and same last URL segment; for example "/a/b.txt" and
                        // "/c/b.txt" both end in "b.txt". A NullPointerException from a null path
                        // or URL is caught and counts as no match.
                        case 2:
                            try
                            {
                                if(other.getPath().equals(path))
                                {
                                    String otherUrl = other.getUrlString();
                                    String otherName = otherUrl.substring(otherUrl.lastIndexOf('/') + 1);
                                    String name = url.substring(url.lastIndexOf('/') + 1);
                                    if(otherName.equals(name))
                                    {
                                        PcsLog.info("ThreadPoolFileTaskProcessor", (new StringBuilder(String.valueOf(path))).append(name).append(" has already exist").toString());
                                        return true;
                                    }
                                }
                            }
                            catch(NullPointerException ignored) { }
                            break;

                        // Type 3 mirrors type 2: same URL and same last path segment.
                        case 3:
                            try
                            {
                                if(other.getUrlString().equals(url))
                                {
                                    String otherPath = other.getPath();
                                    String otherName = otherPath.substring(otherPath.lastIndexOf('/') + 1);
                                    String name = path.substring(path.lastIndexOf('/') + 1);
                                    if(otherName.equals(name))
                                    {
                                        PcsLog.info("ThreadPoolFileTaskProcessor", (new StringBuilder(String.valueOf(url))).append(name).append(" has already exist").toString());
                                        return true;
                                    }
                                }
                            }
                            catch(NullPointerException ignored) { }
                            break;
                        }
                    } while(true);
                }
            }
        }
        return false;
    }

    /**
     * Map lookup under the lock; returns null both for unknown ids and when not started.
     */
    private TransferTask findTask(long taskId)
    {
        TransferTask task = null;
        if(lock == null)
            return task;
        synchronized(lock)
        {
            task = (TransferTask)idToTaskMap.get(Long.valueOf(taskId));
        }
        return task;
    }

    /**
     * Registers a task without starting it and returns its id, or -1 when it is rejected as a
     * duplicate. Before startAll the id is still returned, but the task is not stored, so later
     * lookups by that id find nothing.
     */
    @Override
    public final long addTask(TransferTask task)
    {
        long taskId = -1L;
        if(task != null)
        {
            taskId = task.getTaskId();
            if(hasDuplicate(task))
            {
                // The rejection code follows the task's pool: 39004 for types 1 and 3, 39005 for
                // types 0 and 2.
                int type = task.getType();
                if(type == 1 || type == 3)
                    task.finish(39004, "file with same name already exist");
                else
                    task.finish(39005, "file with same name already exist");
                return -1L;
            }
            if(lock != null)
            {
                synchronized(lock)
                {
                    // A task already in the list, or an id already in the map, is only logged, and
                    // the existing entry is kept.
                    if(!taskList.contains(task))
                        taskList.add(task);
                    else
                        PcsLog.error("ThreadPoolFileTaskProcessor", (new StringBuilder("task has exist in mTaskList, taskid=")).append(taskId).toString());
                    if(!idToTaskMap.containsKey(Long.valueOf(taskId)))
                        idToTaskMap.put(Long.valueOf(taskId), task);
                    else
                        PcsLog.error("ThreadPoolFileTaskProcessor", (new StringBuilder("task has exist in mIdToFileTaskMap, taskid=")).append(taskId).toString());
                }
            }
        }
        return taskId;
    }

    /**
     * Each pool has equal core and maximum sizes, so its thread count stays fixed at the
     * configured value.
     */
    @Override
    public final void startAll()
    {
        lock = new Object();
        downloadQueue = new LinkedBlockingQueue();
        uploadQueue = new LinkedBlockingQueue();
        downloadPool = new ThreadPoolExecutor(downloadThreadCount, downloadThreadCount, 0L, TimeUnit.MILLISECONDS, downloadQueue, threadFactory);
        uploadPool = new ThreadPoolExecutor(uploadThreadCount, uploadThreadCount, 0L, TimeUnit.MILLISECONDS, uploadQueue, threadFactory);
        // One shared TaskWorker is submitted twice per thread. With 2 download threads, 4
        // submissions start 2 threads and queue 2 entries, which run only when a started one
        // returns.
        Runnable runnable = new TaskWorker(this);
        int i = 0;
        for(int j = downloadThreadCount * 2; i < j; i++)
            downloadPool.execute(runnable);

        i = 0;
        for(int k = uploadThreadCount * 2; i < k; i++)
            uploadPool.execute(runnable);

    }

    /**
     * A task in state 110 is logged as done or failed and left alone; a task in any other state is
     * paused.
     */
    @Override
    public final void pauseTask(long taskId)
    {
        PcsLog.info("ThreadPoolFileTaskProcessor", "pauseTask--------begin----");
        TransferTask task = findTask(taskId);
        if(task != null)
        {
            if(110 == task.getState())
                PcsLog.info("ThreadPoolFileTaskProcessor", "task is Done or Failed, cancel pause action ");
            else
                task.pause();
        } else
        {
            PcsLog.info("ThreadPoolFileTaskProcessor", "task null");
        }
        PcsLog.info("ThreadPoolFileTaskProcessor", "pauseTask----end--------");
    }

    /**
     * Copies the list under the lock, then pauses outside it. DOWNLOAD matches types 1 and 3,
     * UPLOAD matches types 0 and 2, and ALL matches every type. Only tasks in state 100 or 104 are
     * paused, through pauseWithoutDb rather than pause.
     */
    @Override
    public final void pauseTasksOfType(PauseType pauseType)
    {
        PcsLog.info("ThreadPoolFileTaskProcessor", (new StringBuilder("pauseAllTasks--------begin----pauseTaskType=")).append(pauseType.toString()).toString());
        ArrayList snapshot = new ArrayList();
        if(lock != null)
        {
            synchronized(lock)
            {
                TransferTask task;
                for(Iterator iterator = taskList.iterator(); iterator.hasNext(); snapshot.add(task))
                    task = (TransferTask)iterator.next();

            }
        }
        Iterator snapshotIterator = snapshot.iterator();
        do
        {
            if(!snapshotIterator.hasNext())
                break;
            TransferTask item = (TransferTask)snapshotIterator.next();
            if(item == null)
                PcsLog.info("ThreadPoolFileTaskProcessor", "task null");
            else
            {
                int type = item.getType();
                boolean matches;
                if(PauseType.DOWNLOAD == pauseType && (1 == type || 3 == type))
                    matches = true;
                else
                if(PauseType.UPLOAD == pauseType && (0 == type || 2 == type))
                    matches = true;
                else
                if(PauseType.ALL == pauseType)
                    matches = true;
                else
                    matches = false;
                if(matches)
                {
                    int state = item.getState();
                    if(100 == state || 104 == state)
                    {
                        long taskId = item.getTaskId();
                        PcsLog.info("ThreadPoolFileTaskProcessor", "pauseTask--------begin----");
                        // The task is looked up again by id, so one removed since the snapshot was
                        // taken is skipped.
                        TransferTask found = findTask(taskId);
                        if(found != null)
                            found.pauseWithoutDb();
                        else
                            PcsLog.info("ThreadPoolFileTaskProcessor", "task null");
                        PcsLog.info("ThreadPoolFileTaskProcessor", "pauseTask----end--------");
                    }
                }
            }
        } while(true);
        snapshot.clear();
        PcsLog.info("ThreadPoolFileTaskProcessor", "pauseAllTasks----end--------");
    }

    /**
     * Clears the registry, interrupts pool threads through shutdownNow and drops the pools and the
     * lock. The lock-guarded methods then do nothing until startAll runs again.
     */
    @Override
    public final void stopAll()
    {
        if(lock != null)
        {
            synchronized(lock)
            {
                taskList.clear();
                idToTaskMap.clear();
            }
        }
        if(downloadPool != null)
        {
            downloadPool.shutdownNow();
            downloadPool = null;
        }
        if(uploadPool != null)
        {
            uploadPool.shutdownNow();
            uploadPool = null;
        }
        lock = null;
    }

    /**
     * The task is paused and saved through pauseAndSave before it leaves the list and map; an
     * unknown id is only logged.
     */
    @Override
    public final void removeTask(long taskId)
    {
        PcsLog.info("ThreadPoolFileTaskProcessor", "removeTask--------start----");
        TransferTask task = findTask(taskId);
        if(task != null)
            task.pauseAndSave();
        else
            PcsLog.info("ThreadPoolFileTaskProcessor", "task null");
        if(lock != null)
        {
            synchronized(lock)
            {
                if(task != null)
                {
                    taskList.remove(task);
                    idToTaskMap.remove(Long.valueOf(taskId));
                }
            }
        }
        PcsLog.info("ThreadPoolFileTaskProcessor", "removeTask--------end----");
    }

    /**
     * Pauses only the tasks whose isRunning is true, calling pause while holding the lock.
     */
    @Override
    public final void pauseAll()
    {
        if(lock != null)
        {
            synchronized(lock)
            {
                TransferTask task;
                for(Iterator iterator = taskList.iterator(); iterator.hasNext();)
                {
                    task = (TransferTask)iterator.next();
                    if(task.isRunning())
                        task.pause();
                }

            }
        }
    }

    /**
     * Calls resume, then submits the task itself to the pool for its type; a type outside 0 to 3
     * is resumed but not submitted. startAll must have run first, since the pools are null before
     * it.
     */
    @Override
    public final void resumeTask(long taskId)
    {
        PcsLog.info("ThreadPoolFileTaskProcessor", "startTask--------start----");
        TransferTask task = findTask(taskId);
        if(task != null)
        {
            task.resume();
            int type = task.getType();
            if(1 == type || 3 == type)
                downloadPool.execute(task);
            else
            if(0 == type || 2 == type)
                uploadPool.execute(task);
        } else
        {
            PcsLog.info("ThreadPoolFileTaskProcessor", "task null");
        }
        PcsLog.info("ThreadPoolFileTaskProcessor", "startTask--------end----");
    }

    /**
     * Returns null before startAll; otherwise a read-only view of the live synchronized list, so
     * later additions and removals show through it.
     */
    @Override
    public final List getTasks()
    {
        List list = null;
        if(lock != null)
        {
            List tasks;
            synchronized(lock)
            {
                tasks = taskList;
            }
            list = Collections.unmodifiableList(tasks);
        }
        return list;
    }

    /**
     * Routes the task to its pool the same way resumeTask does, but calls startNew instead of
     * resume before submitting it.
     */
    @Override
    public final void startNewTask(long taskId) {
        PcsLog.info("ThreadPoolFileTaskProcessor", "firststartTask--------start----");
        TransferTask task = findTask(taskId);
        if(task != null)
        {
            task.startNew();
            int type = task.getType();
            if(1 == type || 3 == type)
                downloadPool.execute(task);
            else
            if(0 == type || 2 == type)
                uploadPool.execute(task);
        } else
        {
            PcsLog.info("ThreadPoolFileTaskProcessor", "task null");
        }
        PcsLog.info("ThreadPoolFileTaskProcessor", "firststartTask--------end----");
    }


}
