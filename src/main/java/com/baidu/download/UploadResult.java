package com.baidu.download;

/** Result of an upload, mkdir or createsuperfile: the status and the stored file. */
public class UploadResult {
    public PcsStatus status = new PcsStatus();
    /**
     * Starts as an empty entry rather than null, so a failed call still reads as zeros.
     */
    public PcsFileEntry fileInfo = new PcsFileEntry();
}
