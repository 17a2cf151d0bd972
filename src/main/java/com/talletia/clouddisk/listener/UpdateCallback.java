package com.talletia.clouddisk.listener;

import com.talletia.clouddisk.data.UpdateInfo;

/**
 * Hands back the update server's answer.
 */
public interface UpdateCallback {
    /**
     * Called on the UI thread with the checker's result as it was returned.
     */
    void onUpdateChecked(UpdateInfo updateInfo);
}
