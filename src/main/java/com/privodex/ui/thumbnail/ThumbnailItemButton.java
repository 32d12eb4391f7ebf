/*
 * A FrameLayout whose only child is a centre-cropped thumbnail. Selection dims it, and pop builds
 * the tap animation that ThumbnailGroupButton reuses from this package.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.geometry.Size;

/**
 * A thumbnail in an open group of a ThumbnailListLayout.
 */
public class ThumbnailItemButton extends FrameLayout {

    public static Size getItemButtonSize() {
        return new Size(GlobalResource.getPxInt(56), GlobalResource.getPxInt(56));
    }

    public final ImageView thumbnailView;

    public ThumbnailItemButton(Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected is fully opaque, unselected 0.7.
        setAlpha(selected ? 1f : 0.7f);
    }

    /**
     * The tap feedback: view grows by a tenth and back in 0.2 s, then completion runs.
     */
    public Animator getAnimateWithCompletion(View view, Runnable completion) {
        return pop(view, completion);
    }

    /**
     * Both scale animators run together over the keyframes 1, 1.1, 1, so a 56 px button peaks near
     * 61.6 px at 100 ms. The set is returned unstarted.
     */
    static AnimatorSet pop(View view, Runnable completion) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f, 1f));
        set.setDuration(200);
        if (completion != null) {
            // onAnimationEnd also fires when the set is cancelled, so completion runs then too;
            // with a null completion no listener is added.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        return set;
    }
}
