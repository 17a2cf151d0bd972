package com.talletia.backup.util.file;

import com.talletia.backup.logging.BackupUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File access shared by the composers: backup files are made with their folders, read back in
 * the charset they were written in.
 */
public final class BackupFileHelper {

    public BackupFileHelper() {
    }

    public BackupFileHelper(byte unused) {
    }

    /** The file at path, with its parent folders created. */
    public static File getFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the folders cannot be made, opening the file later
        // fails instead.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    public static void writeFile(File file, String text) throws IOException {
        // Always written as UTF-8, whatever the platform default.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            // Closed even when the write fails, so the handle is released.
            writer.close();
        }
    }

    /** A reader in the file's detected charset, or null when the file cannot be opened. */
    public static BufferedReader openReader(String path) {
        // A missing path or a folder gives null rather than an exception.
        if (!new File(path).isFile()) {
            return null;
        }
        try {
            return new BufferedReader(new InputStreamReader(new FileInputStream(path), BackupUtils.detectFileCharset(path)));
        } catch (IOException e) {
            return null;
        }
    }

    public boolean deleteRecursively(String path) {
        return BackupUtils.deleteRecursively(path);
    }
}
