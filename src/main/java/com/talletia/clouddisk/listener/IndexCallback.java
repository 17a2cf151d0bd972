/*
 * Passes a single int position to the listener through onIndex.
 */
package com.talletia.clouddisk.listener;

public interface IndexCallback {
    void onIndex(int i);
}
