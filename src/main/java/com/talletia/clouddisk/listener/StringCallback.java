package com.talletia.clouddisk.listener;

/**
 * Returns the name the user chose.
 */
public interface StringCallback {
    void onNameSelected(String str);
}
