/*
 * Builds the cloud client and transfer manager for the user id and access token read from the
 * config at construction, or keeps the existing pair.
 */
package com.talletia.clouddisk.service.task;

import com.baidu.download.BaiduPCSClient;
import com.baidu.download.TaskManager;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.CloudConfig;

public final class SessionInitializer {
    private boolean forced;

    private String userId;

    private String token;

    public SessionInitializer(boolean fored) {
        forced = fored;
        // Token and user id are captured here, so this instance does not see a later config
        // change.
        CloudConfig config = ZteCloudDiskApplication.getInstance().getConfig();
        userId = config.userId;
        token = config.accessToken;
    }

    public final void ensureSession() {
        boolean need = true;
        // Reuse requires all of these: not forced, both objects present, and the stored user id
        // equal to the captured one.
        if (!forced && ZteCloudDiskApplication.getInstance().cloudClient != null
                && ZteCloudDiskApplication.getInstance().transferManager != null
                && AppPreferences.getUserId().equals(userId)) {
            need = false;
        }
        if (need) {
            BaiduPCSClient cloudClient = new BaiduPCSClient(ZteCloudDiskApplication.getInstance(), token);
            ZteCloudDiskApplication.getInstance().setCloudClient(cloudClient);
            // getCloudClient returns the client just set, so initialize runs on the new one.
            TaskManager taskManager = ZteCloudDiskApplication.getInstance().getCloudClient()
                    .initialize(ZteCloudDiskApplication.getInstance(), 2, 2, token, userId);
            ZteCloudDiskApplication.getInstance().setTransferManager(taskManager);
            AppPreferences.setUserId(userId);
        }
    }
}
