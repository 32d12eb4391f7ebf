/*
 * Application base that runs a fixed start-up sequence and tracks live activities. onCreate calls
 * onCreateFront. It then calls onCreateMigrating only when the stored last-run version is absent
 * or differs from the package's versionName, stores the new version and commits, and finally calls
 * onCreatePerform, so the set-up hook always sees migrated data. registerSharedLoadingRunnable
 * runs shared loading in the background and sets a static flag when it ends. Activities are held
 * as weak references, added in onActivityCreated and removed in onActivityDestroyed; these
 * callbacks only arrive once this object is registered for lifecycle callbacks.
 */
package com.privodex.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.privodex.GlobalPreferences;
import com.privodex.lang.OptionMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application base. onCreate runs the hooks in order: onCreateFront, then
 * onCreateMigrating when the app's version differs from the one that ran last (or on the first
 * run), then onCreatePerform. It also keeps the running activities, which it learns of through
 * the activity lifecycle callbacks a subclass registers it for.
 */
public class AppApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /** Values shared by the app's set-up. */
    public static class AppDefine {
        /** The ad test location; null, as released builds test no location. */
        public static final String AD_TEST_LOCATION = null;
    }

    /** The preference that holds the version that ran last. */
    private static final String VERSION_KEY = "AppApplication.version";

    /**
     * volatile so the background thread's write is seen by threads polling isSharedLoaded; static,
     * so one flag serves every caller.
     */
    private static volatile boolean sharedLoaded = false;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        onCreateFront();

        SharedPreferences lPreferences = GlobalPreferences.getSharedPreferences(this);
        String lOldVersion = lPreferences.getString(VERSION_KEY, null);
        String lCurrentVersion = getVersionName();
        // A null old version means the key was never stored, as on a first install, so migration
        // runs with aOldVersion null.
        if (lOldVersion == null || !lOldVersion.equals(lCurrentVersion)) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            // The migration steps find the markers of the steps already done among the stored values.
            onCreateMigrating(lOldVersion, lCurrentVersion, new OptionMap(lPreferences.getAll()), lEditor);
            lEditor.putString(VERSION_KEY, lCurrentVersion);
            // commit writes before returning, so the new version is stored before onCreatePerform
            // runs.
            lEditor.commit();
        }

        onCreatePerform();
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A null name makes the comparison in onCreate treat every start as a version change.
            return null;
        }
    }

    /** The first hook of onCreate. */
    protected void onCreateFront() {
    }

    /** Migrates stored data from aOldVersion (null on the first run); the editor is committed after. */
    protected void onCreateMigrating(String aOldVersion, String aCurrentVersion, OptionMap aOptionMap, SharedPreferences.Editor aEditor) {
    }

    /** The last hook of onCreate, where the app sets itself up. */
    protected void onCreatePerform() {
    }

    /**
     * Runs the loading that screens share (presets and the like) on a background thread;
     * isSharedLoaded tells when it has finished.
     */
    protected void registerSharedLoadingRunnable(final Runnable aRunnable) {
        // Reset first so isSharedLoaded reads false while this run is pending; if the runnable
        // throws, the flag stays false.
        sharedLoaded = false;
        AppThread.runAsync(() -> {
            aRunnable.run();
            sharedLoaded = true;
        }, AppThread.Type.BACK);
    }

    public static boolean isSharedLoaded() {
        return sharedLoaded;
    }

    /** Finishes every running activity of the class. */
    public void finishActivityClass(Class<?> aActivityClass) {
        // Walks a copy so the list may change while activities finish; the class must match
        // exactly, so subclasses are left running.
        for (WeakReference<Activity> lReference : new ArrayList<>(activities)) {
            Activity lActivity = lReference.get();
            if (lActivity != null && lActivity.getClass().equals(aActivityClass)) {
                lActivity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Walks backwards so that removing an entry does not skip the next one, and also drops
        // references whose activity was already collected.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity lActivity = activities.get(i).get();
            if (lActivity == null || lActivity == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
