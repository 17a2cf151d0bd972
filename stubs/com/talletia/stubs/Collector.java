// Stands in for the statistics and feedback collector (collector.host): takes the statistics
// batches and the feedback reports POSTed under /dcs/ on loopback, keeps them and answers 200.
package com.talletia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class Collector {
    private static HttpServer server;
    private static int port;
    private static final List<String> received = new ArrayList<String>();

    /** Starts the collector (again on the same port after a stop); returns the value for collector.host. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            port = server.getAddress().getPort();
            server.createContext("/dcs/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    take(exchange);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bodies taken so far: a JSON array of statistics payloads, or one feedback object. */
    public static synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    private static void take(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8");
            synchronized (Collector.class) {
                received.add(text);
            }
            System.out.println("collector: " + text);
            status = 200;
        }
        byte[] answer = (status == 200 ? "{\"result\":0}" : "").getBytes("UTF-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("collector.host=" + start());
    }
}
