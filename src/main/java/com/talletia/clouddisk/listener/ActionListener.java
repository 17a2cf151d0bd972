/*
 * Single no-argument action that SortAction and WifiSettingAction run when confirmed.
 */
package com.talletia.clouddisk.listener;

public interface ActionListener {
    void onClick();
}
