package com.baidu.download;

import java.util.ArrayList;
import java.util.List;

/** Result of a list call: the entries of the folder. */
public class ListResult {
    public PcsStatus status = new PcsStatus();
    /**
     * Never null: empty when the call failed or the folder is empty.
     */
    public List<PcsFileEntry> list = new ArrayList<PcsFileEntry>();
}
