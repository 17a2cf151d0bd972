// Stand-in for the phone's root helper that the app backup talks to (ServiceClient): a privileged
// service taking one line "a;b;c;command" and answering one integer line, 0 for done. It serves
// on 127.0.0.1 at an ephemeral port (the roothelper.port setting points ServiceClient at it):
// 0 install the apk a (recorded in installed), 3 size of folder a, 1 and 4 archive folder a into
// file b (a zip archive, whatever b is named), 2 unpack archive a into folder b, 7 finish the
// restore into folder b (owners and obb files mean nothing here: done when b is there). Other
// commands answer 1 (not done). Paths under /data/ stand for the phone's private storage and
// are taken inside the folder phone, so the helper never touches the machine's own /data.
package com.talletia.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class RootHelperStub {
    /** The apks installed so far. */
    public static final List<String> installed = Collections.synchronizedList(new ArrayList<String>());
    /** The folder standing for the phone's file system. */
    public static File phone;
    private static ServerSocket server;

    /** Starts the helper once and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            phone = Files.createTempDirectory("phone").toFile();
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread serving = new Thread(RootHelperStub::serve, "root-helper");
            serving.setDaemon(true);
            serving.start();
        }
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("root helper on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    private static void serve() {
        while (true) {
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                // A liveness probe connects and closes without a line
                if (line != null) {
                    new PrintWriter(socket.getOutputStream(), true).println(run(line.split(";")));
                }
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    private static File file(String path) {
        return path.startsWith("/data/") ? new File(phone, path) : new File(path);
    }

    private static long run(String[] fields) {
        try {
            switch (fields[3]) {
                case "0":
                    if (!file(fields[0]).isFile()) {
                        return 1;
                    }
                    installed.add(fields[0]);
                    return 0;
                case "3":
                    return Math.min(size(file(fields[0])), Integer.MAX_VALUE);
                case "1":
                case "4":
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file(fields[1])))) {
                        pack(file(fields[0]), "", out);
                    }
                    return 0;
                case "2":
                    unpack(file(fields[0]), file(fields[1]));
                    return 0;
                case "7":
                    return file(fields[1]).isDirectory() ? 0 : 1;
                default:
                    return 1;
            }
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        long total = children == null ? file.length() : 0;
        for (int i = 0; children != null && i < children.length; i++) {
            total += size(children[i]);
        }
        return total;
    }

    private static void pack(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                pack(children[i], prefix + children[i].getName() + "/", out);
            } else {
                out.putNextEntry(new ZipEntry(prefix + children[i].getName()));
                try (InputStream in = new FileInputStream(children[i])) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    private static void unpack(File archive, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
