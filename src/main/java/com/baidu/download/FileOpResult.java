package com.baidu.download;

/** Result of a copy or move. */
public class FileOpResult {
    /**
     * Only the error fields of the reply are read.
     */
    public PcsStatus status = new PcsStatus();
}
