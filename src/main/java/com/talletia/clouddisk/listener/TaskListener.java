package com.talletia.clouddisk.listener;

import com.baidu.download.FileMetaInfo;

/**
 * Reports progress as an int and errors with the failing file's meta info.
 */
public interface TaskListener {
    void onProgress(int i);

    void onError(FileMetaInfo fileMetaInfo);
}
