/*
 * Downloads one remote file, or a set of remote files bundled as one zip, into a local temporary
 * file, and renames that file to its final path when the transfer completes. run() holds the lock
 * and checks the local file against the saved offset. It then sends either a GET for a single
 * file, resumed with a Range header, or a form POST for a batch, and streams the body to disk
 * through startDownloading or startBatchDownloading. Both loops save the offset after each written
 * chunk and report progress. Their finally blocks set the task state, rename a finished file,
 * record the new path in the task database and invoke finish. The counter startCount and the flags
 * paused and done are checked throughout, so a second running instance or a pause stops the
 * transfer between chunks.
 */
package com.baidu.download;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.download.task.TaskCallback;
import com.baidu.download.task.TaskDbManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public final class DownloadTask extends TransferTask {

    /**
     * True when data1 is "1"; run then requests the "stream" endpoint.
     */
    private boolean isStream = false;
    /**
     * True when data1 is "0"; the task then posts batchSources for one zip instead of fetching
     * path.
     */
    private boolean isBatch = false;
    /**
     * Holds data2 when data1 is "2"; a non-empty value sends the request as method=streaming with
     * this type.
     */
    private String fileType = "";
    /**
     * Remote paths parsed from data2 for a batch task, kept in their order with blank entries
     * dropped.
     */
    private List batchSources = new ArrayList();
    /**
     * When true, the transfer methods leave finish to batchDownloadFiles, which may unzip first,
     * and run does not short-circuit a task already in state 110.
     */
    private boolean skipCallback = false;

    /**
     * Restores a task from a stored row. The saved offset becomes the resume point, and
     * data1/data2 are decoded into the mode fields.
     */
    public DownloadTask(Cursor downloadCursor) {
        super(downloadCursor);
        type = 1;
        startOffset = offset;
        readDownloadMode();
    }

    /**
     * Creates a new plain download. localPath gets the temporary suffix, so the partial file never
     * sits at the final name.
     */
    public DownloadTask(String localPath, String targetPath, TaskCallback listener) {
        super(FileUtils.addTempSuffix(localPath), targetPath);
        this.listener = listener;
        type = 1;
        startOffset = offset;
        PcsLog.info("DownloadTask", "remotepath http = " + targetPath);
        isStream = false;
        isBatch = false;
        fileType = "";
        // "3" matches none of the codes readDownloadMode recognizes, so that method would leave
        // the plain single-file defaults in place.
        data1 = "3";
        data2 = "";
    }

    /**
     * Decodes data1 as the mode code and data2 as its argument; a null or any other data1 leaves
     * the fields untouched. Example: data1 "0" with data2 "/a/x.jpg| |/a/y.jpg" gives batchSources
     * [/a/x.jpg, /a/y.jpg], because the blank middle entry is dropped after trim.
     */
    private void readDownloadMode() {
        if (data1 != null) {
            if (data1.equalsIgnoreCase("0")) {
                isBatch = true;
                if (data2 != null && !data2.equalsIgnoreCase("")) {

                    // The pipe is escaped because split takes a regular expression.
                    String[] pcsFiles = data2.split("\\|");
                    for (int i = 0; i < pcsFiles.length; i++) {
                        String tmpName = pcsFiles[i].trim();
                        if (tmpName == null) {
                            return;
                        }
                        if (!tmpName.equalsIgnoreCase("")) {
                            batchSources.add(tmpName);
                        }
                    }
                }
            } else if (data1.equalsIgnoreCase("1")) {
                isBatch = false;
                isStream = true;
                fileType = "";
            } else if (data1.equalsIgnoreCase("2")) {
                isBatch = false;
                isStream = false;
                fileType = data2;
            }

        }
    }

    /**
     * Builds the GET for a single file and hands it to startDownloading. method is the URL path
     * segment ("stream" or "file"), and a non-empty streamType switches the query method to
     * streaming. The caller always receives a PcsStatus, never null.
     */
    private PcsStatus downloadFile(String src, String dstFile, String method, String streamType) {
        // startOffset is the resume point fixed by run before this call; it decides between a
        // ranged request, an already-complete file and a full download.
        long orignalOffset = startOffset;
        PcsLog.info("DownloadTask", "downloadFileFromServer source:" + src + " target:" + dstFile + " this.orignalOffset:" + orignalOffset);
        PcsStatus result = null;
        if (src != null && dstFile != null && src.length() > 0 && dstFile.length() > 0) {
            List parameters = new ArrayList();
            String methodDownload = "download";
            if (streamType != null && streamType.length() > 0) {
                methodDownload = "streaming";
                parameters.add(new BasicNameValuePair("type", streamType));
            }
            parameters.add(new BasicNameValuePair("method", methodDownload));
            parameters.add(new BasicNameValuePair("access_token", getRequestToken()));
            parameters.add(new BasicNameValuePair("path", src));

            // The result has the form host + /rest/2.0/pcs/<method>?<query>, for example
            // .../pcs/file?... for a plain or typed file.
            String sourceStr = PCS_HOST + "/rest/2.0/pcs/" + method + "?" + buildQueryString(parameters);

            HttpGet httpGet = new HttpGet(sourceStr);
            // Resumes only when the total size is known and some, but not all, of it is on disk.
            // Example: size 10000 and offset 4000 send RANGE bytes=4000-, and the reply carries
            // the last 6000 bytes.
            if (size != 0 && orignalOffset != 0 && orignalOffset < size) {
                httpGet.setHeader("RANGE", "bytes=" + orignalOffset + "-");
                PcsLog.info("DownloadTask", "downloadFileFromServer orignalOffset:" + orignalOffset + " size:" + size);
            } else if (orignalOffset == size && orignalOffset > 0) {
                PcsLog.info("DownloadTask", "downloadFileFromServer end of file:" + orignalOffset + " size:" + size);
                updateState(110);
                boolean success = finalizeFile(dstFile);
                if (success) {
                    TaskDbManager.updateTaskColumn(context, taskId, url, "local_url");
                }
                finish(0, "end of file");
                return new PcsStatus();
            }
            // Invalid or empty src or dstFile skip the request entirely, and the caller gets an
            // empty PcsStatus.
            result = startDownloading(httpGet, dstFile);
        }

        // startDownloading returns null when another instance is running; this keeps the caller
        // from receiving null.
        if (result == null) {
            result = new PcsStatus();
        }

        PcsLog.info("DownloadTask", "downloadFileFromServer end");
        return result;
    }

    /**
     * 执行下载的过程
     */
    private PcsStatus startDownloading(HttpRequestBase httpRequest, String localPath) {
        PcsLog.info("DownloadTask", " mRunningOrWaitingTasks is " + startCount);
        PcsLog.info("DownloadTask", "startDownloading start");
        // This object is the one the finally block reads, even on the paths where the try block
        // returns null.
        PcsStatus result = new PcsStatus();
        int state = -1;
        RandomAccessFile output = null;
        try {
            // startCount above one means another run is active. This one backs off and sets done,
            // so the finally block neither changes the state nor renames the file.
            if (startCount.get() > 1) {
                PcsLog.info("DownloadTask", "too many instance running and num is: ----------------" + startCount);
                result.errorCode = 0;
                done = true;
                return null;
            }
            HttpResult response = executeRequest(httpRequest, createHttpClient());
            // Checked again after the request, which can block long enough for another instance to
            // start.
            if (startCount.get() > 1) {
                PcsLog.info("DownloadTask", "too many instance running and num is: ----------------" + startCount);
                result.errorCode = 0;
                done = true;
                return null;
            }
            result.message = response.errorMessage;
            // A pause during the request skips the body. errorCode is forced to 0 only when the
            // request itself returned no error message.
            if (paused) {
                PcsLog.info("DownloadTask", "startDownloading user pause----------------" + paused);
                state = 105;
                if (result.message == null) {
                    result.errorCode = 0;
                }
            } else if (response.response != null) {
                long fileLength = 0;
                int statusCode = response.response.getStatusLine().getStatusCode();
                Header[] requestHeaders = response.response.getHeaders("Content-Length");
                if (requestHeaders.length > 0) {
                    // Content-Length is the length of this response only. On a ranged request it
                    // is the remaining bytes, not the whole file, and on an error it is the error
                    // body's, so it is stored as the size only while no size is known yet and the
                    // reply carries the file (200 / 206).
                    long tmpSize = Long.valueOf(requestHeaders[0].getValue());
                    if (tmpSize > 0 && size == 0 && (HttpStatus.SC_OK == statusCode || HttpStatus.SC_PARTIAL_CONTENT == statusCode)) {
                        saveSize(tmpSize);
                        PcsLog.info("DownloadTask", "startDownloading setFileSize:" + tmpSize + " mSize:" + size);
                    }
                    // fileLength is this reply's own byte count, used below to spot the chunk that
                    // completes the body.
                    fileLength = tmpSize;
                }
                PcsLog.info("DownloadTask", "startDownloading statusCode " + statusCode + " requestHeaders.length =" + requestHeaders.length + " size" + fileLength);
                if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_PARTIAL_CONTENT == statusCode) {
                    // Opened in "rw" mode, so an existing partial file is kept and written in
                    // place instead of being truncated.
                    output = new RandomAccessFile(localPath, "rw");
                    HttpEntity entity = response.response.getEntity();
                    InputStream input = entity.getContent();
                    if (input != null) {
                        long progressTime = 0;
                        // Reads and writes in 51200-byte (50 KiB) chunks.
                        byte[] buffer = new byte[51200];
                        int readLen;
                        long total = 0;
                        // Seeks to the resume point when both size and offset are known, placing a
                        // ranged body right after the bytes already on disk.
                        if (size != 0 && startOffset != 0) {
                            PcsLog.info("DownloadTask", "startDownloading from last stop:" + startOffset + " mSize:" + size);
                            output.seek(startOffset);
                        }
                        while (true) {
                            // Pause is checked before each read, after it, and after each write,
                            // so a pause stops the loop within one chunk.
                            if (paused) {
                                state = 105;
                                break;
                            }
                            readLen = input.read(buffer, 0, buffer.length);
                            if (readLen > 0) {
                                if (paused) {
                                    PcsLog.info("DownloadTask", "startDownloading user pause----------------" + paused);
                                    state = 105;
                                    break;
                                }
                                // Another instance appearing mid-transfer ends this one at once;
                                // done makes the finally block leave the state and the file alone.
                                if (startCount.get() > 1) {
                                    PcsLog.info("DownloadTask", "too many instance running and num is: ----------------" + startCount);
                                    result.errorCode = 0;
                                    done = true;
                                    return null;
                                }
                                output.write(buffer, 0, readLen);
                                total += readLen;
                                // The offset is stored after each chunk so a later run can resume
                                // from it.
                                saveOffset(startOffset + total);
                                // Example: resuming at 4000 with a Content-Length of 6000, the
                                // chunk that brings total to 6000 reports 10000 of size directly,
                                // so the final position is reported unthrottled.
                                if (fileLength > 0 && total >= fileLength) {
                                    notifyProgress(startOffset + total, size);
                                    PcsLog.info("DownloadTask", "startDownloading ----------onProgress----------" + (startOffset + total) + " " + size);
                                } else {
                                    // throttleProgress returns the time stamp to pass back on the
                                    // next chunk.
                                    progressTime = throttleProgress(progressTime, startOffset + total, size);
                                }
                                if (paused) {
                                    PcsLog.info("DownloadTask", "startDownloading user pause----------------" + paused);
                                    state = 105;
                                    break;
                                }
                            } else {
                                // A non-positive read, -1 at end of stream, ends the body.
                                break;
                            }
                        }
                        // Flushes the written bytes to the device before the state can become
                        // complete and the file be renamed.
                        output.getFD().sync();
                        result.errorCode = 0;
                        // A loop left for a pause stays paused, though a resume may clear the flag
                        // while the data is flushed.
                        if (paused || state == 105) {
                            PcsLog.info("DownloadTask", "startDownloading user pause" + paused);
                            state = 105;
                        } else {
                            state = 110;
                            notifyProgress(total + startOffset, size);
                        }
                    }
                } else {
                    // Any status other than 200 or 206 is turned into an error result by
                    // buildErrorResult.
                    result = buildErrorResult(response.response);
                }
            } else {
                PcsLog.info("DownloadTask", "startDownloading response.response null");
                // A missing response object is reported as code 39008.
                result.errorCode = 39008;
                result.message = "server respomse null";
            }
        } catch (FileNotFoundException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } finally {
            PcsLog.info("DownloadTask", "startDownloading resultCode/msg" + result.errorCode + " " + result.message);
            closeQuietly(output);
            // A nonzero error code overrides the computed state with 106.
            if (result.errorCode != 0) {
                state = 106;
            }
            boolean success = false;
            // done is set only by the another-instance checks; it is cleared here so it does not
            // carry over to a later run.
            if (!done) {
                // A task already in state 110 is not updated or renamed again.
                if (getState() != 110) {
                    // A paused task's state is not written here; 105 is only computed.
                    if (!paused) {
                        updateState(state);
                    }
                    // Only a completed transfer renames the temp file and stores the new path in
                    // the task row's local_url column.
                    if (state == 110) {
                        success = finalizeFile(localPath);
                        if (success) {
                            TaskDbManager.updateTaskColumn(context, taskId, url, "local_url");
                        }
                    }
                }

            } else {
                done = false;
            }
            // The callback is skipped while paused, and when skipCallback leaves it to
            // batchDownloadFiles.
            if (!skipCallback) {
                if (!paused) {
                    finish(result.errorCode, result.message);
                }
            }
        }
        PcsLog.info("DownloadTask", " startDownloading end");
        return result;
    }

    /**
     * Posts the list of remote paths to the batchdownload method, which returns them as one zip,
     * and saves that zip to dstFile. With skipCallback set, this method calls finish instead of
     * startBatchDownloading, and a finished transfer is unzipped first.
     */
    private PcsStatus batchDownloadFiles(List src, String dstFile) {
        PcsLog.info("DownloadTask", "batchDownloadFiles start" + ( (src != null) ? src.toString() : ""));
        PcsStatus result = null;
        if (src != null && src.size() > 0 && dstFile != null && dstFile.length() > 0) {
            List parameters = new ArrayList();
            // The token and the method go in the URL; the file list goes in the form body.
            parameters.add(new BasicNameValuePair("access_token", getRequestToken()));
            String methodDownload = "batchdownload";
            parameters.add(new BasicNameValuePair("method", methodDownload));
            String sourceStr = PCS_HOST + "/rest/2.0/pcs/file?" + buildQueryString(parameters);
            try {
                // buildRequestParams turns the source list into the zipcontent form field.
                List formParams = buildRequestParams(src, "zipcontent");

                // The zip name is the part of dstFile after its last '/'.
                String zipName = dstFile.substring(dstFile.lastIndexOf("/") + 1);
                // Example: dstFile "/sdcard/x/photos.zip" gives zipname "photos.zip". Without any
                // '/', lastIndexOf is -1 and the whole string is used.
                formParams.add(new BasicNameValuePair("zipname", zipName));

                HttpPost httpPost = new HttpPost(sourceStr);
                // The form body is encoded with charset; an unsupported charset throws and leaves
                // result null.
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(formParams, charset);
                httpPost.setEntity(urlEncodedFormEntity);
                result = startBatchDownloading(httpPost, dstFile);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ae) {
                ae.printStackTrace();
            }
        }
        // If the request could not be built, the caller gets an empty result and no finish call is
        // made here.
        if (result == null) {
            result = new PcsStatus();
        } else {
            // Unzips only a download that ended without error, without a pause, as the single
            // instance and in state 110.
            if (skipCallback && result.errorCode == 0 && !paused && startCount.get() <= 1 && 110 == getState()) {
                FileUtils.unzipFile(dstFile, result);
            }
            if (skipCallback) {
                finish(result.errorCode, result.message);
            }
        }

        PcsLog.info("DownloadTask", "batchDownloadFiles end");
        return result;
    }

    /**
     * Writes the batch zip with the same pause, instance and finally handling as startDownloading,
     * with three differences. The size is never learned from the reply. Progress goes through
     * throttleProgressOnly, with notifyFinished at the end. finish is called even while paused.
     */
    private PcsStatus startBatchDownloading(HttpRequestBase httpRequest, String localPath) {
        PcsLog.info("DownloadTask", " mRunningOrWaitingTasks is " + startCount);
        PcsLog.info("DownloadTask", "startDownloading start");
        PcsStatus result = new PcsStatus();
        int state = -1;
        RandomAccessFile output = null;
        try {
            if (startCount.get() > 1) {
                PcsLog.info("DownloadTask", "too many instance running and num is: ----------------" + startCount);
                result.errorCode = 0;
                done = true;
                return null;
            }
            HttpResult response = executeRequest(httpRequest, createHttpClient());
            if (startCount.get() > 1) {
                PcsLog.info("DownloadTask", "too many instance running and num is: ----------------" + startCount);
                result.errorCode = 0;
                done = true;
                return null;
            }
            result.message = response.errorMessage;
            if (paused) {
                PcsLog.info("DownloadTask", "startDownloading user pause----------------" + paused);
                state = 105;
                if (result.message == null) {
                    result.errorCode = 0;
                }
            } else if (response.response != null) {
                int statusCode = response.response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_PARTIAL_CONTENT == statusCode) {
                    output = new RandomAccessFile(localPath, "rw");
                    HttpEntity entity = response.response.getEntity();
                    InputStream input = entity.getContent();
                    if (input != null) {
                        long progressTime = 0;
                        byte[] buffer = new byte[51200];
                        int readLen;
                        long localLength = 0;
                        long total = 0;
                        // Seeks whenever there is a resume point, without needing a known size.
                        if (startOffset != 0) {
                            PcsLog.info("DownloadTask", "startBatchDownloading from last stop: mOrignalOffset: " + startOffset);
                            output.seek(startOffset);
                        }
                        while (true) {
                            // Unlike the single-file loop, pause is checked only after a chunk has
                            // been read.
                            readLen = input.read(buffer, 0, buffer.length);
                            if (readLen > 0) {
                                if (paused) {
                                    PcsLog.info("DownloadTask", "startBatchDownloading user pause----------------" + paused);
                                    state = 105;
                                    break;
                                }
                                if (startCount.get() > 1) {
                                    PcsLog.info("DownloadTask", "too many instance running and num is: ----------------" + startCount);
                                    result.errorCode = 0;
                                    done = true;
                                    return null;
                                }
                                // The stream restarts from the beginning, so skip bytes already on disk
                                if (readLen + localLength > startOffset) {
                                    if (localLength <= startOffset) {
                                        // tmpOffset is below readLen here because this chunk ends
                                        // past startOffset.
                                        int tmpOffset = (int) (startOffset - localLength);
                                        output.write(buffer, tmpOffset, readLen - tmpOffset);
                                        total += readLen - tmpOffset;
                                    } else {
                                        output.write(buffer, 0, readLen);
                                        total += readLen;
                                    }
                                } else {
                                    localLength += readLen;
                                    continue;
                                }
                                localLength += readLen;
                                saveOffset(startOffset + total);
                                // Progress is counted from startOffset, so it includes the bytes
                                // already on disk.
                                progressTime = throttleProgressOnly(progressTime, startOffset + total, size);
                            } else {
                                break;
                            }
                        }
                        output.getFD().sync();
                        result.errorCode = 0;

                        if (paused || state == 105) {
                            PcsLog.info("DownloadTask", "startDownloading user pause" + paused);
                            state = 105;
                        } else {
                            state = 110;
                            // Completion is signalled through notifyFinished instead of a final
                            // progress call.
                            notifyFinished();
                        }
                    }
                } else {
                    result = buildErrorResult(response.response);
                }
            } else {
                PcsLog.info("DownloadTask", "startDownloading response.response null");
                result.errorCode = 39008;
                result.message = "server respomse null";
            }
        } catch (FileNotFoundException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } finally {
            PcsLog.info("DownloadTask", "startDownloading resultCode/msg" + result.errorCode + " " + result.message);
            closeQuietly(output);
            if (result.errorCode != 0) {
                state = 106;
            }
            boolean success = false;
            if (!done) {
                if (getState() != 110) {
                    if (!paused) {
                        updateState(state);
                    }
                    if (state == 110) {
                        success = finalizeFile(localPath);
                        if (success) {
                            TaskDbManager.updateTaskColumn(context, taskId, url, "local_url");
                        }
                    }
                }

            } else {
                done = false;
            }
            // Here finish runs even when paused; only skipCallback suppresses it.
            if (!skipCallback) {
                finish(result.errorCode, result.message);
            }
        }
        PcsLog.info("DownloadTask", " startDownloading end");
        return result;
    }

    /**
     * Renames the file to its path without the temporary suffix, replacing any existing file
     * there, and points url at the new path. The result is false when the path is empty, the file
     * is missing, no suffix was present, or the rename fails.
     */
    private boolean finalizeFile(String file) {
        boolean success = false;
        try {
            if (!TextUtils.isEmpty(file)) {
                File src = new File(file);
                if (src.exists()) {
                    String dstPath = FileUtils.removeTempSuffix(file);
                    if (!file.equals(dstPath)) {
                        File dst = new File(dstPath);
                        if (dst.exists()) {
                            dst.delete();
                        }
                        success = src.renameTo(dst);
                        if (success) {
                            // url now names the final file, so later pauseAndSave or run calls act
                            // on it.
                            url = dstPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Decides whether to delete the local file before the base pause/save runs, using the state
     * and size at entry, and deletes it afterwards. The file is kept only when the task is in
     * state 110 and the file holds at least size bytes. Example: state 110 with a 10000-byte file
     * and size 10000 is kept, while state 105 is deleted at any length.
     */
    @Override
    protected final void pauseAndSave() {
        PcsLog.info("DownloadTask", "remove delete file " + size);
        File file = new File(url);
        boolean shouldDelete = false;

        if (file.exists() && (getState() != 110 || file.length() < size)) {
            shouldDelete = true;
        }

        super.pauseAndSave();

        if (shouldDelete) {
            // A failed delete is only logged.
            if (!file.delete()) {
                PcsLog.error("DownloadTask", "delete file failed");
            }
        }
    }

    /**
     * Runs one download attempt while holding the lock. It exits at once when paused or when
     * another instance is counted, and it finishes a completed task without a request. Otherwise
     * it checks the local file against the saved offset and dispatches by mode.
     */
    @Override
    public final void run() {
        try {
            lock.lock();
            done = false;
            if (paused || startCount.get() > 1) {
                return;
            }
            // A task already in state 110 only needs its temp file renamed and the callback.
            if (state == 110 && !skipCallback) {
                if (finalizeFile(url)) {
                    TaskDbManager.updateTaskColumn(context, taskId, url, "local_url");
                }
                finish(0, null);
                return;
            } else {
                PcsLog.info("DownloadTask", "downloadFile----run start: batchDownload:" + isBatch + " isStream:" + isStream + " fileType:" + fileType + " batchSources" + batchSources.toString());

                // The persisted offset becomes this attempt's resume point.
                startOffset = offset;
                PcsLog.info("DownloadTask", "initFileOffset ");
                boolean loadOK = true;
                if (!FileUtils.prepareLocalFile(url)) {
                    loadOK = false;
                } else {
                    File file = new File(url);
                    boolean reset;
                    if (file.exists()) {
                        long length = file.length();
                        PcsLog.info("DownloadTask", "initFileOffset  file length:" + length + " :orignalOffset" + startOffset + " size:" + size);
                        // The file length must equal the saved offset to resume. Example: offset
                        // 5000 with 4096 bytes on disk deletes the file and restarts from 0.
                        if (length != startOffset) {
                            PcsLog.info("DownloadTask", "initFileOffset  file reset");
                            if (!file.delete()) {
                                PcsLog.info("DownloadTask", "initFileOffset  delete file failed file is " + url);
                            }
                            reset = true;
                        } else {
                            reset = false;
                        }
                    } else if (startOffset != 0) {
                        PcsLog.info("DownloadTask", "initFileOffset  file not exist orignalOffset:" + startOffset);
                        reset = true;
                    } else {
                        reset = false;
                    }
                    if (reset) {
                        PcsLog.info("DownloadTask", "initFileOffset  reset to initial ");
                        startOffset = 0;
                        // Both the resume point and the saved offset are zeroed so they agree with
                        // the empty file.
                        offset = 0;
                    }
                }
                // A failure to prepare the local file is reported and ends the run.
                if (!loadOK) {
                    finish(31067, "Load file failed");
                    return;
                }
                if (!paused) {
                    // State 104 and a finish(0, ...) callback announce the start before the
                    // request is sent.
                    updateState(104);
                    finish(0, "task begin running");
                    if (!isBatch) {
                        if (isStream) {
                            // No type is passed for a stream, so the query method stays download
                            // while the path segment is stream.
                            downloadFile(path, url, "stream", null);
                        } else if (fileType != null && !fileType.equalsIgnoreCase("")) {
                            downloadFile(path, url, "file", fileType);
                        } else {
                            downloadFile(path, url, "file", null);
                        }
                    } else {
                        // A batch task writes the zip to url, the same temp path.
                        batchDownloadFiles(batchSources, url);
                    }
                }
            }
        } catch (Exception e) {
            // any other error fails a running task, so its caller hears of it
            if (!isStopped() && state != 110) {
                updateState(106);
                finish(-1, String.valueOf(e));
            }
        } finally {
            PcsLog.info("DownloadTask", " mRunningOrWaitingTasks is " + startCount);
            // Every run, including the early returns, decrements startCount once here.
            startCount.getAndDecrement();
            done = false;
            // The lock is released last, after done is cleared.
            lock.unlock();
        }
        PcsLog.info("DownloadTask", "downloadFile----run end");
    }

}
