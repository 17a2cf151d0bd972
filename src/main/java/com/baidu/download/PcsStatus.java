package com.baidu.download;

/**
 * Status of a PCS call: the server's error_code (0 on success) and error_msg, or a local code.
 * It starts at -1, so a call that never got an answer does not read as success.
 */
public class PcsStatus {
    public int errorCode = -1;
    /**
     * Set from the HTTP layer's error text before any JSON is read.
     */
    public String message = null;
}
