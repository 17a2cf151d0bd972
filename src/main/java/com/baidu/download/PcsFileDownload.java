/*
 * Runs a folder download as a resumable transfer task. run lists the remote tree once, depth
 * first, stores the entries as sub-task rows and sums their sizes. It then walks the entries in
 * order, making folders locally and fetching files through downloadEntry into a suffixed temporary
 * file that is renamed when complete. Each entry's id is saved into data1 once it succeeds, and
 * later runs skip every entry whose id is at or below that progress. run holds lock throughout,
 * and its loops stop at the next check once the task is stopped.
 */
package com.baidu.download;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.download.task.TaskCallback;
import com.baidu.download.task.TaskDbManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * Download of a cloud folder (type 3) into the local folder url. The folder tree is listed once
 * into subfiletaskinfo; each file is then fetched under a temporary name, resuming with a Range
 * from the bytes it already has, and data1 keeps the id of the last entry done.
 */
public final class PcsFileDownload extends TransferTask {

    public PcsFileDownload(Cursor cursor) {
        super(cursor);
        type = 3;
        // Resumes from the entry id stored in data1; text that is not a number sets progress to
        // -1, the value a new task starts with.
        if (!TextUtils.isEmpty(data1))
            try {
                setProgress(Long.parseLong(data1));
            } catch (Exception e) {
                setProgress(-1L);
            }
    }

    public PcsFileDownload(String localDir, String remotePath, TaskCallback listener) {
        super(localDir, remotePath);
        this.listener = listener;
        type = 3;
        data1 = "-1";
    }

    @Override
    public final void run() {
        try {
            lock.lock();
            done = false;
            if (isStopped())
                return;
            // A task already in state 110, the state set after a successful run, only reports full
            // progress and finishes with code 0.
            if (state == 110) {
                notifyProgress(size, size);
                finish(0, null);
                return;
            }
            updateState(104);
            finish(0, "task begin running");
            updateSlashIndex(path);
            PcsStatus result = new PcsStatus();
            result.errorCode = 0;
            // Stored rows are tried first, and the server is listed only when none exist, so a
            // resumed task keeps its entry ids.
            if (items.size() <= 0)
                items = queryBlocks(3);
            if (items.size() <= 0) {
                List entries = new ArrayList();
                result = listTree(path, entries);
                // On a listing failure nothing is stored, and the download loop does not run
                // because result carries the error.
                if (result.errorCode == 0) {
                    TaskDbManager.insertSubfileTasks(context, this, entries);
                    items.addAll(entries);
                    long total = 0;
                    for (Object entry : entries)
                        total += ((FileEntry) entry).size;
                    // The summed entry sizes become the task size that full progress is reported
                    // against.
                    saveSize(total);
                }
            }
            for (int index = 0; result.errorCode == 0 && index < items.size() && !isStopped(); index++) {
                FileEntry entry = (FileEntry) items.get(index);
                // Entries with an id at or below the saved one were finished in an earlier run.
                if (entry.id <= getProgress())
                    continue;
                // The local path is url plus the remote path from slashIndex on; e.g. url "/sd/x"
                // with slashIndex 4 and entry "/a/b/c.txt" gives "/sd/x/c.txt".
                String localPath = url + entry.path.substring(slashIndex);
                if (entry.isDirectory)
                    new File(localPath).mkdirs();
                else
                    result = downloadEntry(entry, localPath);
                // Only a finished entry advances data1; a stop midway through a file leaves it to
                // resume from its temporary file.
                if (result.errorCode == 0 && !isStopped())
                    saveStatus(entry.id, "data1");
            }
            if (!isStopped()) {
                // 106 is the failed state; a stopped task changes no state here and does not call
                // finish.
                updateState(result.errorCode == 0 ? 110 : 106);
                if (result.errorCode == 0)
                    notifyProgress(size, size);
                finish(result.errorCode, result.message);
            }
        } catch (Exception e) {
            // any other error fails a running task, so its caller hears of it
            if (!isStopped() && state != 110) {
                updateState(106);
                finish(-1, String.valueOf(e));
            }
        } finally {
            // Runs on every exit, the early returns included, so the start counter is decremented
            // and the lock released each time.
            startCount.getAndDecrement();
            done = false;
            lock.unlock();
        }
    }

    /** Adds every file and folder under dir to entries. */
    private PcsStatus listTree(String dir, List entries) {
        // Recurses depth first, adding each folder before its contents with id 0 and no bytes
        // done; the first failing listing ends the walk and its status is returned up through
        // every level.
        ListFiles listFiles = new ListFiles();
        listFiles.setAccessToken(getRequestToken());
        ListResult listed = listFiles.listDir(dir, null, null);
        for (int i = 0; listed.status.errorCode == 0 && i < listed.list.size(); i++) {
            PcsFileEntry file = listed.list.get(i);
            entries.add(new FileEntry(0L, file.path, file.isDirectory, file.size, 0L));
            if (file.isDirectory)
                listed.status = listTree(file.path, entries);
        }
        return listed.status;
    }

    private PcsStatus downloadEntry(FileEntry entry, String localPath) {
        PcsStatus result = new PcsStatus();
        String tempPath = FileUtils.addTempSuffix(localPath);
        File tempFile = new File(tempPath);
        // bytes on disk that do not match the saved offset are fetched again
        if (tempFile.length() != entry.uploaded) {
            // The bytes counted for this entry are taken back out of the task offset, so the
            // overall count matches what is still on disk.
            offset -= entry.uploaded;
            entry.uploaded = 0;
            tempFile.delete();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("method", "download"));
        params.add(new BasicNameValuePair("access_token", getRequestToken()));
        params.add(new BasicNameValuePair("path", entry.path));
        HttpGet get = new HttpGet(PCS_HOST + "/rest/2.0/pcs/file?" + buildQueryString(params));
        // Requests only the bytes after those already kept; 206 is the partial-content reply to
        // this header.
        if (entry.uploaded > 0)
            get.setHeader("RANGE", "bytes=" + entry.uploaded + "-");
        HttpResult httpResult = executeRequest(get, createHttpClient());
        result.message = httpResult.errorMessage;
        if (httpResult.response == null)
            return result;
        int statusCode = httpResult.response.getStatusLine().getStatusCode();
        if (statusCode != 200 && statusCode != 206)
            return buildErrorResult(httpResult.response);
        RandomAccessFile output = null;
        try {
            FileUtils.prepareLocalFile(tempPath);
            output = new RandomAccessFile(tempPath, "rw");
            // Writing resumes right after the bytes kept in the temporary file.
            output.seek(entry.uploaded);
            InputStream input = httpResult.response.getEntity().getContent();
            long lastUpdate = 0;
            byte[] buffer = new byte[51200];
            for (int n; !isStopped() && (n = input.read(buffer)) > 0;) {
                output.write(buffer, 0, n);
                entry.uploaded += n;
                // Saves the progress numbers with the entry's new byte count against its id after
                // every chunk, so a restart knows where this file stopped.
                saveProgress(taskId, offset + n, entry.id, entry.uploaded);
                lastUpdate = throttleProgress(lastUpdate, offset, size);
            }
            output.close();
            // A stop leaves the temporary file for the next run; otherwise any old file at the
            // target is deleted so the rename can take its place, and only a successful rename
            // sets code 0.
            if (!isStopped()) {
                new File(localPath).delete();
                if (tempFile.renameTo(new File(localPath)))
                    result.errorCode = 0;
            }
        } catch (Exception e) {
            result.message = e.getMessage();
        } finally {
            closeQuietly(output);
            // Aborting releases the request's connection even when the body was not read to its
            // end.
            get.abort();
        }
        return result;
    }
}
