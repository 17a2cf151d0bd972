/*
 * Builds a streaming URL for a remote file from method=streaming, the access token, the path, the
 * requested type and a fixed display=1, without sending any request.
 */
package com.baidu.download;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class StreamingUrl extends PcsApiBase {

    /**
     * Get streaming data url
     */
    public final StreamResult getStreamingUrl(String file, String type) {
        StreamResult result = null;

        if (null != file && 0 < file.length()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "streaming"));
            params.add(new BasicNameValuePair("access_token", this.getAccessToken()));
            params.add(new BasicNameValuePair("path", file));
            // The type is added as given, with no null or empty check, unlike the path.
            params.add(new BasicNameValuePair("type", type));

            // display is 1 always.
            params.add(new BasicNameValuePair("display", "1"));

            String url = PCS_HOST + "/rest/2.0/pcs/file?" + this.buildQueryString(params);
            result = new StreamResult();
    
            // the url is only built here, no request is sent
            result.status.errorCode = 0;
            result.url = url;
        }
        
        // A null or empty path yields a new default StreamResult with no url, so the caller always
        // gets an object.
        return (null == result) ? new StreamResult() : result;
    }
}
