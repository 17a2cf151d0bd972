package com.baidu.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Local file helpers of the transfers; downloads are written under a ".xcloudpcs" name. */
public final class FileUtils {
    /**
     * Downloads are written under name + suffix and renamed at the end, which is why the name
     * helpers strip it.
     */
    private static final String TEMP_SUFFIX = ".xcloudpcs";

    /** The name after the last "/", without the download suffix. */
    public static String getFileName(String path) {
        // null gives "". A path without "/" comes back whole, since lastIndexOf gives -1. Example:
        // "/a/b.txt.xcloudpcs" gives "b.txt".
        if (path == null)
            return "";
        return removeTempSuffix(path.substring(path.lastIndexOf('/') + 1));
    }

    public static String addTempSuffix(String path) {
        return path + TEMP_SUFFIX;
    }

    /** The path without the download suffix; the same string when it has none. */
    public static String removeTempSuffix(String path) {
        return path.endsWith(TEMP_SUFFIX) ? path.substring(0, path.length() - TEMP_SUFFIX.length()) : path;
    }

    /** Makes the parent folder of a local file; false when it cannot be had. */
    public static boolean prepareLocalFile(String path) {
        if (path == null || path.length() == 0)
            return false;
        File parent = new File(path).getAbsoluteFile().getParentFile();
        // Also true when the folder already exists.
        return parent.isDirectory() || parent.mkdirs();
    }

    /** Unpacks a zip beside it; a failure is put in result. */
    public static void unzipFile(String zipPath, PcsStatus result) {
        // Entries are written into the zip's own folder, and the zip file stays.
        File dir = new File(zipPath).getParentFile();
        try {
            ZipFile zip = new ZipFile(zipPath);
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    ZipEntry entry = e.nextElement();
                    File out = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Parents are made per file, since a zip need not list a folder before its
                    // files.
                    out.getParentFile().mkdirs();
                    copy(zip.getInputStream(entry), new FileOutputStream(out));
                }
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            // Any failure sets 31067; entries written before it stay on disk.
            result.errorCode = 31067;
            result.message = e.getMessage();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
        } finally {
            // Both streams are closed here, so callers pass freshly opened streams and do not
            // reuse them.
            in.close();
            out.close();
        }
    }

    /** Lowercase hex md5 of a local file, as the store gives it in block_list; null on failure. */
    public static String getFileMd5(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;)
                    md.update(buffer, 0, n);
            } finally {
                in.close();
            }
            return toHex(md.digest());
        } catch (Exception e) {
            // Any error, including a missing file, gives null.
            return null;
        }
    }

    static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
            sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
