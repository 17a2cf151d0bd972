package com.baidu.download;

/** Which tasks pauseTaskType pauses. */
public enum TaskState {
    ALL, DOWNLOAD, UPLOAD
}
