/*
 * Uploads a local file to a remote path with resume support and keeps its progress in the task
 * database. run picks the route. A fresh task at or above FileSliceUploadClient.SLICE_SIZE first
 * tries that client. Otherwise, or when that attempt fails with a code other than 31061, the file
 * goes either in one request or in pieces sent as tmpfile uploads, which createSuperFile then
 * joins by their md5 list. saveProgress stores the block md5s and the byte offset together, and
 * the Cursor constructor reads them back, so a later run resumes after the last finished piece.
 * The shared flags paused, done and startCount are checked between steps, so a pause or a second
 * counted run stops the work.
 */
package com.baidu.download;

import android.database.Cursor;

import com.baidu.download.task.TaskCallback;
import com.baidu.download.task.TaskDbManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件上传任务，支持断点续传。
 * 
 */
public final class FileUploadTask extends TransferTask {

    /**
     * md5string list
     */
    private List<String> blockMd5s = new ArrayList<String>();
    /**
     * overwrite or rename mode derived from the ondup value
     */
    private OnDupMode overwriteMode = null;
    /**
     * maxPieceSize default is 300k, it is adjusted at runtime by file size
     */
    private int maxPieceSize = 307200;

    /**
     * Constructor for create record for db inserted from db.
     * 
     * @param cr
     * 
     */
    public FileUploadTask(Cursor cr) {
        // Rebuilds a task from a stored row: data2 is parsed as a pipe-separated md5 list, the
        // same form saveProgress builds, and data3 holds the ondup value.
        super(cr);
        // The name comes from url, which this class uses as the local source path, since run opens
        // it as a File.
        setFileName(FileUtils.getFileName(this.url));
        String md5s = this.data2;
        if ((md5s != null) && (!md5s.equalsIgnoreCase(""))) {
            PcsLog.info("FileUploadTask", "data2----" + md5s);
            // split takes a regex, so the pipe must be escaped; an unescaped "|" matches the empty
            // string and would split between every character.
            String[] md5list = md5s.split("\\|");
            for (int i = 0; i < md5list.length; i++) {
                String md5 = md5list[i].trim();
                if ((!md5.equalsIgnoreCase(""))) {
                    // Entries of two characters or fewer are dropped, the same filter
                    // uploadInPieces applies to each piece's returned blockList before adding it.
                    if (md5.length() > 2) {
                        blockMd5s.add(md5);
                    }
                }
            }
        }
        // Both constructors set type 0.
        type = 0;
        // ondupValue is restored from data3 before applyOnDupMode maps it, so a resumed task keeps
        // the duplicate mode stored by setOndupMode, which writes data3.
        ondupValue = data3;
        applyOnDupMode();
    }

    /**
     * Constructor for create record for db inserted from Transfter.
     * 
     * @param pcsPath
     * @param localPath
     * @param listener
     * 
     */
    public FileUploadTask(String pcsPath, String localPath,
            TaskCallback listener) {
        // A new task starts with no ondup value in data3 and overwriteMode null; setOndupMode can
        // set both later.
        super(pcsPath, localPath);
        this.listener = listener;
        type = 0;
        data3 = null;
    }

    /**
     * Maps the ondup value to the duplicate-handling mode.
     */
    private void applyOnDupMode() {
        // A null ondupValue leaves overwriteMode as it was; "overwrite" maps to overWrite,
        // "newcopy" to rename, and any other string clears it, so only these two spellings reach
        // FileSliceUploadClient.
        if (ondupValue != null) {
            if (ondupValue.equals("overwrite")) {
                overwriteMode = OnDupMode.overWrite;
            } else {
                if (ondupValue.equals("newcopy")) {
                    overwriteMode = OnDupMode.rename;
                } else {
                    overwriteMode = null;
                }
            }
        }
    }

    /**
     * upload small file,notify progress and then return the operation result.
     * notice: applied for small file only.
     * 
     * @param sourceFile
     *            Pan source file
     * @param pcsPath
     *            the target path for upload file
     * @return
     */
    private UploadResult uploadSmallFile(File sourceFile, String pcsPath) {
        // Sends the whole file to pcsPath in one request, and sets the task state in the finally
        // block. When done is unset, errorCode 0 saves size as the offset and sets state 110, and
        // any other code sets 106. Neither state change happens while paused.
        UploadResult result = new UploadResult();
        RandomAccessFile randomAccessFile = null;
        try {
            notifyProgress(startOffset, size);
            // 校验文件是否重复上传
            if ((startOffset >= size) && (size > 0)) {
                result.status.errorCode = 0;
                return result;
            }
            // start upload small file
            randomAccessFile = new RandomAccessFile(sourceFile, "r");
            // The buffer is sized from the size field rather than from the file; readFully throws
            // an IOException if the file has become shorter, and the catch below keeps its
            // message.
            byte[] bytes = new byte[(int) size];
            randomAccessFile.readFully(bytes);
            // Only the last path segment is sent as the part's file name, and a path without "/"
            // is used whole; for example "/dir/a/b.txt" gives "b.txt".
            int index = pcsPath.lastIndexOf("/");
            String filename = pcsPath;
            if (index != -1) {
                filename = pcsPath.substring(index + 1, pcsPath.length());
            }
            if (paused) {
                PcsLog.info("FileUploadTask", "uploadFileInMutiplePieces------Pause----");
                return result;
            }
            HttpClient httpclient = createHttpClient();
            HttpPost httpost = buildUploadPost(pcsPath);
            // When another run of this task is counted, done makes the finally block skip the
            // state update and then reset done to false.
            if (startCount.get() > 1) {
                PcsLog.info("FileUploadTask",
                        "too many instance running and num is: ----------------"
                                + startCount);
                done = true;
                return result;
            }
            result = uploadPiece(bytes, filename, httpost, httpclient);
            // Error 31061 becomes success when verifyBlockList finds the remote file's block list
            // matches; with blockMd5s empty, verifyBlockList first adds the whole local file's md5
            // to it.
            if (result.status.errorCode == 31061) {
                boolean flag = verifyBlockList(blockMd5s, pcsPath);
                if (flag) {
                    result.status.errorCode = 0;
                    result.status.message = null;
                }
            }
        } catch (FileNotFoundException e) {
            result.status.message = e.getMessage();
        } catch (IOException e) {
            result.status.message = e.getMessage();
        } finally {
            PcsLog.info("FileUploadTask", "uploadFileInSinglePiece----"
                    + result.status.errorCode + " msg:"
                    + result.status.message);
            closeQuietly(randomAccessFile);
            if (!done) {
                if (result.status.errorCode == 0) {
                    if (!paused) {
                        updateState(110);
                    }
                    saveOffset(size);
                } else {
                    if (!paused) {
                        updateState(106);
                    }
                }
            } else {
                done = false;
            }
        }
        return result;
    }

    /**
     * upload one piece
     * 
     * @param bytes
     * @param filename
     * @param httpost
     * @param httpclient
     * @return
     */
    private UploadResult uploadPiece(byte[] bytes, String filename,
            HttpPost httpost, HttpClient httpclient) {
        // Posts one multipart body and returns the parsed server result. The caller's HttpPost
        // gets a new entity on each call, so uploadInPieces can reuse one post and one client for
        // every piece. A null post or a pause returns the freshly built result untouched.
        UploadResult result = new UploadResult();
        if (httpost != null) {
            MultipartEntity multipartEntity = new MultipartEntity();
            ByteArrayBody byteArrayBody = new ByteArrayBody(
                    bytes, filename);
            multipartEntity.addPart("uploadedfile", byteArrayBody);
            httpost.setEntity(multipartEntity);
            if (!paused) {
                HttpResult rhr = executeRequest(httpost, httpclient);
                if (rhr != null) {
                    result.status.message = rhr.errorMessage;
                    // A request that returned an HttpResult without a response body gets code
                    // 39008; a null HttpResult is only logged and keeps the fresh result.
                    if (rhr != null && rhr.response != null) {
                        result = parseUploadResult(rhr.response);
                    } else {
                        result.status.errorCode = 39008;
                        result.status.message = "server respomse null";
                    }
                } else {
                    PcsLog.info("FileUploadTask", "response null ");
                }
                // When no response body arrived, a failed account info request's status replaces
                // the result; otherwise the earlier result is kept.
                if ((rhr == null) || (rhr.response == null)) {
                    ServerRequestHelper serverRequestHelper = new ServerRequestHelper();
                    serverRequestHelper.setAccessToken(getRequestToken());
                    AccountInfoResult accountInfoResult = serverRequestHelper.getAccountInfo();
                    if (null != accountInfoResult && accountInfoResult.status.errorCode != 0) {
                        result.status = accountInfoResult.status;
                    }
                }
            } else {
                PcsLog.info("FileUploadTask", "uploadPiece-----pause----------");
            }
        }
        return result;
    }

    /**
     * upload file in multiple pieces,
     * 
     * @param sourceFile
     * @param pcsPath
     * @return
     */
    private UploadResult uploadInPieces(File sourceFile, String pcsPath) {
        // Sends the file from startOffset in consecutive pieces as temporary uploads, and records
        // each returned block md5 and the new offset after every piece. When no piece failed, it
        // calls createSuperFile to join the pieces at pcsPath. The finally block writes state 110
        // on success, 106 on failure and 105 when a pause stops it with pieces left.
        UploadResult result = new UploadResult();
        if (sourceFile != null) {
            boolean isLastTransChunkFailed = false;
            boolean allPiecesRead = false;
            long totalLength = sourceFile.length();
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(sourceFile, "r");
                long pieceBegin = startOffset;
                long lastprogressUpateSize = 0;
                int curPieceSize = maxPieceSize;
                int shift = 1;
                // Grows the piece size until at most 1024 pieces cover the file, since on exit
                // curPieceSize * 1024 >= totalLength. Example: with maxPieceSize 1048576 and a
                // 1610612736-byte file, 1048576*1024 is smaller, so shift climbs to 16 and
                // curPieceSize becomes 1638400. Once the loop runs, the size is a multiple of
                // 102400.
                while (curPieceSize * 1024L < totalLength) {
                    shift++;
                    curPieceSize = (102400 * shift);
                }
                PcsLog.info("FileUploadTask", "----------onProgress------upload from last stop----"
                        + pieceBegin + " " + totalLength);
                notifyProgress(pieceBegin, totalLength);
                PcsLog.info("FileUploadTask",
                        "----------maxSize:" + curPieceSize + " doneLength:"
                                + pieceBegin + " length:" + totalLength);
                // An offset already at the end means every piece was sent before; the loop sends
                // nothing, and the finally block goes straight to createSuperFile with the md5s
                // restored from data2.
                if (pieceBegin == totalLength) {
                    PcsLog.info("FileUploadTask", "----------last stop not createsuperfile:");
                }
                byte[] bytes = new byte[curPieceSize];
                // A null path makes buildUploadPost send type=tmpfile and no path, so only
                // createSuperFile names the target.
                HttpPost httpost = buildUploadPost(null);
                HttpClient httpclient = createHttpClient();
                // The loop repeats only through the continue after a successful piece while not
                // paused; every other outcome reaches the break below, which records whether the
                // offset reached the end.
                while (true) {
                    if (!paused && !(pieceBegin >= totalLength)) {
                        if (!sourceFile.exists()) {
                            // A source deleted mid-upload fails with 31066, and the failed flag
                            // keeps createSuperFile from running.
                            result.status.errorCode = 31066;
                            result.status.message = "file not exist";
                            isLastTransChunkFailed = true;
                        } else {
                            // The last piece is cut to the remaining bytes and gets its own
                            // smaller buffer, so no bytes left from the previous piece are sent.
                            // Example: 1200000 bytes with 512000-byte pieces sends 512000, 512000,
                            // then 176000.
                            int sendLength = ((curPieceSize + pieceBegin) > totalLength) ? (int) (totalLength - pieceBegin)
                                    : curPieceSize;
                            if (sendLength < curPieceSize) {
                                bytes = new byte[sendLength];
                            }
                            randomAccessFile.seek(pieceBegin);
                            if (randomAccessFile.read(bytes) < 0) {
                                // no more bytes left
                                isLastTransChunkFailed = false;
                            } else if (paused) {
                                PcsLog.info("FileUploadTask",
                                        "uploadFileInMutiplePieces------Pause----");
                                isLastTransChunkFailed = false;
                            } else {
                                if (startCount.get() > 1) {
                                    PcsLog.info("FileUploadTask",
                                            "too many instance running and num is: ----------------"
                                                    + startCount);
                                    // Breaking here skips the allPiecesRead assignment, and done
                                    // makes the finally block leave the state unchanged.
                                    done = true;
                                    break;
                                }
                                // Every piece goes up under the same part name, and the blockList
                                // the server returns for it is what createSuperFile later lists.
                                UploadResult pieceResult = uploadPiece(bytes, "upload.tmp",
                                        httpost, httpclient);
                                PcsLog.info("FileUploadTask", "uploadFileInMutiplePieces----"
                                        + pieceBegin + "/" + sendLength + " errrcode:"
                                        + result.status.errorCode + " msg:"
                                        + result.status.message);
                                if ((pieceResult == null)
                                        || (pieceResult.status.errorCode != 0)) {
                                    // A failed piece copies its code and message into the overall
                                    // result and ends the loop with the offset still at that
                                    // piece, so a resume sends it again.
                                    result.status.errorCode = pieceResult.status.errorCode;
                                    result.status.message = pieceResult.status.message;
                                    isLastTransChunkFailed = true;
                                } else {
                                    PcsLog.info("FileUploadTask", "result.fileInfo.blockList----"
                                            + pieceResult.fileInfo.blockList);
                                    String md5str = pieceResult.fileInfo.blockList;
                                    if (md5str != null) {
                                        md5str = md5str.trim();
                                        if (!md5str.equalsIgnoreCase("")) {
                                            if (md5str.length() > 2) {
                                                blockMd5s.add(md5str);
                                            }
                                        }
                                    }
                                    // The offset advances only after a successful piece, and
                                    // saveProgress stores it together with the md5 list, so both
                                    // stay in step for a resume.
                                    pieceBegin += sendLength;
                                    saveProgress(pieceBegin);
                                    if (!paused) {
                                        // lastprogressUpateSize carries the value throttleProgress
                                        // returns into its next call.
                                        lastprogressUpateSize = throttleProgress(
                                                lastprogressUpateSize, pieceBegin, size);
                                        continue;
                                    }
                                    PcsLog.info("FileUploadTask",
                                            "uploadFileInMutiplePieces------Pause----");
                                    isLastTransChunkFailed = false;
                                }
                            }
                        }
                    } else {
                        isLastTransChunkFailed = false;
                    }
                    // Only an offset exactly at totalLength counts as complete.
                    allPiecesRead = pieceBegin == totalLength;
                    break;
                }
                if (paused) {
                    PcsLog.info("FileUploadTask", "user pause" + paused);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result.status.message = e.getMessage();
                isLastTransChunkFailed = true;
            } catch (IOException e) {
                e.printStackTrace();
                result.status.message = e.getMessage();
                isLastTransChunkFailed = true;
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!done) {
                    // A finished read overrides a late pause, so the pieces are still joined and
                    // reported; if paused is still true below, pieces remain and the state becomes
                    // 105.
                    if (allPiecesRead) {
                        paused = false;
                    }
                    if (paused) {
                        updateState(allPiecesRead ? 110 : 105);
                    } else {
                        // createSuperFile replaces the piece result, so the final code is that of
                        // the join request.
                        if ((!isLastTransChunkFailed) && (!paused)) {
                            result = createSuperFile(blockMd5s, pcsPath);
                        }
                        // With paused false this gives 110 on errorCode 0 and 106 otherwise. If
                        // paused turns true meanwhile, success still gives 110 when all pieces
                        // were read, and anything else gives 105.
                        updateState((result.status.errorCode == 0)
                                && (!paused || allPiecesRead) ? 110
                                : (!paused ? 106 : 105));
                    }
                } else {
                    // A stop caused by another counted run only resets done and leaves the task
                    // state untouched.
                    done = false;
                }

            }
        }
        return result;
    }

    /**
     * createsuperfile
     * 
     * @param md5s
     * @param path
     * @return
     */
    private UploadResult createSuperFile(List<String> md5s, String path) {
        // Asks the server to join the uploaded blocks, in list order, into one file at path. The
        // md5 list goes in the form field param as the JSON object {"block_list":[...]}, and
        // method, token, path and ondup go in the query string. Empty md5s or an empty path return
        // a fresh result without a request. The local paused copy is only read for logging.
        boolean paused = this.paused;
        UploadResult result = new UploadResult();
        if (md5s != null && md5s.size() > 0 && path != null
                && path.length() > 0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method",
                    "createsuperfile"));
            params.add(new BasicNameValuePair("access_token",
                    getRequestToken()));
            params.add(new BasicNameValuePair("path", path));
            if (ondupValue != null) {
                params.add(new BasicNameValuePair("ondup", ondupValue));
            }
            String url = PCS_HOST + "/rest/2.0/pcs/file?";
            url += buildQueryString(params);
            List<NameValuePair> pairsPost = new ArrayList<NameValuePair>();
            if (md5s != null) {
                JSONArray jsonArray = new JSONArray(md5s);
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("block_list", jsonArray);
                JSONObject object = new JSONObject(jsonMap);
                NameValuePair pair = new BasicNameValuePair("param",
                        object.toString());
                pairsPost.add(pair);
                PcsLog.info("FileUploadTask", "md5list----" + object.toString());
            }
            if (paused) {
                PcsLog.info("FileUploadTask", "createSuperFile--pause--");
            }
            HttpPost httpPost = new HttpPost(url);
            try {
                // charset comes from the base class; if it is not supported, the exception message
                // becomes the result and no request is sent.
                HttpEntity entity = new UrlEncodedFormEntity(pairsPost,
                        charset);
                httpPost.setEntity(entity);
                HttpClient httpclient = createHttpClient();
                HttpResult rhr = executeRequest(httpPost, httpclient);
                if (rhr != null) {
                    result.status.message = rhr.errorMessage;
                    result = parseUploadResult(rhr.response);
                    // As in uploadSmallFile, 31061 becomes success when the remote block list
                    // matches md5s.
                    if (result.status.errorCode == 31061) {
                        boolean flag = verifyBlockList(md5s, path);
                        if (flag) {
                            result.status.errorCode = 0;
                            result.status.message = null;
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
                result.status.message = e.getMessage();
            }
        }
        return result;
    }

    /**
     * verifyBlockList used for check blockList
     * 
     * @param md5s
     * @param path
     * @return
     */
    private boolean verifyBlockList(List<String> md5s, String path) {
        // Reads the remote file's metadata and compares its blockList string entry by entry with
        // md5s, returning true when both hold the same entries in the same order. Parsing strips
        // the first and last character of the whole string and of each comma-separated entry.
        // Example: ["a1","b2"] with md5s [a1, b2] leaves "a1","b2", matches a1 in the loop, then
        // matches b2 as the last entry.
        boolean result = false;
        if (md5s == null || path == null || path.length() <= 0) {
            return result;
        }
        FileMeta fileMeta = new FileMeta();
        fileMeta.setAccessToken(getRequestToken());
        FileMetaInfo metaInfo = fileMeta.getMeta(path, false);
        if (metaInfo != null) {
            if (metaInfo.status.errorCode == 0
                    && metaInfo.fileInfo != null) {
                String md5sSrc = metaInfo.fileInfo.blockList;
                if (md5sSrc != null) {
                    int length = md5sSrc.length();
                    md5sSrc = md5sSrc.substring(1, length - 1);
                }
                int md5slen = md5s.size();
                // With no local md5s, the whole local file's md5 is appended to the caller's list,
                // so a one-request upload is compared as a single block; when the caller passes
                // blockMd5s, that field is changed.
                if (md5slen <= 0) {
                    String md5Str = FileUtils.getFileMd5(this.url);
                    if (md5Str != null) {
                        md5s.add(md5Str);
                        md5slen = md5s.size();
                    }
                }
                // compare the local md5 list with the server's block list
                int i;
                // Each pass cuts the leading entry off md5sSrc; the loop stops at the first
                // mismatch or when no comma is left, that is, at the last server entry.
                for (i = 0; i < md5slen && md5sSrc != null; i++) {
                    int length = md5sSrc.indexOf(",");
                    if (length < 0) {
                        break;
                    }
                    String md5Str = md5sSrc.substring(0, length);
                    String md5 = md5Str != null ? md5Str.substring(1,
                            md5Str.length() - 1) : md5Str;
                    md5sSrc = md5sSrc.substring(length + 1);
                    if (!md5s.get(i).equals(md5)) {
                        break;
                    }
                }
                // After a full match i sits at the last local index, the prefix decrement turns
                // the count into that index, and the remaining text is the last server entry.
                // Example: one local md5 and ["a1"] gives i 0 and md5slen 0, then compares a1.
                if (i == --md5slen && md5sSrc != null) {
                    String lastMd5 = md5sSrc != null ? md5sSrc.substring(1,
                            md5sSrc.length() - 1) : md5sSrc;
                    return md5s.get(i).equals(lastMd5);
                }
            }
        }
        return result;
    }

    /**
     * Stores the offset and the collected block md5 list.
     * 
     * @param progress
     */
    private void saveProgress(long progress) {
        // Always updates the in-memory offset, and writes the database only when dbWriteDisabled
        // is false. With md5s collected it writes them joined by "|", the form the Cursor
        // constructor splits; otherwise it writes only the offset.
        offset = progress;
        if (!dbWriteDisabled) {
            StringBuffer sBuffer = new StringBuffer();
            if (blockMd5s.size() > 0) {
                for (String md5 : blockMd5s) {
                    sBuffer.append(md5).append("|");
                }
                // Cuts the trailing "|" left by the loop.
                String md5s = sBuffer.substring(0, sBuffer.length() - 1);
                PcsLog.info("FileUploadTask", "md5list----" + md5s);
                TaskDbManager.updateOffsetAndData2(context, taskId, progress,
                        md5s);
            } else {
                TaskDbManager.updateOffsetSize(context, taskId, progress);
            }

        }
    }

    /**
     * build an upload http post.
     * 
     * @param path
     * @return
     */
    private HttpPost buildUploadPost(String path) {
        // Builds the upload URL with method, token, and either the target path or type=tmpfile
        // when path is null or empty; ondup is added only when set. uploadPiece attaches the body
        // later.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method",
                "upload"));
        params.add(new BasicNameValuePair("access_token",
                getRequestToken()));
        if (path != null && path.length() > 0) {
            params.add(new BasicNameValuePair("path", path));
        } else {
            params.add(new BasicNameValuePair("type",
                    "tmpfile"));
        }

        if (ondupValue != null) {
            params.add(new BasicNameValuePair("ondup", ondupValue));
        }
        String url = PCS_HOST + "/rest/2.0/pcs/file?";
        url += buildQueryString(params);
        HttpPost httpost = null;
        if (url != null && url.length() > 0) {
            httpost = new HttpPost(url);
        }
        return httpost;
    }

    /**
     * set onDup value with different actions.
     * 
     * @param mode
     *            mode indicate rename or overwrite
     */
    public final void setOndupMode(OnDupMode mode) {
        // The ondupValue present after setDupMode is copied to data3, the field the Cursor
        // constructor restores it from, and then mapped to overwriteMode.
        setDupMode(mode);
        data3 = ondupValue;
        applyOnDupMode();
    }

    /**
     * Runs the upload task.
     */
    @Override
    public final void run() {
        try {
            // The lock is held for the whole run, so runs of this task on different threads do not
            // overlap; the finally block releases it.
            lock.lock();
            done = false;
            // A paused task, or one with another counted run, returns at once; the finally block
            // still decrements startCount.
            if (paused || (startCount.get() > 1)) {
                return;
            }
            // A task already in state 110 only reports success again.
            if (state == 110) {
                finish(0, null);
                return;
            }
            PcsLog.info("FileUploadTask", "FileUploadTask----run start");
            // startOffset keeps the offset this run resumes from; uploadSmallFile and
            // uploadInPieces both start there.
            startOffset = offset;
            if (!paused) {
                updateState(104);
                // finish is called with code 0 here as a start notice, and again with the outcome
                // at the end.
                finish(0, "task begin running");
                UploadResult result = new UploadResult();
                String source = this.url;
                String path = this.path;
                PcsLog.info("FileUploadTask", "startUploadingByTask----" + source + " " + path);
                boolean needCommonUpload = true;
                if (source != null && path != null) {
                    // Only a task with no bytes sent tries FileSliceUploadClient, and only for
                    // files of at least SLICE_SIZE; a resumed task goes straight to the common
                    // upload.
                    if (offset <= 0) {
                        File sourcefile = new File(source);
                        long filesize = sourcefile.length();
                        saveSize(filesize);
                        if (filesize >= FileSliceUploadClient.SLICE_SIZE) {
                            FileSliceUploadClient pcsFileUploadClient = new FileSliceUploadClient(
                                    getRequestToken());
                            pcsFileUploadClient.setOnDupMode(overwriteMode);
                            result = pcsFileUploadClient.upload(source, path);
                            // 31061 counts as success when the remote block list matches; when
                            // blockMd5s is empty, verifyBlockList compares against the whole local
                            // file's md5.
                            if (result.status.errorCode == 31061) {
                                if (!(paused || (startCount.get() > 1))) {
                                    boolean suc = verifyBlockList(blockMd5s,
                                            path);
                                    if (suc) {
                                        saveOffset(filesize);
                                        if (!(paused
                                                || (startCount.get() > 1))) {
                                            result.status.errorCode = 0;
                                            notifyProgress(filesize, filesize);
                                            updateState(110);
                                            result.status.message = "cloud upload success";
                                            finish(result.status.errorCode,
                                                    result.status.message);
                                        } else {
                                            finish(0,
                                                    "task paused/deleted by user");
                                        }

                                    } else {
                                        updateState(106);
                                        finish(result.status.errorCode,
                                                result.status.message);
                                    }
                                } else {
                                    finish(0, "task paused/deleted by user");
                                }
                                PcsLog.info("FileUploadTask", "startFileTask errorcode:"
                                        + result.status.errorCode + "  message: "
                                        + result.status.message);
                                // Whatever the check decides, the common upload is skipped after
                                // 31061.
                                needCommonUpload = false;
                            } else if (result.status.errorCode == 0) {
                                needCommonUpload = false;
                                saveOffset(filesize);
                                if (!(paused || (startCount.get() > 1))) {
                                    // still keeping notifying when silent
                                    // upload finished
                                    notifyProgress(filesize, filesize);
                                    updateState(110);
                                    if (result.status.message == null) {
                                        result.status.message = "cloud upload success";
                                    }
                                    finish(result.status.errorCode,
                                            result.status.message);
                                } else {
                                    finish(0, "task paused/deleted by user");
                                }
                                PcsLog.info("FileUploadTask", "startFileTask errorcode:"
                                        + result.status.errorCode + "  message: "
                                        + result.status.message);
                            }
                        }
                    }
                    if (needCommonUpload) {
                        File sourcefile = new File(source);
                        if (sourcefile.exists()) {
                            long filesize = sourcefile.length();
                            if (startOffset <= 0) {
                                saveSize(filesize);
                            }
                            // Piece size tiers: up to 1 MiB uses 300 KiB, up to 5 MiB uses 500
                            // KiB, and larger files use 1 MiB. A file smaller than its piece size
                            // goes in one request. Example: 200000 bytes gets 307200 and uses
                            // uploadSmallFile, while 2000000 bytes gets 512000 and goes in four
                            // pieces.
                            if (filesize <= 1048576L) {
                                maxPieceSize = 307200;// 300k
                            } else if (filesize <= 5242880L) {
                                maxPieceSize = 512000;// 500k
                            } else {
                                maxPieceSize = 1048576;// 1M
                            }
                            PcsLog.info("FileUploadTask",
                                    "length----" + filesize + " MaxPieceSize:"
                                            + maxPieceSize);
                            if (maxPieceSize > filesize) {
                                result = uploadSmallFile(sourcefile, path);
                            } else {
                                result = uploadInPieces(sourcefile, path);
                            }
                            if (result.status.errorCode == 0 && !paused) {
                                PcsLog.info("FileUploadTask", "----------onProgress------upload from last stop----"
                                        + filesize + " " + filesize);
                                notifyProgress(filesize, filesize);
                            }
                        } else {
                            if (sourcefile.exists()
                                    && sourcefile.length() == 0) {
                                updateState(106);
                                PcsLog.info("FileUploadTask", "file size is zero :" + source);
                                result.status.errorCode = 31066;
                                result.status.message = "file size is zero";
                            } else {
                                // A missing source file fails the task with 31066 and state 106.
                                updateState(106);
                                PcsLog.info("FileUploadTask", "file not exist:" + source);
                                result.status.errorCode = 31066;
                                result.status.message = "file not exist";
                            }
                        }

                        // The outcome is reported only when not paused and no other run is
                        // counted; with another run counted, a stop notice is sent instead, and a
                        // paused task gets no finish call here.
                        if (!(paused || (startCount.get() > 1))) {
                            finish(result.status.errorCode,
                                    result.status.message);
                        } else if (!paused) {
                            finish(0, "task paused/deleted by user");
                        }
                    }
                }
                if (needCommonUpload) {
                    PcsLog.info("FileUploadTask", "----------onProgress----------"
                            + result.status.errorCode + " msg:"
                            + result.status.message);
                }
            }
        } catch (Exception e) {
            // any other error fails a running task, so its caller hears of it
            if (!isStopped() && state != 110) {
                updateState(106);
                finish(-1, String.valueOf(e));
            }
        } finally {
            // Runs on every exit, including early returns and caught exceptions, so the run
            // count and lock stay balanced.
            startCount.getAndDecrement();
            done = false;
            lock.unlock();
        }
        // Logged after the lock has been released.
        PcsLog.info("FileUploadTask", "FileUploadTask----run end");
    }
}
