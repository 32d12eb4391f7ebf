/*
 * Thin wrappers over android.util.Log that add a level and, where useful, the thread name or the
 * class that called.
 */
package com.privodex.lang;

/**
 * The app's log: tagged messages go to android.util.Log under their own tag, untagged ones under
 * TAG. a is a plain app message, t a trace that names the calling thread, ast a state that should
 * not happen, aInit/aDestroy mark the caller's object being created or destroyed.
 */
public class Log {
    public static final String TAG = "Privodex";

    public static void a(String message) {
        // The app tag is logged at debug level.
        android.util.Log.d(TAG, message);
    }

    public static void t(String message) {
        // The thread name goes first, e.g. "[main] message", so logs from several threads can be
        // told apart.
        android.util.Log.d(TAG, "[" + Thread.currentThread().getName() + "] " + message);
    }

    public static void ast(String message) {
        // Logged at error level with an "ASSERT: " prefix.
        android.util.Log.e(TAG, "ASSERT: " + message);
    }

    public static void aInit() {
        android.util.Log.d(TAG, "INIT " + callerClassName());
    }

    public static void aDestroy() {
        android.util.Log.d(TAG, "DESTROY " + callerClassName());
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    // [0] is callerClassName, [1] aInit/aDestroy, [2] their caller.
    private static String callerClassName() {
        // This only names the right class when aInit or aDestroy is called directly. Any extra
        // wrapper in between shifts the frame.
        return new Throwable().getStackTrace()[2].getClassName();
    }
}
