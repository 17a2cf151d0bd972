package com.baidu.download;

/** Warm-up run that startAll puts in each pool so its threads exist before the tasks come. */
final class TaskWorker implements Runnable {
    TaskWorker(ThreadPoolTaskManager manager) {
    }

    /**
     * Does nothing on purpose; running it only makes the pool start a thread.
     */
    public final void run() {
    }
}
