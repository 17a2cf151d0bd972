package com.talletia.clouddisk.listener;

import com.baidu.download.FileMetaInfo;

/**
 * Hands back a cloud file's meta info, or the error code of the failed read.
 */
public interface MetaListener {
    /**
     * Called instead of onMeta when the read's status code is nonzero.
     */
    void onMetaError(int errorCode);

    void onMeta(FileMetaInfo meta);
}
