/*
 * Moves cloud entries in one client call under a progress dialog titled from getTitleRes. On
 * success it drops each source path, and the rows below it, from the local file_list table, then
 * refreshes the parent folders of both sources and targets. On failure the error carries the text
 * from getErrorRes instead of the server's message. Subclasses override these two resources to
 * reuse the same flow.
 */
package com.talletia.clouddisk.task;

import android.app.Activity;

import com.baidu.download.PcsFileEntry;
import com.baidu.download.FileOpResult;
import com.baidu.download.FromTo;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.db.FileListDao;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Moves cloud files (source-to-target pairs) under a progress dialog, then refreshes the folders
 * on both sides. Subclasses give the dialog and error texts.
 */
public class MoveTask extends BaseOperationTask
{
    private List<FromTo> items;

    public MoveTask(List items, Activity activity)
    {
        super(activity);
        this.items = items;
    }

    /**
     * The default title is the paste string; subclasses return their own.
     */
    protected int getTitleRes()
    {
        return R.string.paste;
    }

    protected int getErrorRes()
    {
        return R.string.unknow_error;
    }

    @Override
    protected void onPreExecute()
    {
        showProgress(getTitleRes());
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return ZteCloudDiskApplication.getInstance().getCloudClient().move(items);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        dismissProgress();
        FileOpResult moveResult = (FileOpResult)result;
        ZteCloudDiskApplication app = ZteCloudDiskApplication.getInstance();
        if (moveResult.status.errorCode != 0) {
            // Keeps the server's errorCode but replaces its message with the localized text from
            // getErrorRes.
            app.dispatchOperationError(new CloudException(activity.getString(getErrorRes()), moveResult.status.errorCode));
            return;
        }
        // Shared parents collapse: moving "/a/x" to "/b/x" and "/a/y" to "/b/y" refreshes "/a" and
        // "/b" once each.
        Set<String> folders = new LinkedHashSet<String>();
        for (FromTo item : items) {
            // Taken as a folder, so that the rows below a moved folder go too.
            PcsFileEntry moved = new PcsFileEntry();
            moved.path = item.from;
            moved.isDirectory = true;
            // Only source rows are removed here; target rows come back through the refresh of the
            // target folders below.
            FileListDao.getInstance().deleteFile(moved);
            folders.add(CloudDiskUtils.getParentPath(item.from));
            folders.add(CloudDiskUtils.getParentPath(item.to));
        }
        for (String folder : folders) {
            app.refreshFolder(folder);
        }
    }
}
