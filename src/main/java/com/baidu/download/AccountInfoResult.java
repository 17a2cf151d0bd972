package com.baidu.download;

/** Result of a quota call: space in bytes. */
public class AccountInfoResult {
    /**
     * status.errorCode is 0 on success, the test every caller here uses.
     */
    public PcsStatus status = new PcsStatus();
    public long quota = 0;
    public long used = 0;
}
