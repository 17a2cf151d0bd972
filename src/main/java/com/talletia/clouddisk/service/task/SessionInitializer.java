package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.CloudConfig;

public final class SessionInitializer {
    private boolean forced;

    private String userId;

    private String token;

    public SessionInitializer(boolean fored) {
        forced = fored;
        CloudConfig config = ZteCloudDiskApplication.getInstance().getConfig();
        userId = config.apiHost;
        token = config.secret;
    }

    public final void ensureSession() {
        boolean need = true;
        if (!forced && ZteCloudDiskApplication.getInstance().cloudClient != null
                && ZteCloudDiskApplication.getInstance().transferManager != null
                && AppPreferences.getUserId().equals(userId)) {
            need = false;
        }
        if (need) {
            com.baidu.b.y cloudClient = new com.baidu.b.y(ZteCloudDiskApplication.getInstance(), token);
            ZteCloudDiskApplication.getInstance().setCloudClient(cloudClient);
            com.baidu.b.af taskManager = ZteCloudDiskApplication.getInstance().getCloudClient()
                    .a(ZteCloudDiskApplication.getInstance(), 2, 2, token, userId);
            ZteCloudDiskApplication.getInstance().setTransferManager(taskManager);
            AppPreferences.setUserId(userId);
        }
    }
}
