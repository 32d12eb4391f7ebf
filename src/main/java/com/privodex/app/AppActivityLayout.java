/*
 * Root FrameLayout that can swallow all touch input and report height changes. Touch ignoring is a
 * static counter shared by every instance, so a begin on one screen blocks touch in all of them
 * until the matching end. The most recently attached instance is kept in a static weak reference
 * for code without a view at hand. Height callbacks are kept by key in registration order and fire
 * from onSizeChanged.
 */
package com.privodex.app;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * The root layout of an AppActivity. While touch is being ignored (beginIgnoringTouch /
 * endIgnoringTouch, which nest), it takes every touch so none reaches its views. It tells the
 * registered callbacks when its height changes (e.g. when the keyboard opens or closes).
 */
public class AppActivityLayout extends FrameLayout {

    public interface OnChangingHeightCallBack {
        /** expand is true when the layout grew. */
        void onChangingHeight(AppActivityLayout activityLayout, int height, boolean expand);
    }

    private static int ignoringTouchCount = 0;
    /**
     * Weak so a layout whose activity is gone can still be garbage-collected.
     */
    private static WeakReference<AppActivityLayout> attachingLayout = new WeakReference<>(null);

    private final LinkedHashMap<String, OnChangingHeightCallBack> changingHeightCallBacks = new LinkedHashMap<>();

    public AppActivityLayout(Context context) {
        super(context);
    }

    public static void beginIgnoringTouch() {
        ignoringTouchCount++;
    }

    /** Ends one beginIgnoringTouch; touch comes back when every one has ended. */
    public static void endIgnoringTouch() {
        if (ignoringTouchCount > 0) {
            ignoringTouchCount--;
        }
    }

    private static boolean isIgnoringTouch() {
        return ignoringTouchCount > 0;
    }

    /** The layout most recently attached to a window, or null. */
    public static AppActivityLayout getAttachingLayout() {
        return attachingLayout.get();
    }

    /** Registers the callback under aKey, replacing one registered under the same key. */
    public void addOnChangingHeightCallBack(String aKey, OnChangingHeightCallBack aCallBack) {
        changingHeightCallBacks.put(aKey, aCallBack);
    }

    public void removeOnChangingHeightCallBack(String aKey) {
        changingHeightCallBacks.remove(aKey);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachingLayout = new WeakReference<>(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears only when this layout is still the recorded one, so detaching an older layout
        // after a newer one attached keeps the newer one.
        if (attachingLayout.get() == this) {
            attachingLayout = new WeakReference<>(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isIgnoringTouch()) {
            // Returning true marks the event as consumed, so no child view sees it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout pass; that pass is skipped so callbacks only hear of real
        // changes.
        if (oldh != 0 && h != oldh) {
            // Iterates a copy so a callback may add or remove callbacks without breaking the loop.
            for (OnChangingHeightCallBack lCallBack : changingHeightCallBacks.values().toArray(new OnChangingHeightCallBack[0])) {
                lCallBack.onChangingHeight(this, h, h > oldh);
            }
        }
    }
}
