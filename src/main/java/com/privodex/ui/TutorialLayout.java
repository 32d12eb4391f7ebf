/*
 * Shows a full-size tutorial overlay: a background image view sits under a layout inflated from a
 * resource key, and the whole overlay fades between alpha 0 and 1 through GlobalAnimator. Touches
 * that reach the overlay are consumed, so views behind it get none. A release on the background or
 * a click on the close view only notifies the listener through onTutorialClose; fading out and
 * onTutorialFinalize happen only when hideTutorial runs. Every child is measured and laid out at
 * the overlay's full size, and the close view is looked up in onMeasure until it is found.
 */
package com.privodex.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.List;

public class TutorialLayout extends ViewGroup {

    private static final String TAG = "TutorialLayout";

    public String key;

    /**
     * Resource ids resolved in the constructor from the key names, one as a layout and one as a
     * view id.
     */
    public int layoutId;
    public int closeId;

    /**
     * Because inflate is called with attachToRoot true, it returns the root passed in, so this
     * holds this layout itself rather than the inflated view, and the close view lookup searches
     * the whole overlay.
     */
    public View layoutView;
    /**
     * Stays null until onMeasure finds a view with closeId; if none exists, the lookup repeats on
     * every measure.
     */
    public View closeView;
    public ImageView backgroundView;

    /**
     * May be null; every callback site checks before calling.
     */
    private OnCloseListener onCloseListener;

    public interface OnCloseListener {
        void onTutorialClose();
        void onTutorialFinalize();
    }

    public TutorialLayout(Context context, String layoutIdKey, String closeViewKey) {
        this(context, layoutIdKey, closeViewKey, null);
    }

    public TutorialLayout(Context context, String layoutIdKey, String closeViewKey, Bitmap backgroundImage) {
        super(context);

        // Background
        backgroundView = new ImageView(context);
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (backgroundImage != null) {
            backgroundView.setImageBitmap(backgroundImage);
        }
        // Index 0 puts the background first in drawing order, beneath the views inflated next.
        addView(backgroundView, 0);

        layoutId = GlobalResource.getId("layout", layoutIdKey);
        closeId = GlobalResource.getId("id", closeViewKey);

        layoutView = LayoutInflater.from(context).inflate(layoutId, this, true);
        // Starts invisible; showTutorial fades it to 1.
        setAlpha(0.0f);

        // Consumes every touch that no child handled, so the overlay blocks input to whatever lies
        // under it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Returning true for every action, including ACTION_DOWN, is what lets this listener
        // receive the later ACTION_UP; only the release asks to close.
        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClickBackgroundView();
                }

                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            // Every child, the background and the inflated content alike, is forced to exactly
            // this view's measured size, matching onLayout, which places each one at the full
            // bounds.
            getChildAt(childIndex).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        // The click listener is attached once, on the first measure that finds the close view.
        if (closeView == null) {
            closeView = layoutView.findViewById(closeId);
            if (closeView != null) {
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickCloseView();
                    }
                });
            }
        }
    }

    public void onClickCloseView() {
        if (onCloseListener != null) {
            onCloseListener.onTutorialClose();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            getChildAt(childIndex).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void onClickBackgroundView() {
        if (onCloseListener != null) {
            onCloseListener.onTutorialClose();
        }
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        backgroundView.setImageBitmap(backgroundBitmap);
    }

    public void showTutorial(final Runnable completion) {
        // Fades alpha to 1 with 0.3 as the animateView argument; completion may be null and runs
        // whatever the finish flag reports.
        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1.0f));
            }

            @Override
            public void animatorCompleted(boolean finish) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    public void hideTutorial(final Runnable completion) {
        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0.0f));
            }

            // The caller's completion runs before the listener's onTutorialFinalize, and both run
            // regardless of the finish flag.
            @Override
            public void animatorCompleted(boolean finish) {
                if (completion != null) {
                    completion.run();
                }
                if (onCloseListener != null) {
                    onCloseListener.onTutorialFinalize();
                }
            }
        });
    }
}
