/*
 * A static slot for the Application, set by register and read by context(). Before register is
 * called, context() returns null.
 */
package com.privodex;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no view or activity at hand.
 */
public class GlobalContext {

    private static Application application;

    /** The application registers itself first thing in its start-up. */
    public static void register(Application aApplication) {
        application = aApplication;
    }

    public static Context context() {
        return application;
    }
}
