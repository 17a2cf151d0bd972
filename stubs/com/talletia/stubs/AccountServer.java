// Stands in for the account server (account.host) on loopback. Every call is a POST carrying the
// account token as Cookie: token="..."; tokens it was not told to accept get 401.
// authorise/tokenverify answers 200; authorise/bdaccount?type=create|update binds the cloud token
// (form fields access_token, expire, refresh_token) to the account token, and ?type=query answers
// {"baidu_token": the bound access token} ({} when none is bound).
package com.talletia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountServer {
    private static String baseUrl;
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** account token -> the form fields of the cloud token bound to it */
    private static final Map<String, Map<String, String>> bound = new ConcurrentHashMap<>();

    /** Starts the server once, on 127.0.0.1 and a free port; returns the value for account.host. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/authorise/", AccountServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    /** Makes the server accept an account token (one the account app signed in with). */
    public static void acceptToken(String accountToken) {
        tokens.add(accountToken);
    }

    /** Binds a cloud access token to an account token, as bdaccount?type=create does. */
    public static void bind(String accountToken, String accessToken) {
        Map<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        bound.put(accountToken, fields);
    }

    /** The cloud access token bound to an account token, or null. */
    public static String boundToken(String accountToken) {
        Map<String, String> fields = bound.get(accountToken);
        return fields == null ? null : fields.get("access_token");
    }

    /** Usage: AccountServer [account token ...] */
    public static void main(String[] args) throws IOException {
        for (String token : args)
            acceptToken(token);
        System.out.println("account.host=" + start());
    }

    private static void handle(HttpExchange ex) throws IOException {
        Matcher cookie = Pattern.compile("token=\"([^\"]*)\"")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        String token = cookie.find() ? cookie.group(1) : null;
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String call = ex.getRequestURI().getPath() + "?" + parse(ex.getRequestURI().getRawQuery()).get("type");
        String reply = "";
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod()))
            status = 405;
        else if (token == null || !tokens.contains(token))
            status = 401;
        else if (call.equals("/authorise/bdaccount?create") || call.equals("/authorise/bdaccount?update")) {
            if (form.get("access_token") == null || form.get("refresh_token") == null || form.get("expire") == null)
                status = 400;
            else
                bound.put(token, form);
        } else if (call.equals("/authorise/bdaccount?query")) {
            String bdToken = boundToken(token);
            reply = bdToken == null ? "{}" : "{\"baidu_token\":\"" + bdToken + "\"}";
        } else if (!call.startsWith("/authorise/tokenverify?"))
            status = 404;
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null)
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return map;
    }
}
