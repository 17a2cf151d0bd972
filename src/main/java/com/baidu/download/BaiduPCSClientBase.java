/*
 * Gives the app one object for cloud-store file work, holding an access token. For listing, meta,
 * folder creation, delete, copy, move, streaming and quota, it copies that token into a fresh
 * operation object per call. For uploads, downloads, thumbnails, offline tasks and share links, it
 * builds the request itself with buildUrl. Requests run through executeRequest: a null response
 * means the exchange failed and only its message is kept, and replies become result objects that
 * mark success by setting status errorCode to 0. Calls share no state apart from the token, since
 * every call builds its own objects.
 */
package com.baidu.download;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The cloud store's file calls for the app, made with this client's token; each goes through the
 * operation class of its call where there is one.
 */
public class BaiduPCSClientBase extends PcsApiBase {

    public BaiduPCSClientBase() {
    }

    public BaiduPCSClientBase(String token) {
        setAccessToken(token);
    }

    /**
     * Copies this client's current token into a new operation object just before its single call;
     * the object is dropped afterwards.
     */
    private <T extends PcsApiBase> T withToken(T api) {
        api.setAccessToken(getAccessToken());
        return api;
    }

    /** URL of a call on object ("pcs/file", "pcs/thumbnail" ...); pairs with a null value are left out. */
    private String buildUrl(String object, String method, String... pairs) {
        // method and access_token come first, then the remaining arguments alternate name and
        // value, so pairs must hold an even count; e.g. buildUrl("pcs/file", "download", "path",
        // "/a b") gives PCS_HOST/rest/2.0/pcs/file?method=download&access_token=…&path=%2Fa+b.
        List params = new ArrayList();
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        for (int i = 0; i < pairs.length; i += 2)
            if (pairs[i + 1] != null)
                params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return PCS_HOST + "/rest/2.0/" + object + "?" + buildQueryString(params);
    }

    /** Runs a call whose reply is JSON; its status goes into status. */
    private JSONObject callJson(HttpRequestBase request, PcsStatus status) {
        // status.message first holds the transport failure, if any; when a response arrives,
        // readJson overwrites the code and message from the reply body.
        HttpResult httpResult = executeRequest(request);
        status.message = httpResult.errorMessage;
        return (httpResult.response == null) ? null : readJson(httpResult.response, status);
    }

    public final ListResult list(String path, String by, String order) {
        return withToken(new ListFiles()).listDir(path, by, order);
    }

    public final FileMetaInfo meta(String path) {
        return withToken(new FileMeta()).getMeta(path, false);
    }

    public final UploadResult makeDir(String path) {
        return withToken(new MakeDirectoryRequest()).createDir(path);
    }

    public final PcsStatus delete(List<String> paths) {
        return withToken(new DeleteOperation()).execute(paths);
    }

    public final FileOpResult copy(List<FromTo> files) {
        return withToken(new CopyOperation()).copy(files);
    }

    public final FileOpResult move(List<FromTo> files) {
        return withToken(new MoveFile()).move(files);
    }

    public final StreamResult getStreamingUrl(String path, String type) {
        return withToken(new StreamingUrl()).getStreamingUrl(path, type);
    }

    public final AccountInfoResult getQuota() {
        return withToken(new ServerRequestHelper()).getAccountInfo();
    }

    /** Uploads a file: by rapid upload when the store already has its content, else whole. */
    public final UploadResult uploadFile(String localPath, String remotePath, OnDupMode mode) {
        File file = new File(localPath);
        // Files of at least SLICE_SIZE (256 KiB) try rapid upload first; any nonzero code, whether
        // a content miss or a network failure, falls through to a full multipart upload below.
        if (file.length() >= FileSliceUploadClient.SLICE_SIZE) {
            FileSliceUploadClient rapid = new FileSliceUploadClient(getAccessToken());
            rapid.setOnDupMode(mode);
            UploadResult result = rapid.upload(localPath, remotePath);
            if (result.status.errorCode == 0)
                return result;
        }
        // ondup is left out of the query when mode is null, because buildUrl skips pairs with a
        // null value.
        HttpPost post = new HttpPost(buildUrl("pcs/file", "upload", "path", remotePath,
                "ondup", (mode == null) ? null : mode.value));
        MultipartEntity entity = new MultipartEntity();
        // The multipart part takes its file name from the remote path, with any download suffix
        // stripped.
        entity.addPart("uploadedfile", new FileBody(file, ContentType.DEFAULT_BINARY, FileUtils.getFileName(remotePath)));
        post.setEntity(entity);
        UploadResult result = new UploadResult();
        HttpResult httpResult = executeRequest(post);
        result.status.message = httpResult.errorMessage;
        // Without a response the result carries only the transport message; otherwise
        // parseUploadResult builds a new result from the reply's JSON.
        return (httpResult.response == null) ? result : parseUploadResult(httpResult.response);
    }

    public final PcsStatus downloadFile(String remotePath, String localPath) {
        return downloadFile(remotePath, localPath, null);
    }

    /** Downloads a file into localPath, telling listener (when given) the bytes so far. */
    public final PcsStatus downloadFile(String remotePath, String localPath, ProgressListener listener) {
        PcsStatus result = new PcsStatus();
        HttpResult httpResult = executeRequest(new HttpGet(buildUrl("pcs/file", "download", "path", remotePath)));
        result.message = httpResult.errorMessage;
        if (httpResult.response == null)
            return result;
        // A non-200 status is read as a JSON error body rather than written into the local file.
        if (httpResult.response.getStatusLine().getStatusCode() != 200)
            return buildErrorResult(httpResult.response);
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpEntity entity = httpResult.response.getEntity();
            FileUtils.prepareLocalFile(localPath);
            in = entity.getContent();
            out = new FileOutputStream(localPath);
            long done = 0;
            byte[] buffer = new byte[51200];
            // Copies in 50 KiB chunks; the listener gets the running byte total and the entity's
            // content length, which is negative when the server sends no length.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null)
                    listener.onProgress(done, entity.getContentLength());
            }
            // Success is set only after the whole stream was copied; an exception leaves the code
            // as created and records its message instead.
            result.errorCode = 0;
        } catch (Exception e) {
            result.message = e.getMessage();
        } finally {
            // Both streams are closed on every path; closeQuietly ignores null streams and errors
            // from close.
            closeQuietly(in);
            closeQuietly(out);
        }
        return result;
    }

    /** A thumbnail of a stored image, at most width x height, JPEG quality 0-100. */
    public final ThumbnailResult getThumbnail(String path, int quality, int width, int height) {
        ThumbnailResult result = new ThumbnailResult();
        HttpResult httpResult = executeRequest(new HttpGet(buildUrl("pcs/thumbnail", "generate", "path", path,
                "quality", String.valueOf(quality), "width", String.valueOf(width), "height", String.valueOf(height))));
        result.status.message = httpResult.errorMessage;
        if (httpResult.response == null)
            return result;
        if (httpResult.response.getStatusLine().getStatusCode() != 200) {
            result.status = buildErrorResult(httpResult.response);
            return result;
        }
        try {
            InputStream in = httpResult.response.getEntity().getContent();
            // decodeStream returns null for data it cannot decode, and then the status code is
            // left as created, so an undecodable reply still counts as a failure.
            result.bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (result.bitmap != null)
                result.status.errorCode = 0;
        } catch (Exception e) {
            result.status.message = e.getMessage();
        }
        return result;
    }

    /** Asks the store to fetch url into the folder savePath (ending in "/"). */
    public final OfflineTaskResult addOfflineTask(String url, String savePath) {
        OfflineTaskResult result = new OfflineTaskResult();
        // Only the reply's status is kept; nothing else from the JSON body is copied into the
        // result.
        callJson(new HttpPost(buildUrl("services/cloud_dl", "add_task", "source_url", url, "save_path", savePath)),
                result.status);
        return result;
    }

    /** A public link to a stored file. */
    public final StreamResult getShareLink(String path) {
        StreamResult result = new StreamResult();
        JSONObject json = callJson(new HttpPost(buildUrl("pcs/file", "share", "path", path)), result.status);
        // With the null fallback of optString, url stays null when the reply has no link field or
        // was not JSON.
        if (json != null)
            result.url = json.optString("link", null);
        return result;
    }
}
