/*
 * Static hub for app-wide UI and system tasks. Activities report themselves through
 * setCurrentActivity, and each is held weakly so a finished activity can be collected. Dialogs,
 * permission requests and launches of other apps all go to whichever activity is current, and they
 * skip or fall back when there is none. Permission texts are kept in a map keyed by permission and
 * state. The permission flow waits for the requesting activity to resume before checking again.
 * Folder paths come from the application context, so GlobalContext must be registered first.
 */
package com.privodex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide control: the current activity, dialogs on it, permissions, starting other apps and
 * the app's working folders.
 */
public class GlobalControl {

    /** One permission's result from a permission request. */
    public static class PermissionInfo {
        public final String key;
        public final int grantResult;

        public PermissionInfo(String aKey, int aGrantResult) {
            key = aKey;
            grantResult = aGrantResult;
        }
    }

    private static String appName;
    /**
     * Weak, so holding it never keeps an activity alive. get() returns null once the activity is
     * collected, and the methods here check for that.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * The key is the permission and the state joined with "|". The value is {title, message}.
     */
    private static final HashMap<String, String[]> titleAndMessages = new HashMap<>();

    /** The app name names the store folder. */
    public static void registerApp(String aAppName) {
        appName = aAppName;
    }

    /** Activity **/

    public static void setCurrentActivity(Activity aActivity) {
        currentActivity = new WeakReference<>(aActivity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Makes the activity current again, e.g. when an overlay that took over the screen is gone. */
    public static void resetCurrentActivity(Activity aActivity) {
        setCurrentActivity(aActivity);
    }

    /**
     * Ids from View.generateViewId never clash with the resource ids aapt generates.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Dialogs **/

    /** A dialog with one button on the current activity; title and message may be null. */
    public static void showPositiveDialog(String aTitle, String aMessage, String aPositive, Runnable aPositiveRunnable) {
        Activity lActivity = currentActivity.get();
        // With no current activity, either never set or already collected, the dialog is skipped
        // and aPositiveRunnable never runs.
        if (lActivity == null) {
            return;
        }
        new AlertDialog.Builder(lActivity)
                .setTitle(aTitle)
                .setMessage(aMessage)
                .setCancelable(false)
                .setPositiveButton(aPositive, (dialog, which) -> {
                    if (aPositiveRunnable != null) aPositiveRunnable.run();
                })
                .show();
    }

    /** A confirm dialog with a positive and a negative button. */
    public static void showAdxDialog(FragmentActivity aActivity, String aTitle, String aMessage, String aPositive, String aNegative,
                                     Runnable aPositiveRunnable, Runnable aNegativeRunnable) {
        // Uses the activity passed in, not the current one. The dialog stays cancelable, so back
        // or a tap outside closes it without running either runnable.
        new AlertDialog.Builder(aActivity)
                .setTitle(aTitle)
                .setMessage(aMessage)
                .setPositiveButton(aPositive, (dialog, which) -> {
                    if (aPositiveRunnable != null) aPositiveRunnable.run();
                })
                .setNegativeButton(aNegative, (dialog, which) -> {
                    if (aNegativeRunnable != null) aNegativeRunnable.run();
                })
                .show();
    }

    /**
     * Registers the texts shown for a permission in a state, in groups of four: permission,
     * state, title, message.
     */
    public static void registerTitleAndMessage(String... aGroups) {
        // Steps through the arguments in fours and ignores an incomplete group at the end: 6
        // arguments register one entry and drop the last two. For example, ("CAMERA", "denied",
        // "Camera", "Please allow") is stored under "CAMERA|denied".
        for (int i = 0; i + 3 < aGroups.length; i += 4) {
            // A repeated permission and state pair replaces the earlier texts.
            titleAndMessages.put(aGroups[i] + "|" + aGroups[i + 1], new String[]{aGroups[i + 2], aGroups[i + 3]});
        }
    }

    public static String getTitle(String aPermission, String aState) {
        String[] lTexts = titleAndMessages.get(aPermission + "|" + aState);
        // null when nothing is registered for the pair.
        return lTexts != null ? lTexts[0] : null;
    }

    public static String getMessage(String aPermission, String aState) {
        String[] lTexts = titleAndMessages.get(aPermission + "|" + aState);
        return lTexts != null ? lTexts[1] : null;
    }

    /** Permissions **/

    /** Android 13 reads photos with READ_MEDIA_IMAGES; older versions with the storage permission. */
    public static String[] getPermissionsForReadImage() {
        // TIRAMISU is API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Photos and videos. */
    public static String[] getPermissionsForReadTotal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Reading, plus writing where the system still asks for it (before Android 10). */
    public static String[] getPermissionsForReadTotalAndWrite() {
        List<String> lPermissions = new ArrayList<>();
        for (String lPermission : getPermissionsForReadTotal()) {
            lPermissions.add(lPermission);
        }
        // Q is API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            lPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return lPermissions.toArray(new String[0]);
    }

    /** Notifications need a permission from Android 13 on. */
    public static String[] getPermissionsForNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.POST_NOTIFICATIONS};
        }
        // With an empty array, isGrantedPermissions loops over nothing and returns true, so the
        // permission flow runs its action at once.
        return new String[0];
    }

    public static boolean isGrantedPermissions(Context aContext, String[] aPermissions) {
        for (String lPermission : aPermissions) {
            // Stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(aContext, lPermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A permission needs asking for while it is not granted. */
    public static boolean shouldCheckPermissionRequest(Context aContext, String aPermission) {
        return ContextCompat.checkSelfPermission(aContext, aPermission) != PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the system wants a rationale shown for any of the permissions. */
    public static boolean shouldShowPermissionsRequestRationale(Activity aActivity, String[] aPermissions) {
        for (String lPermission : aPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(aActivity, lPermission)) {
                return true;
            }
        }
        return false;
    }

    /** The results of a request for the permissions among aKeys (compared ignoring case). */
    public static PermissionInfo[] getPermissionInfosFilter(String[] aKeys, String[] aPermissions, int[] aGrantResults) {
        List<PermissionInfo> lInfos = new ArrayList<>();
        // Walks only as far as the shorter of the two arrays, and keeps the order of aPermissions.
        // For example, keys {CAMERA}, permissions {CAMERA, RECORD_AUDIO} and results {0, -1} give
        // one info, (CAMERA, 0).
        for (int i = 0; i < aPermissions.length && i < aGrantResults.length; i++) {
            for (String lKey : aKeys) {
                if (lKey.equalsIgnoreCase(aPermissions[i])) {
                    lInfos.add(new PermissionInfo(aPermissions[i], aGrantResults[i]));
                    // The break adds one info even when aKeys lists the same permission twice.
                    break;
                }
            }
        }
        return lInfos.toArray(new PermissionInfo[0]);
    }

    /**
     * Runs aGranted now when the permissions are granted. Otherwise asks for them on the current
     * activity and runs aGranted when that activity comes back with them granted.
     */
    public static void performCheckPermissionsFlow(String[] aPermissions, Runnable aGranted) {
        final Activity lActivity = currentActivity.get();
        // Checked against the application context, so already-granted permissions run aGranted
        // even when there is no current activity.
        if (isGrantedPermissions(GlobalContext.context(), aPermissions)) {
            aGranted.run();
            return;
        }
        if (lActivity == null) {
            return;
        }
        // The result is picked up through the lifecycle, not onRequestPermissionsResult. The
        // system permission dialog pauses the activity, and its next resume triggers the recheck.
        final Application lApplication = lActivity.getApplication();
        lApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Resumes of other activities are ignored.
                if (activity != lActivity) return;
                // Unregistered on the first resume, granted or not. A denial therefore ends the
                // flow, and aGranted runs at most once.
                lApplication.unregisterActivityLifecycleCallbacks(this);
                if (isGrantedPermissions(activity, aPermissions)) {
                    aGranted.run();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Also removed if the activity is destroyed before it resumes, so the callback
                // does not outlive it.
                if (activity == lActivity) lApplication.unregisterActivityLifecycleCallbacks(this);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
        // Request code 0, since the resume check above decides the outcome instead of the result
        // callback.
        ActivityCompat.requestPermissions(lActivity, aPermissions, 0);
    }

    /** Other apps **/

    /** Starts an activity of another app, from the current activity or else as a new task. */
    public static boolean startActivityExternal(Intent aIntent) {
        Activity lActivity = currentActivity.get();
        try {
            if (lActivity != null) {
                lActivity.startActivity(aIntent);
            } else {
                // Starting an activity from an Application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GlobalContext.context().startActivity(aIntent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught. Returning false lets
            // startActivityCatchIntentExternal try its fallback.
            e.printStackTrace();
            return false;
        }
    }

    /** Starts aIntent, or aCatchIntent when no app takes aIntent. */
    public static void startActivityCatchIntentExternal(Intent aIntent, Intent aCatchIntent) {
        if (!startActivityExternal(aIntent)) {
            // The result of the fallback launch is ignored.
            startActivityExternal(aCatchIntent);
        }
    }

    /** A chooser to share a text message. */
    public static Intent getSendMessageIntent(Context aContext, String aMessage) {
        Intent lIntent = new Intent(Intent.ACTION_SEND);
        lIntent.setType("text/plain");
        lIntent.putExtra(Intent.EXTRA_TEXT, aMessage);
        // A null chooser title leaves the system's default title.
        return Intent.createChooser(lIntent, null);
    }

    /** Folders **/

    /** The app's scratch folder (in the cache, created on demand). */
    public static String getTempPath() {
        File lFolder = new File(GlobalContext.context().getCacheDir(), "temp");
        // mkdirs also creates missing parent folders and does nothing when the folder already
        // exists. The path is returned whether or not creation succeeded.
        lFolder.mkdirs();
        return lFolder.getPath();
    }

    /** The app's own store folder, named after the app (created on demand). */
    public static String getStorePath() {
        // registerApp must run first: with a null name, new File throws NullPointerException.
        File lFolder = new File(GlobalContext.context().getFilesDir(), appName);
        lFolder.mkdirs();
        return lFolder.getPath();
    }
}
