/*
 * Fills the application's in-memory folder cache and triggers remote list loads for a
 * FileListFragment. syncFileList prefers local data: if the database holds any file records, it
 * rebuilds the cache from them, grouping each record under its parent path. Otherwise it starts an
 * asynchronous load of the fixed root folder. showLoading and refresh both re-fetch the fragment's
 * current path through FileListManager, and only when the network is connected; showLoading also
 * reveals the loading view.
 */
package com.talletia.clouddisk.service.task;

import android.view.View;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.db.FileListDao;
import com.talletia.clouddisk.task.FileListManager;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles loading and refreshing file list data.
 */
public final class FileListLoader {

    private FileListFragment activity;

    public FileListLoader(FileListFragment fragment) {
        this.activity = fragment;
    }

    public final boolean syncFileList() {
        // Both query filters are null; the size of the result decides which branch runs.
        List fileRecords = FileListDao.getInstance().queryFiles(null, null);
        boolean hasLocalData = fileRecords.size() > 0;

        if (hasLocalData) {
            // Rebuild cache from database
            ZteCloudDiskApplication.getInstance().clearCache();
            // Each record is appended to its parent's cached list, which is created when absent
            // and then stored back. Records sharing a parent path end up in one list under that
            // key, in the order the database returned them.
            for (PcsFileEntry record : (List<PcsFileEntry>) fileRecords) {
                List cached = ZteCloudDiskApplication.getInstance()
                        .getCachedList(CloudDiskUtils.getParentPath(record.path));
                if (cached == null) {
                    cached = new ArrayList();
                }
                cached.add(record);
                ZteCloudDiskApplication.getInstance().cacheList(CloudDiskUtils.getParentPath(record.path), cached);
            }
        } else {
            // No local data — load the root folder
            new FileListManager(activity).loadAsync("/apps/zte");
        }

        // True means the cache was rebuilt locally; false means only a remote load was started.
        return hasLocalData;
    }

    public final void showLoading() {
        if (CloudDiskUtils.isNetworkConnected()) {
            activity.findView(R.id.loading).setVisibility(View.VISIBLE);
            new FileListManager(activity).refreshAsync(activity.getCurrentPath());
        }
    }

    public final void refresh() {
        if (CloudDiskUtils.isNetworkConnected()) {
            new FileListManager(activity).refreshAsync(activity.getCurrentPath());
        }
    }
}
