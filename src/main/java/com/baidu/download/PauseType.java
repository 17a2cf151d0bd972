package com.baidu.download;

/** Which tasks pauseTaskType pauses. */
public enum PauseType {
    ALL, DOWNLOAD, UPLOAD
}
