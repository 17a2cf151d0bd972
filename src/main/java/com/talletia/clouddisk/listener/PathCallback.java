/*
 * Hands a single path string to the listener through onPath.
 */
package com.talletia.clouddisk.listener;

public interface PathCallback {
    void onPath(String path);
}
