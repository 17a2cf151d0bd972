/*
 * Receives a single on/off value through onToggle, nothing else.
 */
package com.talletia.clouddisk.listener;

public interface BooleanCallback {
    void onToggle(boolean on);
}
