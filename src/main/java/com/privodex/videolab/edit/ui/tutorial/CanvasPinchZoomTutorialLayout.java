/*
 * Builds the canvas pinch-zoom tutorial. Two TutorialRoundView children are placed at
 * +startPosition and -startPosition and animated. A text bubble shows the
 * "tutorial_pinch_zoom_canvas" string, and the single-line font shrinks when the text is wider
 * than the screen limit. Callers can restart the round-view animations, read the bubble's measured
 * height, and slide the bubble up while a keyboard is shown. destroy tears down the round views
 * and clears the references, so restartAnimation and the bubble methods must not be called after
 * it.
 */
package com.privodex.videolab.edit.ui.tutorial;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.tutorial.TutorialRoundView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class CanvasPinchZoomTutorialLayout extends GuideTutorialLayout {

    public static String TUTORIAL_KEY = "CANVAS_PINCH_ZOOM_TUTORIAL";

    @Override
    public int getTutorialLayoutId() {
        return getId();
    }

    private TutorialRoundView mLeftRoundView;
    private TutorialRoundView mRightRoundView;
    private RefConstraintLayout mTutorialTextLayout;

    private Animator mAnimator;


    /* LifeCycle */

    public CanvasPinchZoomTutorialLayout(Context context) {
        super(context, null, 0);
    }

    public CanvasPinchZoomTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CanvasPinchZoomTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Turns off child clipping so children may draw beyond their own bounds while the round
        // views animate.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View v, int id) {
                // The position is computed for every TutorialRoundView child, but only the left
                // and right ids below keep a reference and start an animation.
                if (v instanceof TutorialRoundView) {
                    float screenHalfLength = GlobalFeature.getDisplaySize().getShortLength() * 0.7f;
                    float defaultX = GlobalResource.getPxInt(288);

                    // Worked example: a short display length of 1080 px gives 1080 * 0.7 = 756. If
                    // getPxInt(288) yields 864, the min is 756, halved to 378. A 90 px round view
                    // size gives 90 * 1.333 ≈ 120, so startPosition ≈ 258. The left view gets +258
                    // and the right view gets -258, mirroring each other.
                    float startPosition = Math.min(defaultX, screenHalfLength) / 2.0f - GlobalResource.getDimensionInt(R.dimen.av_canvas_pinch_zoom_tutorial_round_view_size) * 1.333f;

                    if (id == com.privodex.R.id.ui_timeline_tutorial_round_left_view) {
                        mLeftRoundView = ((TutorialRoundView) v);
                        mLeftRoundView.initDefaultPositionX(startPosition);
                        mLeftRoundView.startAnimation(startPosition);
                    }
                    if (id == com.privodex.R.id.ui_timeline_tutorial_round_right_view) {
                        mRightRoundView = ((TutorialRoundView) v);
                        mRightRoundView.initDefaultPositionX(-startPosition);
                        mRightRoundView.startAnimation(-startPosition);
                    }
                }

                // Checked outside the round-view branch, so the bubble is found whatever its type;
                // the cast throws ClassCastException if it is not a RefConstraintLayout.
                if (id == com.privodex.R.id.ui_timeline_tutorial_text_view) {
                    mTutorialTextLayout = ((RefConstraintLayout) v);

                    String tutorialText = GlobalResource.getString("tutorial_pinch_zoom_canvas");

                    initTutorialTextLayout(tutorialText);
                }
            }

        });
    }

    /**
     * Each field is null-checked before it is used and nulled afterwards, so calling destroy twice
     * does nothing the second time.
     */
    @Override
    public void destroy() {
        if (mLeftRoundView != null) {
            mLeftRoundView.destroy();
            mLeftRoundView = null;
        }

        if (mRightRoundView != null) {
            mRightRoundView.destroy();
            mRightRoundView = null;
        }

        if (mAnimator != null) {
            // end() rather than cancel() leaves any running animation at its final values.
            mAnimator.end();
            mAnimator = null;
        }


        if (mTutorialTextLayout != null) {
            mTutorialTextLayout = null;
        }
    }

    /* End Of Life Cycle */


    /* Ui */

    private void initTutorialTextLayout(String text) {
        SingleLineTextView singleLineTutorialTextView = mTutorialTextLayout.findViewById(com.privodex.R.id.av_rounded_tutorial_text);
        RefTextView multiLineTutorialTextView = mTutorialTextLayout.findViewById(com.privodex.R.id.av_rounded_tutorial_multi_line_text);

        singleLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        multiLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        // The same newline rule picks the text view; only the single-line branch below adjusts the
        // font size.
        if (text.contains("\n")) {
            multiLineTutorialTextView.setText(text);
            singleLineTutorialTextView.setVisibility(GONE);
            multiLineTutorialTextView.setVisibility(VISIBLE);
        } else {
            singleLineTutorialTextView.setText(text);
            singleLineTutorialTextView.setVisibility(VISIBLE);
            multiLineTutorialTextView.setVisibility(GONE);

            Rect rect = new Rect();
            // Measures the text's pixel bounds with the single-line view's current Paint, that is,
            // its present typeface and size.
            singleLineTutorialTextView.getPaint().getTextBounds(text, 0, text.length(), rect);

            float screenWidthLimit = GlobalFeature.getScreenSize().width * 0.95f;

            // Worked example: a 1080 px wide screen gives a limit of 1026. A text 1200 px wide
            // with a 90 px round view size gives ratio (1026 - 90) / 1200 = 0.78, so a 40 px font
            // becomes 31.2 px. Subtracting the round view size leaves the scaled text narrower
            // than the limit itself.
            if (rect.width() > screenWidthLimit) {
                float ratio = (screenWidthLimit - GlobalResource.getDimensionInt("av_canvas_pinch_zoom_tutorial_round_view_size")) / rect.width();
                singleLineTutorialTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, singleLineTutorialTextView.getTextSize() * ratio);
            }
        }
    }

    /**
     * Returns 0 before the first measure pass and throws NullPointerException before inflation
     * completes or after destroy.
     */
    public int getTutorialTextLayoutHeight() {
        return mTutorialTextLayout.getMeasuredHeight();
    }

    /* End Of Ui*/


    /* Event */

    public void restartAnimation() {
        // Needs both round views found in onFinishInflate; after destroy they are null.
        mLeftRoundView.restartAnimation();
        mRightRoundView.restartAnimation();
    }

    /* End Of Event */


    /* Animation */

    public void animateTranslationY(boolean keyboardOn, int offset, long duration) {
        float fixedYOffset = GlobalResource.getPxInt(3);

        // Example: offset 300 with a 9 px fixed gap moves the bubble to -309, lifting it above the
        // keyboard; with keyboardOn false the bubble returns to translation 0, its laid-out
        // position.
        float translationY = keyboardOn ? -(offset) - fixedYOffset : 0f;

        Animator animator = GlobalAnimator.getObjectAnimator(mTutorialTextLayout,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(translationY)});
        // Animator.setDuration takes milliseconds; this animator is not kept in mAnimator, so each
        // call starts an independent one.
        animator.setDuration(duration);
        animator.start();
    }

    /* End Of Animation */

}
