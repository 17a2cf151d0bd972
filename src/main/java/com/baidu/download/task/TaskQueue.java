package com.baidu.download.task;

import com.baidu.download.PauseType;
import com.baidu.download.TransferTask;

import java.util.List;

public interface TaskQueue {
    /**
     * Returns a long, which by its name is the id the other task methods take.
     */
    public long addTask(TransferTask transferTask);
    /** Pauses the task; it stays queued with its row, so it can start again. */
    public void pauseTask(long taskId);
    /** Starts a task just added, as a new run. */
    public void startNewTask(long taskId);
    public void startAll();
    public void stopAll();
    /** Pauses the task, deletes its rows and drops it from the queue. */
    public void removeTask(long taskId);
    public void resumeTask(long taskId);
    public void pauseTasksOfType(PauseType pauseType);
    List getTasks();
    public void pauseAll();
}
