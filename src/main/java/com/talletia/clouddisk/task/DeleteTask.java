/*
 * Deletes the chosen cloud entries in one client call under a progress dialog. On success it
 * removes each entry from the local file_list table and from the application's cached listings,
 * then refreshes every affected parent folder once. An error skips all local cleanup, so the cache
 * keeps those entries until a later listing.
 */
package com.talletia.clouddisk.task;

import android.app.Activity;

import com.baidu.download.PcsStatus;
import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.db.FileListDao;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Deletes cloud files and folders, then drops them from the cached listings and refreshes their
 * folders.
 */
public final class DeleteTask extends BaseOperationTask
{
    private List<PcsFileEntry> items;

    public DeleteTask(List items, Activity activity)
    {
        super(activity);
        this.items = items;
    }

    @Override
    protected void onPreExecute()
    {
        showProgress(R.string.delete);
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Only paths go to the server; the full entries are kept for the DAO cleanup afterwards.
        List<String> paths = new ArrayList<String>();
        for (PcsFileEntry item : items) {
            paths.add(item.path);
        }
        return ZteCloudDiskApplication.getInstance().getCloudClient().delete(paths);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Dismissed before the result is checked, so the dialog also closes on error.
        dismissProgress();
        PcsStatus deleteResult = (PcsStatus)result;
        ZteCloudDiskApplication app = ZteCloudDiskApplication.getInstance();
        if (deleteResult.errorCode != 0) {
            app.dispatchOperationError(new CloudException(deleteResult.message, deleteResult.errorCode));
            return;
        }
        // The LinkedHashSet refreshes each parent once, in the order first seen: deleting "/a/x"
        // and "/a/y" refreshes "/a" a single time.
        Set<String> parents = new LinkedHashSet<String>();
        for (PcsFileEntry item : items) {
            // The DAO gets the whole entry, so it sees isDirectory as well as the path.
            FileListDao.getInstance().deleteFile(item);
            app.removeCachedList(item.path);
            parents.add(CloudDiskUtils.getParentPath(item.path));
        }
        for (String parent : parents) {
            app.refreshFolder(parent);
        }
    }
}
