/*
 * Keeps the most recent camera parameter string, orientation, preview and capture sizes, and
 * engine support flag in static fields, so printInformation can log them as one block. Every
 * member is static: setters replace the stored values, and getters return them as stored.
 */
package com.privodex.zlegacy.glio.camera;

import android.util.Log;

import com.privodex.geometry.Size;

public class GLIOCameraDevice {

    private static final String TAG = "GLCameraDevice";

    /**
     * Defaults until a setter runs: an empty parameter string, orientation "-1", sizes from new
     * Size(), and engine support false.
     */
    private static String   recentParameterString    = "";
    private static String   recentOrientationString  = "-1";
    private static Size recentPreviewSize       = new Size();
    private static Size recentCaptureSize       = new Size();
    private static boolean  recentEngineSupported    = false;

    /**
     * Writes the stored values at info level under TAG, showing whatever was last set or the
     * defaults.
     */
    public static void printInformation() {
        Log.i(TAG, "------------------------");
        Log.i(TAG, "-- CAMERA INFORMATION --");
        Log.i(TAG, "------------------------");
        Log.i(TAG, "PARAMS");
        Log.i(TAG, recentParameterString);
        Log.i(TAG, "--");
        if (recentEngineSupported) {
            Log.i(TAG, "ENGINE SUPPORTED");
        } else {
            Log.i(TAG, "ENGINE NOT SUPPORTED");
        }
        Log.i(TAG, "ORIENTATION : " + recentOrientationString);
        Log.i(TAG, "CAPTURE SIZE : W " + recentCaptureSize.width + " : H " + recentCaptureSize.height);
        Log.i(TAG, "PREVIEW SIZE : W " + recentPreviewSize.width + " : H " + recentPreviewSize.height);
        Log.i(TAG, " ");
    }

    // GETTERS AND SETTERS

    public static String getRecentParameterString() {
        return recentParameterString;
    }

    public static String getRecentOrientationString() {
        return recentOrientationString;
    }

    public static Size getRecentPreviewSize() {
        return recentPreviewSize;
    }

    public static Size getRecentCaptureSize() {
        return recentCaptureSize;
    }

    public static boolean isRecentEngineSupported() {
        return recentEngineSupported;
    }

    public static void setRecentParameterString(String recentParameterString) {
        GLIOCameraDevice.recentParameterString = recentParameterString;
    }

    public static void setRecentOrientationString(String recentOrientationString) {
        GLIOCameraDevice.recentOrientationString = recentOrientationString;
    }

    /**
     * A new Size is created on every call, so a Size taken earlier from the getter keeps its old
     * values.
     */
    public static void setRecentPreviewSize(int width, int height) {
        GLIOCameraDevice.recentPreviewSize = new Size(width, height);
    }

    public static void setRecentCaptureSize(int width, int height) {
        GLIOCameraDevice.recentCaptureSize = new Size(width, height);
    }

    public static void setRecentEngineSupported(boolean recentEngineSupported) {
        GLIOCameraDevice.recentEngineSupported = recentEngineSupported;
    }

}
