/*
 * Logging helpers that tag every message with one fixed tag, plus a builder for error replies and
 * a lookup of the app's data directory.
 */
package core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public final class Log2 {
    public static final String TAG = "batsense";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * The error reply: class name, message and details.
     */
    public static ArrayList wrapError(Throwable error) {
        // The list order is fixed: simple class name, message (which may be null), then the full
        // stack trace text.
        ArrayList reply = new ArrayList();
        reply.add(error.getClass().getSimpleName());
        reply.add(error.getMessage());
        reply.add(Log.getStackTraceString(error));
        return reply;
    }

    public static File getDataDirectory(Context context) {
        return context.getDataDir();
    }
}
