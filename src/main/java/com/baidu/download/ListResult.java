package com.baidu.download;

import java.util.ArrayList;
import java.util.List;

/** Result of a list call: the entries of the folder. */
public class ListResult {
    public DeleteResult status = new DeleteResult();
    public List<FileEntry2> list = new ArrayList<FileEntry2>();
}
