/*
 * A FrameLayout with a centre-cropped thumbnail filling it and a white title pinned to the bottom.
 * Selection shows through alpha, and the tap animation is the one ThumbnailItemButton builds.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.geometry.Size;

/**
 * A group's button in a ThumbnailListLayout: a thumbnail with the group's name. The list's
 * listener fills a group in on its first click and then sets initialized.
 */
public class ThumbnailGroupButton extends FrameLayout {

    /**
     * Returns a new Size on each call, GlobalResource.getPxInt(64) on both sides, while item
     * buttons use 56.
     */
    public static Size getGroupButtonSize() {
        return new Size(GlobalResource.getPxInt(64), GlobalResource.getPxInt(64));
    }

    /**
     * Starts false; nothing in this class reads or writes it.
     */
    public boolean initialized;
    public final ImageView thumbnailView;
    public final TextView titleView;

    public ThumbnailGroupButton(Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // The unit is scaled pixels, the TextView default.
        titleView.setTextSize(9);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Unselected buttons are dimmed to 0.7 alpha.
        setAlpha(selected ? 1f : 0.7f);
    }

    /**
     * The same tap feedback as ThumbnailItemButton.
     */
    public Animator getAnimateWithCompletion(View view, Runnable completion) {
        // Returns the animator unstarted; the caller starts it.
        return ThumbnailItemButton.pop(view, completion);
    }
}
