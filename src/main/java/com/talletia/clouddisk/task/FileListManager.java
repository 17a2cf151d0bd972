/*
 * Lists cloud folders on a background AsyncTask, rewrites the cached file_list rows of each listed
 * folder, and hands each listing to the host on the main thread. loadAsync walks breadth-first
 * through every subfolder, while refreshAsync lists just the one folder; both go through ListTask.
 * ListTask stops at the first failed listing and reports it as a CloudException through onError.
 * Folders listed before the failure stay rewritten and have already been reported.
 */
package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.baidu.download.PcsFileEntry;
import com.baidu.download.ListResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.callback.DataCallback;
import com.talletia.clouddisk.db.FileListDao;
import com.talletia.clouddisk.util.CloudException;

import java.util.LinkedList;
import java.util.List;

/**
 * Lists cloud folders for a screen and keeps the cached file_list table in step. Each listing
 * reaches the host through onLoaded(list, path); an error through onError.
 */
public final class FileListManager
{
    private DataCallback host;

    public FileListManager(DataCallback host)
    {
        this.host = host;
    }

    /** Lists the folder and every folder below it, reporting each one. */
    public final void loadAsync(String path)
    {
        new ListTask(true).execute(path);
    }

    /** Lists the folder alone. */
    public final void refreshAsync(String path)
    {
        new ListTask(false).execute(path);
    }

    private final class ListTask extends AsyncTask<String, Object, Object>
    {
        private boolean walk;

        ListTask(boolean walk)
        {
            this.walk = walk;
        }

        @Override
        protected Object doInBackground(String... paths)
        {
            // A FIFO queue: removeFirst plus add at the end gives breadth-first order, so a
            // folder's listing is published before those of its subfolders.
            LinkedList<String> folders = new LinkedList<String>();
            folders.add(paths[0]);
            while (!folders.isEmpty()) {
                String folder = folders.removeFirst();
                ListResult result = ZteCloudDiskApplication.getInstance().getCloudClient().list(folder, null, null);
                if (result.status.errorCode != 0) {
                    // The exception is returned rather than thrown, so it reaches onPostExecute on
                    // the main thread; the rest of the queue is abandoned.
                    return new CloudException(result.status.message, result.status.errorCode);
                }
                FileListDao dao = FileListDao.getInstance();
                // Rows whose parentpath is this folder are deleted one by one before the fresh
                // listing is inserted, so entries removed on the server also leave the cache.
                for (PcsFileEntry old : (List<PcsFileEntry>)dao.queryFiles("parentpath", folder)) {
                    dao.deleteFileByPath(old.path);
                }
                dao.insertFiles(result.list);
                // Sends the list and the folder as a two-element progress value; onProgressUpdate
                // unpacks them in that order.
                publishProgress(result.list, folder);
                if (walk) {
                    for (PcsFileEntry entry : result.list) {
                        // Only directories are queued. With walk false nothing is queued, so the
                        // loop ends after the first folder.
                        if (entry.isDirectory) {
                            folders.add(entry.path);
                        }
                    }
                }
            }
            // null tells onPostExecute that every listing succeeded.
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... listing)
        {
            host.onLoaded(listing[0], (String)listing[1]);
        }

        @Override
        protected void onPostExecute(Object error)
        {
            if (error != null) {
                host.onError((CloudException)error);
            }
        }
    }
}
