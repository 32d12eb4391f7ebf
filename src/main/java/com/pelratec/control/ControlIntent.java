/*
 * Names the request-code extra that control activities pass in intents, and reads it back with -1
 * when it is absent.
 */
package com.pelratec.control;

import android.content.Intent;

/**
 * Intent extras the control activities share.
 */
public class ControlIntent {

    public static final String REQUEST_CODE = "requestCode";

    public static class Util {
        /**
         * The intent's "requestCode" extra, or -1 without one.
         */
        public static int getRequestCode(Intent intent) {
            return intent.getIntExtra(REQUEST_CODE, -1);
        }
    }
}
