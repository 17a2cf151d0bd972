/*
 * Asks an update server whether a newer app version exists and, if it returns a download URL, asks
 * a second service for a short form of that URL. checkUpdate builds a JSON request, posts it as a
 * serialized Java string, reads back a serialized object restricted to java.lang.String, and
 * parses the last array element into an UpdateInfo. All network calls run on the calling thread
 * with 10-second connect and read timeouts, so on Android they must not be made from the main
 * thread. Failures are logged and yield null strings or an UpdateInfo with its fields left unset.
 */
package com.talletia.clouddisk.service.task;

import android.util.Log;

import com.talletia.clouddisk.data.UpdateInfo;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker {

    // The update server, from the setting update.host; by default its two services are on
    // different ports.
    private static final String updateHost = System.getProperty("update.host");

    private static String updateUrl = (updateHost != null ? updateHost : "http://updates.example:10003") + "/appupgrade/multiupdate";

    private static String shortUrlApi = (updateHost != null ? updateHost : "http://updates.example") + "/mp/long2short.do";

    /**
     * Never returns null: a failed request gives a null response, which parseUpdateInfo turns into
     * an empty UpdateInfo.
     */
    public static UpdateInfo checkUpdate() {
        String versionJsonStr = buildRequestJson();
        Log.d("UpdateVersionHelper", "request json str is " + versionJsonStr);
        String responseStr = postUpdateRequest(versionJsonStr);
        Log.d("UpdateVersionHelper", "response json str is " + responseStr);
        UpdateInfo updateInfo = parseUpdateInfo(responseStr);
        // The short URL is requested whenever url was set, even if parsing stopped partway
        // afterwards.
        if (updateInfo.url != null) {
            updateInfo.shortUrl = requestShortUrl(updateInfo.url);
        }
        return updateInfo;
    }
    private static String postUpdateRequest(String json) {
        HttpURLConnection conn = null;
        String serverResponse = null;
        try {
            conn = openConnection(updateUrl, "application/json");
            // The JSON text is sent through Java serialization, not as raw bytes, so the server
            // must read it as a serialized object.
            ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
            out.writeObject(json);
            out.flush();
            out.close();
            
            int code = conn.getResponseCode();
            // Any status other than 200 leaves the response null.
            if (code == 200) {
                InputStream in = conn.getInputStream();
                ObjectInputStream in1 = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
                            ClassNotFoundException {
                        // Only java.lang.String may be read from the response. Any other class, or
                        // a proxy, aborts with InvalidClassException, which is caught below.
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException,
                            ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in response");
                    }
                };
                serverResponse = in1.readObject().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return serverResponse;
    }

    private static String readResponse(HttpURLConnection conn) {
        String result = null;
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int data;
            // Reads byte by byte into memory and decodes the whole body as UTF-8; any exception
            // gives null.
            while ((data = in.read()) != -1) {
                out.write(data);
            }
            in.close();
            result = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static HttpURLConnection openConnection(String url, String contentType)
            throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
        // Both callers POST a body and read a reply, and connect and read each time out after 10
        // seconds.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-type", contentType);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.connect();
        return conn;
    }

    private static String buildRequestJson() {
        // Builds a one-element array, for example
        // [{"appName":"ZCloudDisk","versionCode":…,"country":"GENERIC",…,"client_locale":"en"}]
        // for an English locale.
        JSONArray json = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appName", "ZCloudDisk");
            jsonObj.put("versionCode", CloudDiskUtils.getVersionCode());
            jsonObj.put("versionName", CloudDiskUtils.getVersionName());
            jsonObj.put("country", "GENERIC");
            jsonObj.put("operator", "GENERIC");
            jsonObj.put("device", "GENERIC");
            jsonObj.put("client_locale", Locale.getDefault().getLanguage());
            json.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String requestShortUrl(String longUrl) {
        HttpURLConnection conn = null;
        String shortUlr = null;
        try {
            conn = openConnection(shortUrlApi, "application/x-www-form-urlencoded;charset=UTF-8");
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            String content = "&longurl=" + URLEncoder.encode(longUrl);
            out.print(content);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            if (code == 200) {
                String result = readResponse(conn);
                shortUlr = parseShortUrl(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return shortUlr;
    }

    private static String parseShortUrl(String json) {
        String shortUpdateUrl = null;
        try {
            if (json != null) {
                JSONObject jsonObj = new JSONObject(json);
                // A short URL is returned only when the reply's code field is 200; a missing field
                // throws and gives null.
                int status = jsonObj.getInt("code");
                if (status == 200) {
                    shortUpdateUrl = jsonObj.getString("url");
                    Log.d("UpdateVersionHelper", "shortUpdateUrl is " + shortUpdateUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shortUpdateUrl;
    }

    private static UpdateInfo parseUpdateInfo(String json) {
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            if (json != null) {
                JSONObject jsonObj = null;
                JSONArray jsonArray = new JSONArray(json);
                // The loop keeps only the last element, so [{..},{"hasUpdate":true,..}] is read
                // from the second entry. An empty array leaves jsonObj null and the info empty.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = jsonArray.getJSONObject(i);
                }
                if (jsonObj != null) {
                    // All four fields are required. A missing one throws JSONException after the
                    // earlier ones are set; for example, no summary leaves url set but hasUpdate
                    // unset.
                    if (jsonObj.getBoolean("hasUpdate")) {
                        updateInfo.url = jsonObj.getString("ZTE_AutoUpdate_Url");
                        updateInfo.summary = jsonObj.getString("summary");
                        updateInfo.versionCode = jsonObj.getInt("versionCode");
                        updateInfo.hasUpdate = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateInfo;
    }
}
