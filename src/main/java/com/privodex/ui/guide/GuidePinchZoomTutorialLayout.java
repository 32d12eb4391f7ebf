/*
 * Inflates its tutorial layout into itself, sets the bubble text and starts hidden. Showing starts
 * the two round views moving in opposite directions and hiding destroys them; both go through the
 * overridden four-argument showHideLayout, which every base overload reaches. A tap anywhere marks
 * the tutorial of the current type complete in preferences, fades the layout out, removes it from
 * its parent, and then notifies the listener with that type. The type defaults to ADD_ON, so
 * setType must come before the tap for another key to be used.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.tutorial.TutorialRoundView;

/**
 * Pinch-zoom hint over a timeline: two pointers sliding apart above a text bubble. A tap
 * completes the tutorial of its type, hides it and reports the dismissal.
 */
public class GuidePinchZoomTutorialLayout extends GuideTutorialLayout {

    public enum Type {
        MAIN,
        ADD_ON,
        TRIM;

        /**
         * The preferences key the tutorial of this type is remembered under.
         */
        public static String toStringKey(Type type) {
            // Example: TRIM gives "PINCH_ZOOM_TUTORIAL_TRIM", so each type is completed on its
            // own.
            return "PINCH_ZOOM_TUTORIAL_" + type.name();
        }
    }

    public interface OnEventListener {
        void onPinchZoomTutorialLayoutDismissed(Type type);
    }

    private Type mType = Type.ADD_ON;
    private OnEventListener mOnEventListener;

    private TutorialRoundView mLeftRoundView;
    private TutorialRoundView mRightRoundView;

    public GuidePinchZoomTutorialLayout(Context context) {
        super(context);

        // Attaching to this view lets the findViewById calls below find the inflated children.
        LayoutInflater.from(context).inflate(getTutorialLayoutId(), this, true);

        mLeftRoundView = findViewById(R.id.ui_timeline_tutorial_round_left_view);
        mRightRoundView = findViewById(R.id.ui_timeline_tutorial_round_right_view);
        ((TextView) findViewById(R.id.ui_timeline_tutorial_text_view)).setText(GlobalResource.getString("uikit2_tutorial_pinch_zoom_timeline"));

        setAlpha(0f);
        setVisibility(GONE);

        setOnClickListener(view -> {
            completeTutorial(Type.toStringKey(mType));
            // Fades out with animation and leaves its parent once the fade ends.
            showHideLayout(false, true, true);
            if (mOnEventListener != null) {
                mOnEventListener.onPinchZoomTutorialLayoutDismissed(mType);
            }
        });
    }

    @Override
    public int getTutorialLayoutId() {
        return R.layout.ui_guide_pinch_zoom_tutorial_layout;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * The pointers move only while the layout is shown.
     */
    @Override
    public void showHideLayout(boolean show, boolean animated, boolean removeFromParent, float duration) {
        super.showHideLayout(show, animated, removeFromParent, duration);

        if (show) {
            // The same offset with opposite signs makes the two round views move apart, which
            // shows the pinch-out gesture.
            int offset = GlobalResource.getPxInt(40f);
            mLeftRoundView.startAnimation(offset);
            mRightRoundView.startAnimation(-offset);
        } else {
            mLeftRoundView.destroy();
            mRightRoundView.destroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The round views are destroyed here as well, because the base destroy only cancels this
        // layout's own fade.
        mLeftRoundView.destroy();
        mRightRoundView.destroy();
    }

}
