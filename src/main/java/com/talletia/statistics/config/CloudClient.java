/*
 * Sends one JSON text as an HTTP POST and reports whether the server answered 200; the statistics
 * cache and the feedback agent both post through it. For https URLs the connection gets its own
 * TLS socket factory and the Platform hostname verifier. Any failure, from a bad URL to a timeout,
 * is logged and returned as false rather than thrown.
 */
package com.talletia.statistics.config;

import com.talletia.statistics.StatisticsLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 统计及反馈数据的HTTPS发送端
 */
public final class CloudClient {

    /**
     * POSTs the JSON text to url.
     *
     * @return true when the collector answered 200
     */
    public boolean post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new PlatformTrustManager(this) }, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(new PlatformHostnameVerifier(this));
            }
            // Encoding first gives the exact byte count for fixed-length streaming, so
            // Content-Length matches the body and no chunked encoding is used.
            byte[] body = json.getBytes("UTF-8");
            // Connect and read each wait at most 30 seconds.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Waits for the status line; any status other than 200, 201 included, counts as a
            // failure.
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // The url fills the %s in the message, and the exception goes along with it.
            StatisticsLogger.error("Upload to %s failed.", e, url);
            return false;
        }
    }
}
