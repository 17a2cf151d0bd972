package com.baidu.download;

/** One source and target path of a copy or move. */
public class FromTo {
    /**
     * Sent as "from" and "to" in the param list of buildFileListParams.
     */
    public String from = null;
    public String to = null;
}
