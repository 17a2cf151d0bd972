package com.baidu.download;

/** Result of a meta call. */
public class FileMetaInfo {
    public PcsStatus status = new PcsStatus();
    /**
     * Stays null when the reply lists no entry.
     */
    public PcsFileEntry fileInfo = null;
}
