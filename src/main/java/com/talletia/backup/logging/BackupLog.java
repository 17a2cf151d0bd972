/*
 * Writes info, debug and error messages to the Android log under one tag. Each message is prefixed
 * with the file name, line number and method of the code that called the log method, and null
 * messages are dropped.
 */
package com.talletia.backup.logging;

import android.util.Log;

public final class BackupLog {
    private static final String getCallerInfo() {
        String m_className = "";
        String m_methodName = "";
        int m_lineNumber = 0;
        String m_fileName = "";
        try {
            // Index 2 skips getCallerInfo itself and the public log method, so the frame is the
            // one that called logInfo, logDebug or logError; any other call path would shift it.
            StackTraceElement loc = new Throwable().getStackTrace()[2];
            m_className = loc.getFileName();
            m_methodName = loc.getMethodName();
            m_lineNumber = loc.getLineNumber();
            // This holds the file name rather than a class name, e.g.
            // "BackupUtils.java[237](deleteRecursively): ".
            String logName = m_className + "[" + m_lineNumber + "](" + m_methodName + "): ";
            StringBuilder logsb = new StringBuilder();
            logsb.append(logName);
            return logsb.toString();
        } catch (Exception e) {
            // On any failure the prefix is empty, so the message is still logged, just without
            // caller details.
            return m_fileName;
        }
    }

    public static void logInfo(String msg) {
        if (msg != null) {
            StringBuilder caller = new StringBuilder();
            caller.append(getCallerInfo());
            caller.append(msg);
            Log.i("CloudBackup", caller.toString());
        }
    }

    public static void logDebug(String msg) {
        if (msg != null) {
            StringBuilder caller = new StringBuilder();
            caller.append(getCallerInfo());
            caller.append(msg);
            Log.d("CloudBackup", caller.toString());
        }
    }

    public static void logError(String err) {
        if (err != null) {
            StringBuilder caller = new StringBuilder();
            caller.append(getCallerInfo());
            caller.append(err);
            Log.e("CloudBackup", caller.toString());
        }
    }
}
