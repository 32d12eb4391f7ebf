/*
 * Hosts three guideline views: a horizontal line and a vertical line centred in this frame, and an
 * angle line that can be moved and rotated. Each line is inflated once at construction and stays
 * INVISIBLE until it is asked for. Callers toggle each line through its animate...Shown method,
 * which starts a fade only when the requested state differs from the line's stored state. All
 * three lines can also be dropped at once without animation. setAngleGuidelineTransform positions
 * the angle line and depends on its measured size, so it should run after layout.
 */
package com.privodex.videolab.edit.commander.design.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.R;

public class DesignCanvasGuideLayout extends FrameLayout {

    // Horizontal Guideline
    DesignCanvasGuidelineLayout mHorizontalGuideline;

    // Vertical Guideline
    DesignCanvasGuidelineLayout mVerticalGuideline;

    // Angle Guideline
    DesignCanvasGuidelineLayout mAngleGuideline;

    //////////////////////////////////////////////////
    // : Constructor & Initializer
    //////////////////////////////////////////////////

    public DesignCanvasGuideLayout(Context context) {
        super(context);
        init(context, null);
    }

    public DesignCanvasGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DesignCanvasGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DesignCanvasGuideLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so all three lines exist before any public method runs. The
     * order of the addView calls sets their stacking, with the angle line drawn on top.
     */
    protected void init(Context context, AttributeSet attrs) {

        initHorizontalGuideline(context);
        initVerticalGuideline(context);
        initAngleGuideline(context);
    }

    protected void initHorizontalGuideline(Context context) {
        // Horizontal Guideline
        mHorizontalGuideline = (DesignCanvasGuidelineLayout) LayoutInflater.from(context).inflate(R.layout.av_sticker_guideline_translate_layout, null, false);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(1));
        params.gravity = Gravity.CENTER_VERTICAL;

        mHorizontalGuideline.setLayoutParams(params);
        mHorizontalGuideline.setVisibility(View.INVISIBLE);
        addView(mHorizontalGuideline);
    }

    protected void initVerticalGuideline(Context context) {
        // Vertical Guideline
        mVerticalGuideline = (DesignCanvasGuidelineLayout) LayoutInflater.from(context).inflate(R.layout.av_sticker_guideline_translate_vertical_layout, null, false);
        LayoutParams verticalGuidelineParams = new FrameLayout.LayoutParams(GlobalResource.getPxInt(1), LayoutParams.MATCH_PARENT);
        verticalGuidelineParams.gravity = Gravity.CENTER_HORIZONTAL;

        mVerticalGuideline.setLayoutParams(verticalGuidelineParams);
        mVerticalGuideline.setVisibility(View.INVISIBLE);
        addView(mVerticalGuideline);
    }

    protected void initAngleGuideline(Context context) {
        // Angle Guideline
        mAngleGuideline = (DesignCanvasGuidelineLayout) LayoutInflater.from(context).inflate(R.layout.av_sticker_guideline_angle_layout, null, false);
        // No gravity is set, so this line starts at the frame's top-left corner, and
        // setAngleGuidelineTransform moves it from there with translations.
        LayoutParams angleParams = new FrameLayout.LayoutParams(GlobalResource.getPxInt(1000), GlobalResource.getPxInt(2));

        mAngleGuideline.setLayoutParams(angleParams);
        mAngleGuideline.setVisibility(View.INVISIBLE);
        addView(mAngleGuideline);
    }

    //////////////////////////////////////////////////
    // : Interface Method
    //////////////////////////////////////////////////

    // Horizontal Guideline
    public void animateHorizontalGuidelineShown(boolean shown) {
        // Comparing against the stored state skips calls that would restart a fade already heading
        // to the same state.
        if (mHorizontalGuideline != null && mHorizontalGuideline.getShown() != shown) {
            mHorizontalGuideline.animateShown(shown);
        }
    }

    // Vertical Guideline
    public void animateVerticalGuidelineShown(boolean shown) {
        if (mVerticalGuideline != null && mVerticalGuideline.getShown() != shown) {
            mVerticalGuideline.animateShown(shown);
        }
    }

    // Angle Guideline
    public void animateAngleGuidelineShown(boolean shown) {
        if (mAngleGuideline != null && mAngleGuideline.getShown() != shown) {
            mAngleGuideline.animateShown(shown);
        }
    }

    // Others
    public void animateAllGuidelineHide() {
        // Unlike the animate methods, this uses setShown, so each visible line drops to alpha 0
        // and INVISIBLE at once with no fade. Lines that are already hidden are left alone.
        if (mHorizontalGuideline != null && mHorizontalGuideline.getShown()) {
            mHorizontalGuideline.setShown(false);
        }

        if (mVerticalGuideline != null && mVerticalGuideline.getShown()) {
            mVerticalGuideline.setShown(false);
        }

        if (mAngleGuideline != null && mAngleGuideline.getShown()) {
            mAngleGuideline.setShown(false);
        }
    }

    public void setAngleGuidelineTransform(PointF centerPoint, float angle) {
        // Subtracting half the size puts the line's centre on centerPoint, and the rotation turns
        // about the view's centre pivot by default. Example: a 1000×2 px line with centre (300,
        // 400) gets translation (-200, 399). Before layout, getWidth and getHeight are 0, so the
        // line's corner, not its centre, would land on the point.
        PointF point = new PointF(centerPoint.x - ((float)mAngleGuideline.getWidth() / 2.0f), centerPoint.y - ((float)mAngleGuideline.getHeight() / 2.0f));

        mAngleGuideline.setRotation(angle);
        mAngleGuideline.setTranslationX(point.x);
        mAngleGuideline.setTranslationY(point.y);
    }

    /**
     * Exposes the angle line itself, so callers can read its shown state or its size directly.
     */
    public DesignCanvasGuidelineLayout getAngleGuideline() {
        return mAngleGuideline;
    }
}
