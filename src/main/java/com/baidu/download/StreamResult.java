package com.baidu.download;

/** A URL the store hands out: a streaming playlist or a share link. */
public class StreamResult {
    public DeleteResult status = new DeleteResult();
    public String url = null;
}
