/*
 * Runs the update check and, when it flags an update, shows a one-button alert that leads to the
 * app's store page. A listener and the alert texts are stored in static fields beforehand. The
 * check always clears updateFound, reports completion, and then asks for the alert, which returns
 * at once.
 */
package com.privodex;

import android.content.Intent;
import android.net.Uri;

/**
 * The check for a newer version of the app in its store. The store's update service cannot be
 * reached from this build, so a check never finds an update and no update alert is shown.
 */
public class GlobalCheckUpdate {

    public interface OnCheckUpdateListener {
        void onCheckUpdateCancel();

        void onCheckUpdateComplete();
    }

    private static OnCheckUpdateListener listener;
    private static String title;
    private static String message;
    private static String ok;
    /**
     * Only the check writes this, and it always writes false, so showUpdateAlertDialog never
     * reaches the dialog.
     */
    private static boolean updateFound;

    public static void register(OnCheckUpdateListener aListener) {
        listener = aListener;
    }

    /** The update alert's texts. The alert has only the OK button, so aCancel is not shown. */
    public static void registerDialogString(String aTitle, String aMessage, String aOk, String aCancel) {
        title = aTitle;
        message = aMessage;
        ok = aOk;
    }

    /** Checks for an update (none is found) and tells the listener the check is complete. */
    public static void checkUpdateAndShowUpdateAlertDialog() {
        updateFound = false;
        if (listener != null) {
            // Nothing here calls onCheckUpdateCancel, so the listener always hears that the check
            // completed.
            listener.onCheckUpdateComplete();
        }
        showUpdateAlertDialog();
    }

    /** Shows the update alert, leading to the app's store page, when the check found an update. */
    public static void showUpdateAlertDialog() {
        if (!updateFound) {
            return;
        }
        GlobalControl.showPositiveDialog(title, message, ok,
                () -> GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath()))));
    }
}
