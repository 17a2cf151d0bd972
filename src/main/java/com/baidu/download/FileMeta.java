/*
 * Fetches metadata for one remote path with a GET request whose query string carries method=meta,
 * the access token, the path and optionally showdirsize. The JSON body is handed to the inherited
 * parseFileMeta. Building, sending and parsing come from PcsApiBase; this class assembles the
 * parameters and maps each failure into the status message.
 */
package com.baidu.download;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Get file or directory meta info</p>
 */
final class FileMeta extends PcsApiBase {

    /**
     * get meta info of a file
     */
    public final FileMetaInfo getMeta(String path, boolean show_dirsize) {
        // When the path is null or empty, this fresh object is returned untouched, with its
        // default status and no request sent.
        FileMetaInfo result = new FileMetaInfo();

        if (null != path && 0 < path.length()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "meta"));
            params.add(new BasicNameValuePair("access_token", this.getAccessToken()));
            params.add(new BasicNameValuePair("path", path));
            // showdirsize=1 is added only when requested; otherwise the parameter is left out
            // entirely rather than sent as 0.
            if (show_dirsize) {
                params.add(new BasicNameValuePair("showdirsize", "1"));
            }
            String url = PCS_HOST + "/rest/2.0/pcs/file?" + this.buildQueryString(params);

            HttpGet request = new HttpGet(url);
            HttpResult httpResult = this.executeRequest(request);

            if (null != httpResult) {
                // The transport message survives only when there is no response. A successful
                // parse replaces the whole result object, and a parse, IO or JSON failure
                // overwrites the message with the exception's text.
                result.status.message = httpResult.errorMessage;
                
                if (null != httpResult.response) {
                    try {
                        final HttpEntity entity = httpResult.response.getEntity();
                        String jsonString = EntityUtils.toString(entity);
                        JSONObject json = new JSONObject(jsonString);

                        result = this.parseFileMeta(json);
                    } catch (ParseException pe) {
                        result.status.message = pe.getMessage();
                    } catch (IOException ioe) {
                        result.status.message = ioe.getMessage();
                    } catch (JSONException je) {
                        result.status.message = je.getMessage();
                    }
                }
            }
        }

        return result;
    }
}
