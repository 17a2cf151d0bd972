package com.baidu.download;

/** A file or folder on the cloud store; times are in seconds. */
public class PcsFileEntry {
    /**
     * Fields keep these defaults until a parsed reply sets them.
     */
    public long fsId = 0;
    public String path = null;
    public long mtime = 0;
    public long ctime = 0;
    /** md5 of the file, or the raw block_list text of a meta reply */
    public String blockList = null;
    public long size = 0;
    public boolean isDirectory = false;
}
