// Stands in for the cloud store's PCS REST API (rest/2.0/pcs/file, thumbnail, quota and
// services/cloud_dl) on loopback, keeping the stored files in a local folder.
package com.talletia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers every call at once from the local folder, with a fixed quota of 10 GiB, whereas the real
 * store's quota depends on the account.
 */
public final class PcsServer {
    private static final long QUOTA = 10L << 30;
    private static String baseUrl;
    private static File root;
    private static File tmpDir;
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Set<String> expiredTokens = ConcurrentHashMap.newKeySet();
    /** block_list of files made by createsuperfile; other files have their own md5 as one block */
    private static final Map<String, String> blockLists = new ConcurrentHashMap<>();
    private static final Map<String, String> shares = new ConcurrentHashMap<>();

    /** An error reply: HTTP status and the store's error_code / error_msg. */
    private static final class PcsError extends Exception {
        final int http;
        final int code;

        PcsError(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    /** Starts the server once, on 127.0.0.1 and a free port, over a new temporary folder. */
    public static synchronized String start() throws IOException {
        return (baseUrl != null) ? baseUrl : start(Files.createTempDirectory("pcs").toFile(), 0);
    }

    /** Starts the server on 127.0.0.1:port (0 = free) over folder and returns its base URL. */
    public static synchronized String start(File folder, int port) throws IOException {
        root = folder;
        tmpDir = new File(folder, ".tmpfiles");
        tmpDir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PcsServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pcs-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    /** Makes the server accept an access token. */
    public static void acceptToken(String token) {
        tokens.add(token);
    }

    /** Makes the server answer a token with 111, expired. */
    public static void expireToken(String token) {
        expiredTokens.add(token);
    }

    /** Usage: PcsServer folder [port [token ...]] */
    public static void main(String[] args) throws IOException {
        for (int i = 2; i < args.length; i++)
            acceptToken(args[i]);
        System.out.println(start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded"))
                q.putAll(parseQuery(new String(body, StandardCharsets.ISO_8859_1)));
            String object = ex.getRequestURI().getPath();
            if (object.startsWith("/share/")) {
                String path = shares.get(object.substring(7));
                if (path == null)
                    throw new PcsError(404, 31066, "file does not exist");
                sendFile(ex, existing(path), null);
                return;
            }
            String token = q.get("access_token");
            if (expiredTokens.contains(token))
                throw new PcsError(401, 111, "Access token expired");
            if (token == null || !tokens.contains(token))
                throw new PcsError(401, 110, "Access token invalid or no longer valid");
            String call = object.replaceFirst("^/rest/2\\.0/", "") + "?" + q.get("method");
            String path = q.get("path");
            switch (call) {
            case "pcs/file?list": {
                File dir = existing(path);
                if (!dir.isDirectory())
                    throw new PcsError(400, 31066, "file does not exist");
                JSONArray list = new JSONArray();
                File[] files = dir.listFiles(f -> !f.equals(tmpDir));
                Arrays.sort(files, (a, b) -> compare(a, b, q.get("by")) * ("desc".equals(q.get("order")) ? -1 : 1));
                for (File f : files)
                    list.put(entry(f, false));
                sendJson(ex, 200, new JSONObject().put("list", list));
                break;
            }
            case "pcs/file?meta":
                sendJson(ex, 200, new JSONObject().put("list", new JSONArray().put(entry(existing(path), true))));
                break;
            case "pcs/file?mkdir": {
                File dir = file(path);
                if (dir.exists())
                    throw new PcsError(400, 31061, "file already exists");
                dir.mkdirs();
                sendJson(ex, 200, entry(dir, false));
                break;
            }
            case "pcs/file?delete": {
                JSONArray list = new JSONObject(q.get("param")).getJSONArray("list");
                for (int i = 0; i < list.length(); i++)
                    deleteTree(existing(list.getJSONObject(i).getString("path")));
                sendJson(ex, 200, new JSONObject().put("request_id", System.nanoTime()));
                break;
            }
            case "pcs/file?copy":
            case "pcs/file?move": {
                JSONArray list = new JSONObject(q.get("param")).getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    File from = existing(list.getJSONObject(i).getString("from"));
                    File to = file(list.getJSONObject(i).getString("to"));
                    if (to.exists())
                        throw new PcsError(400, 31061, "file already exists");
                    to.getParentFile().mkdirs();
                    if (call.endsWith("move"))
                        Files.move(from.toPath(), to.toPath());
                    else
                        copyTree(from, to);
                }
                sendJson(ex, 200, new JSONObject().put("extra", new JSONObject().put("list", list)));
                break;
            }
            case "pcs/file?upload": {
                byte[] data = filePart(body, contentType);
                if ("tmpfile".equals(q.get("type"))) {
                    String md5 = md5(data);
                    Files.write(new File(tmpDir, md5).toPath(), data);
                    sendJson(ex, 200, new JSONObject().put("md5", md5));
                } else {
                    File target = target(path, q.get("ondup"));
                    Files.write(target.toPath(), data);
                    sendJson(ex, 200, entry(target, false));
                }
                break;
            }
            case "pcs/file?createsuperfile": {
                JSONArray blocks = new JSONObject(q.get("param")).getJSONArray("block_list");
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (int i = 0; i < blocks.length(); i++) {
                    File block = new File(tmpDir, blocks.getString(i));
                    if (!block.isFile())
                        throw new PcsError(400, 31363, "block miss in superfile2");
                    joined.write(Files.readAllBytes(block.toPath()));
                }
                File target = target(path, q.get("ondup"));
                Files.write(target.toPath(), joined.toByteArray());
                blockLists.put(target.getCanonicalPath(), blocks.toString());
                sendJson(ex, 200, entry(target, false));
                break;
            }
            case "pcs/file?rapidupload": {
                File same = findContent(root, Long.parseLong(q.get("content-length")), q.get("content-md5"));
                if (same == null)
                    throw new PcsError(404, 31079, "file md5 not found, you should use upload API.");
                byte[] content = Files.readAllBytes(same.toPath());
                File target = target(path, q.get("ondup"));
                Files.write(target.toPath(), content);
                sendJson(ex, 200, entry(target, false));
                break;
            }
            case "pcs/file?download":
                sendFile(ex, existing(path), ex.getRequestHeaders().getFirst("Range"));
                break;
            case "pcs/file?streaming": {
                existing(path);
                // The playlist is a single 10-second entry that points at the download call for
                // the whole file, whereas the real streaming call returns a playlist of transcoded
                // segments.
                String playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + baseUrl
                        + "/rest/2.0/pcs/file?method=download&access_token=" + encode(token) + "&path=" + encode(path)
                        + "\n#EXT-X-ENDLIST\n";
                send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
                break;
            }
            case "pcs/file?share": {
                existing(path);
                String id = UUID.randomUUID().toString();
                shares.put(id, path);
                sendJson(ex, 200, new JSONObject().put("link", baseUrl + "/share/" + id));
                break;
            }
            case "pcs/thumbnail?generate":
                send(ex, 200, "image/jpeg", thumbnail(existing(path), Integer.parseInt(q.get("width")),
                        Integer.parseInt(q.get("height")), Integer.parseInt(q.get("quality"))));
                break;
            case "pcs/quota?info":
                sendJson(ex, 200, new JSONObject().put("quota", QUOTA).put("used", usedBytes(root)));
                break;
            case "services/cloud_dl?add_task": {
                String source = q.get("source_url");
                String saveDir = q.get("save_path");
                if (source == null || !source.matches("(?i)https?://.+") || saveDir == null || !saveDir.endsWith("/"))
                    throw new PcsError(400, 36016, "param error");
                String name = URLDecoder.decode(new URL(source).getPath().replaceFirst(".*/", ""), "UTF-8");
                File target = target(saveDir + (name.isEmpty() ? "index.html" : name), "newcopy");
                // The source is fetched in full before the reply, so the task is already finished
                // when add_task answers, whereas the real cloud_dl call queues the download and
                // answers with a task id straight away.
                try (InputStream in = new URL(source).openStream()) {
                    Files.copy(in, target.toPath());
                }
                sendJson(ex, 200, new JSONObject().put("task_id", System.nanoTime()).put("rapid_download", 0));
                break;
            }
            default:
                throw new PcsError(400, 3, "Unsupported openapi method");
            }
        } catch (PcsError e) {
            sendError(ex, e.http, e.code, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, 31021, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The local file of a store path; a path leaving the folder is refused. */
    private static File file(String path) throws Exception {
        if (path == null || !path.startsWith("/") || path.contains("/../") || path.endsWith("/.."))
            throw new PcsError(400, 31062, "file name is invalid");
        return new File(root, path);
    }

    private static File existing(String path) throws Exception {
        File f = file(path);
        if (!f.exists())
            throw new PcsError(404, 31066, "file does not exist");
        return f;
    }

    /** Where an upload goes: an existing file is replaced (overwrite), kept beside (newcopy) or refused. */
    private static File target(String path, String ondup) throws Exception {
        File f = file(path);
        if (f.exists() && "overwrite".equals(ondup)) {
            deleteTree(f);
        } else if (f.exists() && "newcopy".equals(ondup)) {
            String name = f.getName();
            int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
            for (int i = 1; f.exists(); i++)
                f = new File(f.getParentFile(), name.substring(0, dot) + "(" + i + ")" + name.substring(dot));
        } else if (f.exists()) {
            throw new PcsError(400, 31061, "file already exists");
        }
        f.getParentFile().mkdirs();
        blockLists.remove(f.getCanonicalPath());
        return f;
    }

    private static JSONObject entry(File f, boolean withBlocks) throws Exception {
        BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        String path = "/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        JSONObject o = new JSONObject().put("fs_id", path.hashCode() & 0x7fffffffL).put("path", path)
                .put("ctime", attrs.creationTime().toMillis() / 1000).put("mtime", f.lastModified() / 1000)
                .put("size", f.isDirectory() ? 0 : f.length()).put("isdir", f.isDirectory() ? 1 : 0);
        if (f.isFile()) {
            String md5 = md5(Files.readAllBytes(f.toPath()));
            o.put("md5", md5);
            if (withBlocks)
                o.put("block_list", blockLists.getOrDefault(f.getCanonicalPath(), new JSONArray().put(md5).toString()));
        }
        return o;
    }

    private static int compare(File a, File b, String by) {
        if ("time".equals(by))
            return Long.compare(a.lastModified(), b.lastModified());
        if ("size".equals(by))
            return Long.compare(a.length(), b.length());
        return a.getName().compareTo(b.getName());
    }

    private static File findContent(File dir, long length, String md5) throws Exception {
        for (File f : dir.listFiles(f -> !f.equals(tmpDir))) {
            File found = f.isDirectory() ? findContent(f, length, md5)
                    : (f.length() == length && md5(Files.readAllBytes(f.toPath())).equalsIgnoreCase(md5)) ? f : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static long usedBytes(File dir) {
        long used = 0;
        for (File f : dir.listFiles(f -> !f.equals(tmpDir)))
            used += f.isDirectory() ? usedBytes(f) : f.length();
        return used;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            deleteTree(children[i]);
        f.delete();
    }

    private static void copyTree(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        File[] children = from.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            copyTree(children[i], new File(to, children[i].getName()));
    }

    /** The image scaled to fit width x height, as a JPEG of the given quality (1-100). */
    private static byte[] thumbnail(File f, int width, int height, int quality) throws Exception {
        BufferedImage image = f.isFile() ? ImageIO.read(f) : null;
        if (image == null)
            throw new PcsError(400, 31360, "not an image");
        double scale = Math.min(1.0, Math.min(width / (double) image.getWidth(), height / (double) image.getHeight()));
        BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(thumb, null, null), param);
        }
        writer.dispose();
        return out.toByteArray();
    }

    /** The bytes of the multipart part "uploadedfile". */
    private static byte[] filePart(byte[] body, String contentType) throws Exception {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
        byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, mark, 0); start >= 0;) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, mark, headersEnd);
            if (next < 0)
                break;
            if (new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1).contains("name=\"uploadedfile\""))
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            start = next;
        }
        throw new PcsError(400, 31208, "form data is wrong: no uploadedfile");
    }

    private static int indexOf(byte[] data, byte[] mark, int from) {
        search:
        for (int i = from; i <= data.length - mark.length; i++) {
            for (int j = 0; j < mark.length; j++)
                if (data[i + j] != mark[j])
                    continue search;
            return i;
        }
        return -1;
    }

    /** Sends a file, or the part of it a "bytes=N-" or "bytes=N-M" range asks for. */
    private static void sendFile(HttpExchange ex, File f, String range) throws Exception {
        if (!f.isFile())
            throw new PcsError(400, 31066, "file does not exist");
        long length = f.length();
        long first = 0;
        long last = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            first = Long.parseLong(bounds[0].trim());
            if (!bounds[1].trim().isEmpty())
                last = Math.min(last, Long.parseLong(bounds[1].trim()));
            if (first > last)
                throw new PcsError(416, 31080, "range is not satisfiable");
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long count = last - first + 1;
        ex.sendResponseHeaders(range != null ? 206 : 200, count > 0 ? count : -1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(first);
            byte[] buffer = new byte[65536];
            for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n)
                out.write(buffer, 0, n);
        }
    }

    private static void sendError(HttpExchange ex, int status, int code, String msg) throws IOException {
        String json = "{\"error_code\":" + code + ",\"error_msg\":" + JSONObject.quote(msg)
                + ",\"request_id\":" + System.nanoTime() + "}";
        send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length > 0 ? data.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null || query.isEmpty()) ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
            hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }
}
