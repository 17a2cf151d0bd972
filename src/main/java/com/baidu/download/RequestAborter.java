/*
 * Aborts a task's in-flight HTTP request on whatever thread runs it, holding the task's
 * requestLock so it cannot interleave with executeRequest setting or clearing that request; abort
 * failures are only logged.
 */
package com.baidu.download;

final class RequestAborter implements Runnable {

    final TransferTask task;

    RequestAborter(TransferTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (task.requestLock) {
            try {
                if (task.request != null) {
                    task.request.abort();
                    task.request = null;
                }
            } catch (Exception e) {
                PcsLog.info("TransferTask", "pause--------request abort failed : " + e.getMessage());
            }
        }
    }
}
