/*
 * Appends one timestamped, CRLF-terminated line to the shared PcsLog buffer under its lock. Once
 * 500 lines are pending, it flushes them to disk and clears the buffer.
 */
package com.baidu.download;

final class LogWriteTask implements Runnable {

    final String message;

    LogWriteTask(String line) {
        message = line;
    }

    @Override
    public final void run() {
        synchronized (PcsLog.lock) {
            PcsLog.pendingLines.add((new StringBuilder()).append(PcsLog.timestamp()).append("\t").append(message).append("\r\n").toString());
            if (PcsLog.pendingLines.size() >= 500) {
                PcsLog.flush();
                PcsLog.pendingLines.clear();
            }
        }
    }
}
