// Stands in for the update server (update.host): appupgrade/multiupdate answers, for each app in
// the request, whether a newer release has been published, both ways as a Java-serialized String
// holding a JSON array; mp/long2short.do gives a short link, which /s/<n> sends on to the long one.
package com.talletia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateServer {
    private static String baseUrl;
    private static final Map<String, JSONObject> releases = new ConcurrentHashMap<>();
    private static final List<String> longUrls = new CopyOnWriteArrayList<>();

    /** Starts the server once on 127.0.0.1 and a free port; returns the value for update.host. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", UpdateServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    /** Publishes a release of an app: the latest versionCode, its summary and download link. */
    public static void publish(String appName, int versionCode, String versionName, String summary, String url) {
        JSONObject release = new JSONObject();
        try {
            release.put("versionCode", versionCode).put("versionName", versionName).put("summary", summary)
                    .put("ZTE_AutoUpdate_Url", url);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        releases.put(appName, release);
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        byte[] answer;
        try {
            if (path.equals("/appupgrade/multiupdate")) {
                String asked = (String) new ObjectInputStream(new ByteArrayInputStream(body)).readObject();
                JSONArray apps = new JSONArray(asked), result = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    JSONObject release = releases.get(app.getString("appName"));
                    boolean newer = release != null && release.getInt("versionCode") > app.getInt("versionCode");
                    JSONObject one = newer ? new JSONObject(release.toString()) : new JSONObject();
                    result.put(one.put("appName", app.getString("appName")).put("hasUpdate", newer));
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(out);
                oos.writeObject(result.toString());
                oos.close();
                answer = out.toByteArray();
            } else if (path.equals("/mp/long2short.do")) {
                String longUrl = null;
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.startsWith("longurl=")) {
                        longUrl = URLDecoder.decode(pair.substring(8), "UTF-8");
                    }
                }
                JSONObject result = new JSONObject().put("code", longUrl == null ? 400 : 200);
                if (longUrl != null) {
                    longUrls.add(longUrl);
                    result.put("url", baseUrl + "/s/" + (longUrls.size() - 1));
                }
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/s/")) {
                ex.getResponseHeaders().set("Location", longUrls.get(Integer.parseInt(path.substring(3))));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            } else {
                answer = null;
            }
        } catch (Exception e) {
            answer = null;
        }
        ex.sendResponseHeaders(answer == null ? 400 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            ex.getResponseBody().write(answer);
        }
        ex.close();
    }

    /** Usage: UpdateServer [appName versionCode versionName summary url] */
    public static void main(String[] args) throws IOException {
        if (args.length == 5) {
            publish(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4]);
        }
        System.out.println("update.host=" + start());
    }
}
