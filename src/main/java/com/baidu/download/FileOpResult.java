package com.baidu.download;

/** Result of a copy or move. */
public class FileOpResult {
    public DeleteResult status = new DeleteResult();
}
