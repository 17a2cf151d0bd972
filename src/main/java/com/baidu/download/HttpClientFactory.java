/*
 * Builds a new HTTP client for each call, set to give up after 30 seconds of connecting or 60
 * seconds of reading.
 */
package com.baidu.download;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** HTTP clients of the PCS calls, with connect and read time-outs. */
final class HttpClientFactory {
    static HttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        // Socket time-out in milliseconds: a read that stalls for 60 s throws.
        HttpConnectionParams.setSoTimeout(params, 60000);
        return new DefaultHttpClient(params);
    }
}
