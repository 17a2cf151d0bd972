package com.talletia.clouddisk.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.download.BaiduPCSClient;
import com.baidu.download.PcsFileEntry;
import com.baidu.download.StreamResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudException;

import java.util.List;

/**
 * Gets a share link for each file and offers them, one a line, to the apps that take text.
 */
public final class ShareLinkTask extends AsyncTask<Object, Object, Object>
{
    private Activity activity;
    private List<PcsFileEntry> files;

    public ShareLinkTask(Activity activity, List files)
    {
        this.activity = activity;
        this.files = files;
    }

    /** Returns the links, or the failed call's result. */
    @Override
    protected Object doInBackground(Object... params)
    {
        BaiduPCSClient client = ZteCloudDiskApplication.getInstance().getCloudClient();
        StringBuilder links = new StringBuilder();
        // Stops at the first failing file, dropping links already got; an empty list shares empty
        // text.
        for (PcsFileEntry file : files) {
            StreamResult link = client.getShareLink(file.path);
            if (link.status.errorCode != 0) {
                return link;
            }
            // Joins with newlines and no trailing one: two links give the first, a newline, then
            // the second.
            links.append(links.length() > 0 ? "\n" : "").append(link.url);
        }
        return links.toString();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The result type tells the outcome: a StreamResult is the failed call, a String the
        // links.
        if (result instanceof StreamResult) {
            StreamResult failed = (StreamResult)result;
            ZteCloudDiskApplication.getInstance().dispatchOperationError(
                new CloudException(failed.status.message, failed.status.errorCode));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Marks the share as coming from this app, which refuses it if chosen as the target.
        intent.putExtra("isLinkShare", true);
        intent.putExtra(Intent.EXTRA_TEXT, (String)result);
        // A null title gives the chooser the platform's default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
