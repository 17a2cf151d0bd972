// Stands in for the player SDK's engine installer: the engine counts as installed unless a test
// clears `installed`; an install then reports its start and half progress at once, and full
// progress and success (now installed) in a later turn of the main thread.
package com.baidu.cyberplayer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class a_2 {
    private static final Engine engine = new Engine();
    public static boolean installed = true;
    /** Initialises the SDK with the application context; the stand-in has nothing to set up. */
    public static void a(Context appContext) {
    }

    public static Engine a() {
        return engine;
    }

    public static final class Engine {
        /** Whether the player engine is installed. */
        public boolean a() {
            return installed;
        }

        /** Downloads and installs the engine, reporting to the listener. */
        public void a(final c listener) {
            listener.a();
            listener.a(2, 1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    installed = true;
                    listener.a(2, 2);
                    listener.a(0);
                }
            });
        }
    }
}
