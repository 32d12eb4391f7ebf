/*
 * Provides the shared frame for the tap-here guides: a transparent, non-clipping FrameLayout with
 * a vertical column pinned to its bottom centre. Subclasses add their content to that column and
 * then call addArrowView, directly or through addTextBubble, so the arrow lands last, under the
 * content. The options map is kept for later lookups, and its "key" entry names the guide. show
 * and hideWithCompletion each cancel the running fade before starting their own, and release only
 * cancels, so subclasses extend it to stop their own playback.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Base of the "tap here" guides that GuideManager places above a target view. The content sits at
 * the bottom centre of the view with an arrow under it pointing down at the target. It starts
 * transparent; show fades it in and hideWithCompletion fades it out.
 */
public abstract class GuideTapHereView extends FrameLayout {

    /**
     * Kept for getFloatOption; subclasses read their other entries straight from the map.
     */
    protected HashMap<String, Object> mOptions;
    /**
     * Read once; null when the options have no "key" entry.
     */
    protected String mKey;

    /** Column holding the content and, under it, the arrow. */
    protected LinearLayout mContentLayout;
    /**
     * The last arrow added; setTapHereContentOffset shifts only this one.
     */
    protected View mArrowView;

    public GuideTapHereView(Context context, HashMap<String, Object> options) {
        super(context);

        mOptions = options;
        mKey = (String) options.get("key");

        // Children are not clipped, here or in the column, so an arrow shifted sideways can still
        // draw outside the column's bounds.
        setClipChildren(false);
        setAlpha(0f);

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mContentLayout.setClipChildren(false);
        addView(mContentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public String getKey() {
        return mKey;
    }

    //--------------------------------------------------
    // Content
    //--------------------------------------------------

    protected float getFloatOption(String name, float defaultValue) {
        // Any Number type is accepted; a missing value or one of another type falls back to the
        // default.
        Object value = mOptions.get(name);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    /**
     * A rounded white bubble with the text, then the arrow; sizes come from the "textSize",
     * "horizontalSpacing", "verticalSpacing" and "arrowSpacing" options.
     */
    protected TextView addTextBubble(String title) {

        // Each default is a multiple of density, so it is in pixels like the option values that
        // replace it.
        float density = getResources().getDisplayMetrics().density;

        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextColor(Color.parseColor("#595959"));
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getFloatOption("textSize", 11 * density));
        textView.setSingleLine(true);
        int horizontal = (int) getFloatOption("horizontalSpacing", 11.5f * density);
        int vertical = (int) getFloatOption("verticalSpacing", 6 * density);
        textView.setPadding(horizontal, vertical, horizontal, vertical);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // A radius far larger than the bubble's height gives fully rounded ends.
        background.setCornerRadius(100 * density);
        textView.setBackground(background);

        mContentLayout.addView(textView);
        // The arrow is arrowSpacing high and twice that wide; with density 2 and no option that is
        // 24 by 12 pixels.
        addArrowView((int) getFloatOption("arrowSpacing", 6 * density) * 2, (int) getFloatOption("arrowSpacing", 6 * density));
        return textView;
    }

    /**
     * A white triangle pointing down.
     */
    protected void addArrowView(int width, int height) {
        // The path starts at the origin, so the triangle runs from the top left to the top right
        // and down to the bottom centre.
        Path path = new Path();
        path.lineTo(width, 0);
        path.lineTo(width / 2f, height);
        path.close();

        // The shape's standard size equals the arrow size, so the path is drawn at one-to-one
        // scale.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));
        drawable.getPaint().setColor(Color.WHITE);

        ImageView arrowView = new ImageView(getContext());
        arrowView.setImageDrawable(drawable);
        mArrowView = arrowView;
        mContentLayout.addView(arrowView, new LinearLayout.LayoutParams(width, height));
    }

    //--------------------------------------------------
    // Show Hide
    //--------------------------------------------------

    public void show() {
        show(true);
    }

    public void show(boolean alphaAnimation) {
        animate().cancel();
        if (alphaAnimation) {
            // Fades from the current alpha, so a show during a hide turns it around without a
            // jump.
            animate().alpha(1f).setDuration(300);
        } else {
            setAlpha(1f);
        }
    }

    public void hideWithCompletion(Runnable completion) {
        animate().cancel();
        // The completion runs only if this fade ends normally; a later show, hide or release
        // cancels it and the completion is dropped.
        animate().alpha(0f).setDuration(300).withEndAction(completion);
    }

    /**
     * Stops animations; subclasses also free what they hold.
     */
    public void release() {
        animate().cancel();
    }

    /**
     * Moves the view to (x, y) and shifts the arrow by -offset, offset being how far the view's
     * centre lies right of the target's centre, so the arrow still points at the target.
     */
    public void setTapHereContentOffset(float offset, float x, float y) {
        // x and y are in the parent's coordinates and place the view's top left corner.
        setX(x);
        setY(y);
        if (mArrowView != null) {
            // When no arrow was added, only the view moves.
            mArrowView.setTranslationX(-offset);
        }
    }

}
