package com.talletia.clouddisk.listener;

import com.baidu.download.o;

/**
 * Reports progress as an int and errors with the failing file's meta info.
 */
public interface TaskListener {
    void onProgress(int i);

    void onError(o fileMetaInfo);
}
