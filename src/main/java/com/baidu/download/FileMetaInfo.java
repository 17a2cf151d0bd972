package com.baidu.download;

/** Result of a meta call. */
public class FileMetaInfo {
    public DeleteResult status = new DeleteResult();
    public PcsFileEntry fileInfo = null;
}
