/*
 * Lists a remote directory with a GET request to the file endpoint using method=list, with the
 * directory and optional sort parameters in the query string. The response goes to the inherited
 * parseListResult.
 */
package com.baidu.download;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>List files under a directory</p>
 */
final class ListFiles extends PcsApiBase {

    /**
     * 
     * @param dir    The directory to be list
     * @param by     sort key, sent only when not empty
     * @param order  sort order, sent only when not empty
     */
    public final ListResult listDir(String dir, String by, String order) {
        ListResult result = new ListResult();

        if (null != dir && 0 < dir.length()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "list"));
            params.add(new BasicNameValuePair("access_token", this.getAccessToken()));
            params.add(new BasicNameValuePair("path", dir));
            // Sort key and order are checked separately, each sent only when non-empty, so either
            // can be sent without the other.
            if (null != by && 0 < by.length()) {
                params.add(new BasicNameValuePair("by", by));
            }
            if (null != order && 0 < order.length()) {
                params.add(new BasicNameValuePair("order", order));
            }

            String url = PCS_HOST + "/rest/2.0/pcs/file?" + this.buildQueryString(params);

            HttpGet request = new HttpGet(url);
            HttpResult httpResult = this.executeRequest(request);

            if (null != httpResult) {
                // This message is kept only when the response is null; otherwise the parsed result
                // replaces the whole object, message included.
                result.status.message = httpResult.errorMessage;

                if (null != httpResult.response) {
                    result = this.parseListResult(httpResult.response);
                }
            }
        }

        return result;
    }
}
