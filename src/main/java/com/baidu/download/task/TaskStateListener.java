/*
 * Package-private pair of callbacks through which a task reports that it changed, or reports a
 * status with an error code and message.
 */
package com.baidu.download.task;

import com.baidu.download.TransferTask;

 interface TaskStateListener {
    void onTaskChanged(TransferTask task);
    void onTaskStatus(TransferTask task ,int errorCode,String errorString);
}
