package com.baidu.download;

import org.apache.http.HttpResponse;

/** What one HTTP exchange gave: the response, or the message of the failure. */
public class HttpResult {
    /**
     * A null response means the exchange failed and errorMessage says why; callers test response
     * first.
     */
    public HttpResponse response = null;
    public String errorMessage = null;
}
