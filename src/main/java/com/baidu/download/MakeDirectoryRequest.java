/*
 * Creates a remote directory with a POST request that has no body; method=mkdir, the access token
 * and the path all travel in the query string. The response is parsed as an upload result.
 */
package com.baidu.download;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>Create dir</p>
 *
 */
final class MakeDirectoryRequest extends PcsApiBase {

    /**
     * create dir
     * 
     * @param path      the dir to be create
     * @return   The request result
     */
    public final UploadResult createDir(String path) {
        UploadResult result = new UploadResult();

        if (null != path && 0 < path.length()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "mkdir"));
            params.add(new BasicNameValuePair("access_token", this.getAccessToken()));
            params.add(new BasicNameValuePair("path", path));

            String url = PCS_HOST + "/rest/2.0/pcs/file?" + this.buildQueryString(params);

            HttpPost request = new HttpPost(url);
            HttpResult httpResult = this.executeRequest(request);

            if (null != httpResult) {
                result.status.message = httpResult.errorMessage;

                if (null != httpResult.response) {
                    // The parsed result is then marked as a directory of size 0. If the parser
                    // returns null, null is returned to the caller instead of the fresh
                    // UploadResult created above.
                    result = this.parseUploadResult(httpResult.response);
                 
                    if(null != result)
                    {
                        result.fileInfo.isDirectory = true;
                        result.fileInfo.size = 0;
                    }
                }
            }
        }

        return result;
    }
}
