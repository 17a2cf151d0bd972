package com.baidu.download;

/** A URL the store hands out: a streaming playlist or a share link. */
public class StreamResult {
    public PcsStatus status = new PcsStatus();
    /**
     * Null unless a reply sets it; check status before using it.
     */
    public String url = null;
}
