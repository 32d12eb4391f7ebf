/*
 * Base for tutorial overlays built on RefConstraintLayout. Completion is kept in the shared
 * preferences as one boolean per key; completeTutorial writes it and needsToShowTutorial reads it.
 * needsToShowTutorial also returns false whenever GuideManager.staticPass is set. The three
 * showHideLayout overloads all end in the four-argument form, with 0.3 seconds and no removal as
 * defaults, so subclasses override only that one.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.privodex.GlobalContext;
import com.privodex.GlobalPreferences;
import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Base of the one-time tutorial overlays. Whether a tutorial was completed is kept in preferences
 * under its key, the same flag GuideManager reads as "already displayed".
 */
public abstract class GuideTutorialLayout extends RefConstraintLayout {

    public GuideTutorialLayout(Context context) {
        super(context);
    }

    public GuideTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout resource (or view id) of the tutorial content.
     */
    public abstract int getTutorialLayoutId();

    //--------------------------------------------------
    // Completion
    //--------------------------------------------------

    /**
     * True until completeTutorial has been called for the key, unless the guides are passed
     * (GuideManager.registerGuidePass).
     */
    public static boolean needsToShowTutorial(String key) {
        // A missing key reads as false, so a tutorial never completed is shown.
        return !GuideManager.staticPass && !GlobalPreferences.getSharedPreferences(GlobalContext.context()).getBoolean(key, false);
    }

    public static void completeTutorial(String key) {
        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(GlobalContext.context()).edit();
        editor.putBoolean(key, true);
        // commit returns only after the write to storage, unlike apply, so the flag is saved
        // before this method returns.
        editor.commit();
    }

    //--------------------------------------------------
    // Show Hide
    //--------------------------------------------------

    public void showHideLayout(boolean show, boolean animated) {
        showHideLayout(show, animated, false);
    }

    public void showHideLayout(boolean show, boolean animated, boolean removeFromParent) {
        showHideLayout(show, animated, removeFromParent, 0.3f);
    }

    /**
     * Fades to alpha 1 (VISIBLE) or 0 (GONE) over duration seconds. When hiding with
     * removeFromParent, the view leaves its parent once hidden.
     */
    public void showHideLayout(boolean show, boolean animated, boolean removeFromParent, float duration) {

        // Cancelling first drops the end action of an earlier fade, so an interrupted hide cannot
        // later set GONE or remove the view.
        animate().cancel();

        final float targetAlpha = show ? 1f : 0f;
        final Runnable completion = () -> {
            if (!show) {
                setVisibility(GONE);
                // Removal happens only on hide, and only when the parent is a ViewGroup.
                if (removeFromParent && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
            }
        };

        if (show) {
            setVisibility(VISIBLE);
        }

        if (!animated) {
            // Without animation the end alpha is set at once and the same completion runs right
            // away.
            setAlpha(targetAlpha);
            completion.run();
            return;
        }

        // The duration is given in seconds; 0.3 becomes 300 ms.
        animate().alpha(targetAlpha).setDuration((long) (duration * 1000)).withEndAction(completion);
    }

    /**
     * Stops a running fade.
     */
    public void destroy() {
        animate().cancel();
    }

}
