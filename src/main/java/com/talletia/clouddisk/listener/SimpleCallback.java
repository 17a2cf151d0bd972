/*
 * Signals completion through onComplete with no result value attached.
 */
package com.talletia.clouddisk.listener;

public interface SimpleCallback {
    void onComplete();
}
