/*
 * Serves as the skin-smoothing tutorial overlay. Once inflation finishes, it binds three children
 * by id: a round animated view, a text panel and a touch area. The text panel is filled from the
 * "tutorial_skin_smoothing" string. Each touch on the touch area is reported to the listener given
 * to setOnEventListener. The listener field is read at touch time, so it may be set after
 * inflation. The owner starts and stops the round animation, and calls showHideLayout to fade the
 * overlay in or out; an animated hide also detaches the view from its parent.
 */
package com.privodex.videolab.edit.ui.tutorial;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.List;

public class SkinSmoothingTutorialLayout extends RefConstraintLayout {

    private SkinSmoothingTutorialRoundView mRoundLayout;
    private ConstraintLayout mTutorialDesign;

    private View mTouchAreaView;

    public SkinSmoothingTutorialLayout(@NonNull Context context) {
        this(context, null);
    }

    public SkinSmoothingTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinSmoothingTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setOnEventListener(SkinSmoothingTutorialLayout.OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Stays null until setOnEventListener is called; while null, touches on the touch area notify
     * nothing.
     */
    private SkinSmoothingTutorialLayout.OnEventListener mOnEventListener;
    public interface OnEventListener {

        void onSkinSmoothingTutorialDismissed();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binds child views by id through UIUtil; each matching branch runs once per visited view
        // that carries its id.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int viewId) {
                // The null check keeps the first view found with this id. The text panel and touch
                // area have no such guard, so a later match would replace them.
                if (mRoundLayout == null && viewId == R.id.av_filter_skin_smoothing_tutorial_round_view) {
                    mRoundLayout = (SkinSmoothingTutorialRoundView) view;
                }

                if (viewId == R.id.av_filter_skin_smoothing_tutorial_text_view) {
                    // Must be assigned before makeTimelineTutorial runs, because that method looks
                    // up its two text views inside this panel.
                    mTutorialDesign = (ConstraintLayout) view;
                    String text = GlobalResource.getString("tutorial_skin_smoothing");
                    makeTimelineTutorial(text);
                }

                if (viewId == com.privodex.videolab.R.id.av_filter_skin_smoothing_tutorial_touch_area_view) {
                    mTouchAreaView = view;
                    mTouchAreaView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (mOnEventListener != null) {
                                mOnEventListener.onSkinSmoothingTutorialDismissed();
                            }

                            // Returning false leaves the event unconsumed, so the view's own touch
                            // handling still runs after the listener is told.
                            return false;
                        }
                    });
                }
            }
        });
    }

    public void startRoundAnimation() {

        // Without a bound round view the call does nothing.
        if (mRoundLayout == null) {

            return;
        }

        // The radius comes from the screen's short side. For example, take a short side of 1080
        // px, getPxInt(62) = 186 and getPxInt(8) = 24. The offset is (1080 - 186) * 0.41 ≈ 366.5,
        // the rect length is 12, and the radius is ≈ 354.5.
        float RADIUS_OFFSET = (GlobalFeature.getDisplaySize().getShortLength() - GlobalResource.getPxInt(62.0f)) * 0.41000003f;
        float RECT_LENGTH = GlobalResource.getPxInt(8.0f) / 2.0f;

        float radius = RADIUS_OFFSET - RECT_LENGTH;

        // The value is passed negated; what the sign means is decided inside the round view.
        mRoundLayout.startAnimation(-radius);
    }

    public void stopRoundAnimation() {
        mRoundLayout.stopAnimation();
    }

    /**
     * Exactly one of the two text views is made visible. The one held in multiText shows text with
     * no newline, and the one held in singleText shows text that contains one, e.g. "A\nB".
     */
    private void makeTimelineTutorial(String text) {
        SingleLineTextView multiText = (SingleLineTextView) mTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView singleText = mTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        multiText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        singleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        if (text.contains("\n")) {
            singleText.setText(text);
            multiText.setVisibility(GONE);
            singleText.setVisibility(VISIBLE);
        }
        else {
            multiText.setText(text);
            multiText.setVisibility(VISIBLE);
            singleText.setVisibility(GONE);
        }
    }

    public void showHideLayout(boolean fVisible, boolean fAnimate) {

        final float alpha;
        final int visibility;
        final boolean visible;

        if (fVisible) {
            alpha = 1.0f;
            visibility = VISIBLE;
            visible = true;
        }
        else {
            alpha = 0.0f;
            visibility = GONE;
            visible = false;
        }

        // Returns early when the view already has both target values. Hiding a view that is at
        // alpha 0 and GONE does nothing, but a view at alpha 0 that is still VISIBLE goes on to
        // the hide.
        if (getAlpha() == alpha && getVisibility() == visibility) { return; }

        if (fAnimate) {

            // Show 일때.
            if (fVisible) {
                // A show sets VISIBLE before the fade starts so the fade-in can be seen. A hide
                // keeps the view visible until the fade ends.
                setVisibility(visibility);
            }

            GlobalAnimator.animateView(SkinSmoothingTutorialLayout.this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(alpha));
                }
            }, () -> {

                // Runs when the fade finishes. After a fade-out it sets GONE and removes the view
                // from its parent, so showing it again needs the caller to add it back.
                if (!visible) {
                    setVisibility(visibility);
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }

            });
        }
        else {
            // The non-animated path changes alpha and visibility at once and leaves the view
            // attached, even on hide.
            setAlpha(alpha);
            setVisibility(visibility);
        }
    }
}
