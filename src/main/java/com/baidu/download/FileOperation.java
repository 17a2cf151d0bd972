/*
 * Base for file operations that share one request shape: a POST to the file endpoint. The query
 * string carries the operation name and access token, and the form-encoded body carries the file
 * list built by buildFileListParams. Subclasses fix the operation name through the constructor and
 * call execute.
 */
package com.baidu.download;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

class FileOperation extends PcsApiBase {
    private String method = null;

    FileOperation(String method_) {
        this.method = method_;
    }

    /**
     * A null or empty list skips the request and returns a default result. If encoding the body
     * throws, httpResult stays null, so the exception message is the one returned.
     */
    protected final FileOpResult execute(List files) {
        FileOpResult result = new FileOpResult();

        if (null != files && 0 < files.size()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", this.method));
            params.add(new BasicNameValuePair("access_token", this.getAccessToken()));

            String url = PCS_HOST + "/rest/2.0/pcs/file?" + this.buildQueryString(params);

            List<NameValuePair> entityParams = this.buildFileListParams(files);
            HttpPost request = new HttpPost(url);

            HttpResult httpResult = null;

            try {
                request.setEntity(new UrlEncodedFormEntity(entityParams, charset));
                httpResult = this.executeRequest(request);
            } catch (UnsupportedEncodingException e) {
                result.status.message = e.getMessage();
            }

            if (null != httpResult) {
                result.status.message = httpResult.errorMessage;

                if (null != httpResult.response) {
                    result = this.parseFileOpResult(httpResult.response);
                }
            }
        }

        return result;
    }
}
