package com.baidu.download;

/** Result of an offline download request. */
public class OfflineTaskResult {
    public DeleteResult status = new DeleteResult();
}
