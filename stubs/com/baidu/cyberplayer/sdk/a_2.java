// Stands in for the player SDK's engine installer: the engine counts as installed, so an install
// request reports start, full progress and success at once.
package com.baidu.cyberplayer.sdk;

import android.content.Context;

public final class a_2 {
    private static final Engine engine = new Engine();
    /** Initialises the SDK with the application context; the stand-in has nothing to set up. */
    public static void a(Context appContext) {
    }

    public static Engine a() {
        return engine;
    }

    public static final class Engine {
        /** Whether the player engine is installed. */
        public boolean a() {
            return true;
        }

        /** Downloads and installs the engine, reporting to the listener. */
        public void a(c listener) {
            listener.a();
            listener.a(1, 1);
            listener.a(0);
        }
    }
}
