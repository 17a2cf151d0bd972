/*
 * Queues statistics uploads on one daemon thread. send stores the payload's JSON in the
 * PayloadCache and then asks for an upload, while scheduleUploads adds a repeating upload. start
 * must run first to set the context; with a null context each upload reports false to the callback
 * without touching the cache. All uploads share the single worker, so they never overlap.
 */
package com.talletia.statistics.core.upload;

import android.content.Context;

import com.talletia.statistics.StatisticsCallback;
import com.talletia.statistics.config.StatisticsConstants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 统计数据的上报线程: caches each payload and uploads the cache on one worker thread, reporting
 * each upload to the callback
 */
public final class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    /**
     * The single thread serializes cache uploads, and the daemon flag keeps it from holding the
     * process open.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "StatisticsUpload");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Guarded by the class lock in scheduleUploads, so the repeating job is added at most once.
     */
    private static boolean scheduled = false;

    private Context context;
    /**
     * volatile because it is written on the caller's thread and read on the worker.
     */
    private volatile StatisticsCallback callback;

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void start(Context context) {
        this.context = context;
    }

    /**
     * Uploads the cache every sessionTimeoutSeconds.
     */
    public static synchronized void scheduleUploads() {
        if (!scheduled) {
            scheduled = true;
            // The first run comes one interval after scheduling; each later run starts one
            // interval after the previous one ends.
            worker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Reads instance.context at each run, so a later start call takes effect.
                    instance.upload(instance.context);
                }
            }, StatisticsConstants.sessionTimeoutSeconds, StatisticsConstants.sessionTimeoutSeconds, TimeUnit.SECONDS);
        }
    }

    public void setCallback(StatisticsCallback callback) {
        this.callback = callback;
    }

    public void send(StatisticsPayload payload) {
        // The cache write happens on the caller's thread before the upload is queued, so the
        // payload is kept even if that upload fails.
        PayloadCache.add(context, payload.toJson());
        upload(context);
    }

    void upload(final Context context) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The short-circuit gives false for a null context without calling the cache.
                boolean result = context != null && PayloadCache.upload(context);
                StatisticsCallback current = callback;
                if (current != null) {
                    current.onResult(result);
                }
            }
        });
    }
}
