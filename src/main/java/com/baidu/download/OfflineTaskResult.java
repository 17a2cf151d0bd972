package com.baidu.download;

/** Result of an offline download request. */
public class OfflineTaskResult {
    /**
     * Only status is filled by addOfflineTask.
     */
    public PcsStatus status = new PcsStatus();
}
