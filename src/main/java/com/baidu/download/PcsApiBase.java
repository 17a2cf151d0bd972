/*
 * Provides the plumbing every cloud-store request class shares. Each instance holds an access
 * token and an optional ondup value. Static helpers form-encode query parameters, wrap path lists
 * as JSON form values and run a request on a fresh client. executeRequest never throws; it returns
 * either a response or the failure message. The parse methods read a JSON reply into a PcsStatus
 * plus the matching result fields. Subclasses read the token through getAccessToken or the
 * overridable getRequestToken.
 */
package com.baidu.download;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every PCS call: the token and ondup value it sends, the query and form builders, the
 * request runner and the parsers of the store's JSON replies.
 */
public class PcsApiBase {
    /** The PCS host, from the system property pcs.host. */
    static final String PCS_HOST = System.getProperty("pcs.host", "https://pcs.baidu.com");
    static final int RETRY_COUNT = 3;
    static final String charset = "utf-8";

    /**
     * Process-wide values set through the package-private setters and shared by every instance.
     */
    private static String tnConfig = null;
    private static String deviceInfo = null;
    private static String uid = null;

    private String accessToken = null;
    /** the ondup parameter: "overwrite", "newcopy" or null */
    String ondupValue = null;

    static void setTnConfig(String value) {
        tnConfig = value;
    }

    static void setDeviceInfo(String value) {
        deviceInfo = value;
    }

    static void setUid(String value) {
        uid = value;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String token) {
        accessToken = token;
    }

    /** The token a request sends; transfer tasks send the session's. */
    public String getRequestToken() {
        return accessToken;
    }

    final void setDupMode(OnDupMode mode) {
        // A null mode clears ondupValue, and the request builders then leave the ondup parameter
        // out.
        ondupValue = (mode == null) ? null : mode.value;
    }

    public void setOnDupMode(OnDupMode mode) {
        setDupMode(mode);
    }

    static String buildQueryString(List params) {
        // The raw list must hold only NameValuePair items; anything else fails inside format with
        // a ClassCastException.
        return URLEncodedUtils.format((List<NameValuePair>) params, charset);
    }

    /** key={"list":[{"path":p},...]}, in a list the caller may add to. */
    static List buildRequestParams(List paths, String key) {
        // Returns a fresh mutable list; e.g. paths ["/a", "/b"] with key "param" give one pair
        // param={"list":[{"path":"/a"},{"path":"/b"}]}.
        List items = new ArrayList();
        for (Object path : paths)
            items.add(new JSONObject(Collections.singletonMap("path", path)));
        return listParam(key, items);
    }

    /** param={"list":[{"from":f,"to":t},...]} */
    static List buildFileListParams(List files) {
        List items = new ArrayList();
        for (Object o : files) {
            Map<String, String> pair = new HashMap<String, String>();
            pair.put("from", ((FromTo) o).from);
            pair.put("to", ((FromTo) o).to);
            items.add(new JSONObject(pair));
        }
        return listParam("param", items);
    }

    private static List listParam(String key, List items) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair(key,
                new JSONObject(Collections.singletonMap("list", new JSONArray(items))).toString()));
        return params;
    }

    HttpResult executeRequest(HttpRequestBase request) {
        HttpResult result = new HttpResult();
        try {
            // A new client per request means no connection is reused between calls; any exception,
            // a time-out included, becomes errorMessage with response left null.
            result.response = HttpClientFactory.createClient().execute(request);
        } catch (Exception e) {
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Reads a JSON reply into status: its error_code and error_msg, else 0, or the HTTP status
     * when that failed. Returns null when the reply is not JSON.
     */
    static JSONObject readJson(HttpResponse response, PcsStatus status) {
        try {
            int httpStatus = response.getStatusLine().getStatusCode();
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), charset));
            // With no error_code in the body, the HTTP status decides: a 404 reply gives errorCode
            // 404, a 200 reply gives 0. A body that is not JSON throws first, leaving the code as
            // it was and setting only the message.
            status.errorCode = json.optInt("error_code", httpStatus < 300 ? 0 : httpStatus);
            status.message = json.optString("error_msg", null);
            return json;
        } catch (Exception e) {
            status.message = e.getMessage();
            return null;
        }
    }

    static PcsFileEntry toFileEntry(JSONObject json) {
        PcsFileEntry entry = new PcsFileEntry();
        entry.fsId = json.optLong("fs_id");
        entry.path = json.optString("path", null);
        entry.mtime = json.optLong("mtime");
        entry.ctime = json.optLong("ctime");
        entry.size = json.optLong("size");
        entry.isDirectory = json.optInt("isdir") == 1;
        Object blocks = json.opt("block_list");
        // blockList holds the text of block_list when present, such as a JSON array string,
        // otherwise the md5 field, otherwise null.
        entry.blockList = (blocks != null) ? blocks.toString() : json.optString("md5", null);
        return entry;
    }

    final ListResult parseListResult(HttpResponse response) {
        ListResult result = new ListResult();
        JSONObject json = readJson(response, result.status);
        JSONArray list = (json == null) ? null : json.optJSONArray("list");
        // A reply with no list, or one that was not JSON, gives an empty list rather than null.
        for (int i = 0; list != null && i < list.length(); i++)
            result.list.add(toFileEntry(list.optJSONObject(i)));
        return result;
    }

    final FileMetaInfo parseFileMeta(JSONObject json) {
        FileMetaInfo result = new FileMetaInfo();
        // Works on JSON already parsed, so the HTTP status plays no part: a missing error_code
        // counts as success, and only the first list entry is kept.
        result.status.errorCode = json.optInt("error_code", 0);
        result.status.message = json.optString("error_msg", null);
        JSONArray list = json.optJSONArray("list");
        if (list != null && list.length() > 0)
            result.fileInfo = toFileEntry(list.optJSONObject(0));
        return result;
    }

    final FileOpResult parseFileOpResult(HttpResponse response) {
        FileOpResult result = new FileOpResult();
        readJson(response, result.status);
        return result;
    }

    final UploadResult parseUploadResult(HttpResponse response) {
        UploadResult result = new UploadResult();
        JSONObject json = readJson(response, result.status);
        if (json != null)
            result.fileInfo = toFileEntry(json);
        return result;
    }

    /**
     * Used for non-200 replies; when the body is not JSON the status keeps its initial code and
     * the parse exception's message.
     */
    final PcsStatus buildErrorResult(HttpResponse response) {
        PcsStatus result = new PcsStatus();
        readJson(response, result);
        return result;
    }

    /**
     * Errors from close are swallowed so cleanup never replaces the result already built.
     */
    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
        }
    }
}
