package com.baidu.download;

/** Which task type a timed pause skips in startFileTaskList. */
enum TaskFilter {
    ALL, DOWNLOAD, UPLOAD
}
