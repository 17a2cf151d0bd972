/*
 * Mirrors SDK log messages to Android logcat and, when enabled, to a pair of rotating text files
 * on external storage. Each level method prefixes the tag, logs to logcat, truncates the message
 * to 256 characters and hands the line to a new thread running LogWriteTask. That task buffers the
 * line and calls flush every 500 lines. flush appends the buffer to the current file but does not
 * clear it, so the caller must clear pendingLines afterwards while still holding lock.
 */
package com.baidu.download;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public final class PcsLog {

    /**
     * Monitor guarding pendingLines, the file choice and flushing. flush re-enters it when called
     * from LogWriteTask, which Java monitors allow.
     */
    static Integer lock = Integer.valueOf(0);
    /**
     * Which of the two log files, 1 or 2, receives the next flush.
     */
    private static int currentLogIndex = 1;
    private static boolean initialized = false;
    static ArrayList pendingLines = new ArrayList();
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Every public method returns without doing anything while this is false.
     */
    private static boolean enabled = false;

    public static void flush() {
        long firstModified;
        long secondModified;
        if (!enabled)
            return;
        File file;
        File secondFile;
        synchronized (lock) {

            // on first use continue with the log file that was written last
            if (!initialized) {
                file = new File("/sdcard/PCSSDKLog1.txt");
                secondFile = new File("/sdcard/PCSSDKLog2.txt");
                secondModified = 0L;
                firstModified = secondModified;
                try {
                    boolean firstExists = file.exists();
                    firstModified = secondModified;
                    if (firstExists)
                        firstModified = file.lastModified();
                } catch (SecurityException e) {

                }
                secondModified = 0L;
                try {
                    boolean secondExists = secondFile.exists();
                    secondModified = 0L;
                    if (secondExists)
                        secondModified = secondFile.lastModified();
                } catch (SecurityException e2) {
                }
                // Ties go to file 2, so when neither file exists (both times are 0), logging
                // starts in file 2.
                if (secondModified >= firstModified)
                    currentLogIndex = 2;
                initialized = true;
            }
            try {
                String state = Environment.getExternalStorageState();
                if (state != null) {
                    // switch to the other log file once the current one reaches 5 MB
                    if (currentLogIndex == 1) {

                        file = new File("/sdcard/PCSSDKLog1.txt");
                        if (file.length() >= 5242880L) {
                            file = new File("/sdcard/PCSSDKLog2.txt");
                            // Rotation deletes the file being switched to, so at most two files of
                            // roughly 5 MB each are kept. A failed delete is only logged, and
                            // appending then continues onto that file's old contents.
                            if (!file.delete())
                                Log.e("PCSSDKLog", "dalete file failed");
                            currentLogIndex = 2;
                        }
                    } else {
                        file = new File("/sdcard/PCSSDKLog2.txt");
                        if (file.length() >= 5242880L) {
                            file = new File("/sdcard/PCSSDKLog1.txt");
                            if (!file.delete())
                                Log.e("PCSSDKLog", "dalete file failed");
                            currentLogIndex = 1;
                        }
                    }
                    // Any failure while opening or writing is caught below and only printed; the
                    // caller then clears the buffered lines all the same.
                    if (!file.exists())
                        file.createNewFile();
                    FileOutputStream fileoutputstream = new FileOutputStream(file, true);

                    for (Iterator iterator = pendingLines.iterator(); iterator.hasNext(); fileoutputstream
                            .write(((String) iterator.next()).getBytes()))
                        ;
                    fileoutputstream.close();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * Each line gets its own thread, so lines logged close together may reach the buffer in a
     * different order than they were logged.
     */
    private static void writeAsync(String line) {
        (new Thread(new LogWriteTask(line))).start();
    }

    public static void debug(String tag, String msg) {

        if (enabled && msg != null) {
            tag = "PCSSDKLog" + tag;
            Log.d(tag, msg);
            // Only the file copy is cut to 256 characters; logcat above already received the full
            // message.
            msg = msg.length() <= 256 ? msg : msg.substring(0, 256);
            writeAsync((new StringBuilder()).append(tag).append("\t").append(msg).toString());
        }
    }

    public static void info(String tag, String msg) {

        if (enabled && msg != null) {
            tag = "PCSSDKLog" + tag;
            Log.i(tag, msg);
            msg = msg.length() <= 256 ? msg : msg.substring(0, 256);
            writeAsync((new StringBuilder()).append(tag).append("\t").append(msg).toString());
        }
    }

    public static void verbose(String tag, String msg) {

        if (enabled && msg != null) {
            tag = "PCSSDKLog" + tag;
            Log.v(tag, msg);
            msg = msg.length() <= 256 ? msg : msg.substring(0, 256);
            writeAsync((new StringBuilder()).append(tag).append("\t").append(msg).toString());
        }
    }

    public static void warn(String tag, String msg) {

        if (enabled && msg != null) {
            tag = "PCSSDKLog" + tag;
            Log.w(tag, msg);
            msg = msg.length() <= 256 ? msg : msg.substring(0, 256);
            writeAsync((new StringBuilder()).append(tag).append("\t").append(msg).toString());
        }
    }

    /**
     * Synchronized because the shared Calendar is mutated. Month and day are zero-padded but the
     * time parts are not, so March 5 at 09:07:03.045 gives "03-05 9:7:3 45 " with a trailing
     * space.
     */
    static synchronized String timestamp() {
        String s;
        calendar.setTime(new Date(System.currentTimeMillis()));
        s = (new StringBuffer(20)).append(calendar.get(Calendar.MONTH) + 1 >= 10 ? Integer.valueOf(calendar.get(Calendar.MONTH) + 1)
                : (new StringBuilder()).append("0").append(calendar.get(Calendar.MONTH) + 1).toString()).append("-").append(calendar.get(Calendar.DAY_OF_MONTH) >= 10 ? calendar
                .get(Calendar.DAY_OF_MONTH) : (new StringBuilder()).append("0").append(calendar.get(Calendar.DAY_OF_MONTH)).toString())
                .append(" ").append(calendar.get(Calendar.HOUR_OF_DAY) + ":").append(calendar.get(Calendar.MINUTE) + ":").append(calendar.get(Calendar.SECOND) + " ")
                .append(calendar.get(Calendar.MILLISECOND) + " ").toString();
        return s;
    }

    public static void error(String tag, String msg) {

        if (enabled && msg != null) {
            tag = "PCSSDKLog" + tag;
            Log.e(tag, msg);
            msg = msg.length() <= 256 ? msg : msg.substring(0, 256);
            writeAsync((new StringBuilder()).append(tag).append("\t").append(msg).toString());
        }
    }
}
