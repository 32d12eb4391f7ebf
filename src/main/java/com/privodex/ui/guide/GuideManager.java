/*
 * Keeps one GuideManager per activity class in a static map, with a deque ordering keys by most
 * recent push; getManager returns the front one or null. Each manager builds "tap here" hint views
 * of a chosen type, adds them invisible to a layout and places them above a target after the first
 * layout pass, then tracks them until hidden or released. A shared-preferences boolean per key
 * records whether a hint was shown, and the static pass and always-show flags override it.
 * pushManager must run before popManager, because only pushManager creates the lock and the
 * collections.
 */
package com.privodex.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.geometry.Rect;
import com.privodex.geometry.Size;
import com.privodex.util.PositionUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GuideManager {

    private static String TAG = "GuideManager";

    public enum TapHereType {
        DEFAULT,
        IMAGE,
        VIDEO,
        TEXT_FADE,
        IMAGE_SEQUENCE,
        CUSTOM,
    }

    //--------------------------------------------------
    // Static
    //--------------------------------------------------

    private static HashMap<String, GuideManager> sharedObjectMap;
    /**
     * Front element is the most recently pushed activity key.
     */
    private static Deque<String> sharedKeyDeque;
    private static Object sharedLock;
    public static GuideManager getManager() {
        if (sharedKeyDeque != null && sharedKeyDeque.size() > 0) {
            return sharedObjectMap.get(sharedKeyDeque.peekFirst());
        }

        return null;
    }

    /**
     * Keyed by class simple name, so two instances of one activity class share a manager; pushing
     * an existing key moves it to the front without making a new manager.
     */
    public static void pushManager(Activity activity) {
        if (sharedObjectMap == null) {
            sharedObjectMap = new HashMap<>();
        }

        if (sharedKeyDeque == null) {
            sharedKeyDeque = new ArrayDeque<>();
        }

        if (sharedLock == null) {
            sharedLock = new Object();
        }

        synchronized (sharedLock) {

            String key = activity.getClass().getSimpleName();

            if (!sharedKeyDeque.contains(key)) {
                sharedObjectMap.put(key, new GuideManager(key));
                sharedKeyDeque.addFirst(key);
            }
            else {
                sharedKeyDeque.remove(key);
                sharedKeyDeque.addFirst(key);
            }

        }

    }

    /**
     * Releases the manager's hint views and drops its key; does nothing for an unknown key.
     */
    public static void popManager(Activity activity) {

        synchronized (sharedLock) {

            String key = activity.getClass().getSimpleName();
            GuideManager manager = sharedObjectMap.get(key);

            if (manager != null) {
                manager.release();
                sharedObjectMap.remove(key);
                sharedKeyDeque.remove(key);
            }

        }

    }

    //----------------------------------------
    // Guide Registration
    //----------------------------------------

    public static boolean staticPass;
    /**
     * The two flags are exclusive: each register call clears the other.
     */
    public static void registerGuidePass(boolean passed) {
        staticPass = passed;
        staticAlwaysShow = false;
    }

    public static boolean staticAlwaysShow;
    public static void registerGuideAlwaysShow(boolean passed) {
        staticPass = false;
        staticAlwaysShow = passed;
    }

    /**
     * Copy-on-write list, so didFinishUsingTapHere can remove items while release iterates over a
     * snapshot.
     */
    private CopyOnWriteArrayList<GuideTapHereView> mTapHereViews;
    private String mTag;

    //--------------------------------------------------
    // Init
    //--------------------------------------------------

    public GuideManager() {
        // Default tag is an empty string.
        init("");
    }

    public GuideManager(String tag) {
        init(tag);
    }

    public void init(String tag) {

        mTapHereViews = new CopyOnWriteArrayList<>();
        mTag = tag;

    }

    public void release() {

        if (mTapHereViews != null) {

            synchronized (mTapHereViews) {

                for (GuideTapHereView view : mTapHereViews) {
                    try {
                        // Failures are printed and skipped so that the remaining views still get
                        // released.
                        didFinishUsingTapHere(view);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            mTapHereViews.clear();

        }

    }

    //--------------------------------------------------
    // Shared Preferences
    //--------------------------------------------------

    public String getSharedPreferencesGuideKey(String key) {
        // Format "%s" returns the key unchanged.
        return String.format("%s", key);
    }

    public String getTapHereKey(String key) {
        return String.format("%s", key);
    }

    public boolean getTapHereBoolValue(Context context, String key) {
        return getBoolValue(context, getTapHereKey(key));
    }

    /**
     * True means the hint was already shown and should be skipped. staticPass forces true,
     * staticAlwaysShow forces false, and otherwise the stored value is used, defaulting to false.
     */
    public boolean getBoolValue(Context context, String key) {

        if (staticPass) {
            return true;
        }

        if (staticAlwaysShow) {
            return false;
        }

        SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(context);
        boolean isDisplayed = sharedPreferences.getBoolean(getSharedPreferencesGuideKey(key), false);
        return isDisplayed;
    }

    public GuideTapHereView getTapHereView(String key) {

        if (mTapHereViews != null && !mTapHereViews.isEmpty()) {

            for (GuideTapHereView view : mTapHereViews) {
                // Case-insensitive match; returns the first tracked view with that key.
                if (view.getKey().equalsIgnoreCase(getTapHereKey(key))) {
                    return view;
                }
            }

        }

        return null;

    }

    public void setBoolValue(Context context, boolean isDisplayed, String key) {
        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();
        editor.putBoolean(getSharedPreferencesGuideKey(key), isDisplayed);
        // commit writes synchronously, so the flag is stored before the hide animation starts.
        editor.commit();
    }

    //--------------------------------------------------
    // Public - Tap Here
    //--------------------------------------------------

    public void addTapHere(final Context context, final ViewGroup layout, final View targetView, final String key) {
        addTapHere(context, layout, targetView, key, TapHereType.DEFAULT, null, null);
    }

    /**
     * Returns early when the hint counts as shown or when layout or target is null. A
     * caller-supplied options map is changed by adding "key", and size defaults to the global
     * content size.
     */
    public void addTapHere(final Context context, final ViewGroup layout, final View targetView, final String key, TapHereType type, HashMap<String, Object> options, GuideManager.Runnable completion) {

        if (getBoolValue(context, getTapHereKey(key))) {
            return;
        }

        if (layout == null || targetView == null) {
            return;
        }

        final String tapHereKey = getTapHereKey(key);
        final HashMap<String, Object> detailOptions = options == null ? new HashMap<String, Object>() : options;
        Size rectSize;

        if (detailOptions.containsKey("size")) {
            rectSize = (Size)detailOptions.get("size");
        }
        else {
            rectSize = new Size(GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);
        }

        detailOptions.put("key", tapHereKey);

        final GuideTapHereView tapHereView;

        // Image
        if (type == TapHereType.IMAGE) {
            // Chooses the view class by type; any unmatched value, including null, falls through
            // to the default view.
            tapHereView = new GuideImageTapHereView(context, detailOptions);
        }
        // Video
        else if (type == TapHereType.VIDEO) {
            tapHereView = new GuideVideoTapHereView(context, detailOptions);
        }
        // Text Fade
        else if (type == TapHereType.TEXT_FADE) {
            tapHereView = new GuideTextFadeTapHereLayout(context, detailOptions);
        }
        // Image Sequence
        else if (type == TapHereType.IMAGE_SEQUENCE) {
            tapHereView = new GuideImageSequenceTapHere(context, detailOptions);
        }
        // Custom
        else if (type == TapHereType.CUSTOM){
            tapHereView = new GuideCustomTapHereView(context, detailOptions);
        }
        // Default
        else {
            tapHereView = new GuideDefaultTapHereView(context, detailOptions);
        }

        // TODO. possible to replace layoutparam?
        tapHereView.setLayoutParams(new ViewGroup.LayoutParams(rectSize.width, rectSize.height));
        // Kept invisible until the layout listener has measured and placed it, so it never appears
        // at the wrong spot.
        tapHereView.setVisibility(View.INVISIBLE);
        layout.addView(tapHereView);

        mTapHereViews.add(tapHereView);

        // Position above the target once measured.
        tapHereView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Removed on the first call, so the positioning runs once.
                        tapHereView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Rect convertRect = new Rect(PositionUtil.getRectFInWindow(layout));
                        Rect targetViewRect = new Rect(PositionUtil.getRectFInWindow(targetView));

                        // Centres the hint horizontally on the target and puts its bottom edge at
                        // the target's top, in the layout's space. Example: target centerX 200,
                        // width 120, layout left 10 gives x 130; target top 500, height 80, layout
                        // top 50 gives y 370.
                        float x_position = targetViewRect.centerX() - (tapHereView.getMeasuredWidth() / 2.0f) - convertRect.left();
                        float y_position = targetViewRect.top() - tapHereView.getMeasuredHeight() - convertRect.top();

                        tapHereView.setX(x_position);
                        tapHereView.setY(y_position);
                        tapHereView.setVisibility(View.VISIBLE);

                        if (detailOptions.containsKey("alphaAnimation")) {
                            // Unboxing cast: the option value must be a Boolean.
                            boolean alphaAnimation = (boolean)detailOptions.get("alphaAnimation");
                            tapHereView.show(alphaAnimation);
                        }
                        else {
                            tapHereView.show();
                        }

                        if (completion != null) {
                            completion.run(tapHereView);
                        }

                    }

                }
        );

    }

    /**
     * Stores "displayed" as true, or as false under always-show so the hint comes back next time,
     * then removes the view once its hide animation ends.
     */
    public void hideTapHere(final GuideTapHereView tapHereView) {

        if (tapHereView == null) {
            return;
        }

        // Save
        if (staticAlwaysShow) {
            setBoolValue(tapHereView.getContext(), false, tapHereView.getKey());
        }
        else {
            setBoolValue(tapHereView.getContext(), true, tapHereView.getKey());
        }

        tapHereView.hideWithCompletion(new java.lang.Runnable() {
            @Override
            public void run() {
                didFinishUsingTapHere(tapHereView);
            }
        });

    }

    /**
     * Releases and detaches only the tracked instance matched by identity; the list removal after
     * the loop runs whether or not a match was found.
     */
    public void didFinishUsingTapHere(GuideTapHereView tapHereView) {

        for (GuideTapHereView view : mTapHereViews) {

            if (view == tapHereView) {

                tapHereView.release();

                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ViewGroup parentView = (ViewGroup)view.getParent();
                    parentView.removeView(view);
                    break;
                }

            }

        }

        mTapHereViews.remove(tapHereView);

    }

    //--------------------------------------------------
    // Interface
    //--------------------------------------------------

    public interface Runnable {
        /**
         * Called with the created view after it is positioned and shown; this name shadows
         * java.lang.Runnable, hence the qualified name in hideTapHere.
         */
        void run(GuideTapHereView tapHereView);
    }

}
