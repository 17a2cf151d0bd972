package com.talletia.clouddisk.listener;

/**
 * Names a cloud folder whose listing has changed.
 */
public interface StringCallback {
    void onFolderChanged(String path);
}
