/*
 * Reports a selected int through onSelected and carries nothing else.
 */
package com.talletia.clouddisk.listener;

public interface SelectionCallback {
    void onSelected(int i);
}
