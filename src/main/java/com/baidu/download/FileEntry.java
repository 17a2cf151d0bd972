package com.baidu.download;

/** A file of a folder transfer, with its row id in subfiletaskinfo and the bytes already sent. */
public class FileEntry {
    public long id;
    public String path;
    /**
     * Folders are also entries; they are made locally instead of fetched.
     */
    public boolean isDirectory;
    public long size;
    /**
     * Bytes of this file already on disk; a download resumes from here.
     */
    public long uploaded;

    public FileEntry(long id, String path, boolean isDirectory, long size, long uploaded) {
        this.id = id;
        this.path = path;
        this.isDirectory = isDirectory;
        this.size = size;
        this.uploaded = uploaded;
    }
}
