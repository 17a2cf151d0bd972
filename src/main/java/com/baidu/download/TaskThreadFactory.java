package com.baidu.download;

import java.util.concurrent.ThreadFactory;

/** Threads of the transfer pools. */
final class TaskThreadFactory implements ThreadFactory {
    public final Thread newThread(Runnable r) {
        // Every pool thread gets the same name, so names do not tell them apart.
        return new Thread(r, "PcsTask");
    }
}
