/*
 * Hosts one timeline view that fills this frame, passes it the style values read from XML, and can
 * swap the live timeline for a still bitmap of itself. init reads the type, background type and
 * clip border length during construction. onFinishInflate picks up an inflated TimelineLayout
 * child and a matching Guideline from the parent, then adds a hidden ImageView as the cache layer.
 * setTimelineLayout can instead attach a timeline from code, over two posted passes, the second of
 * which applies the stored style values. cache draws the layout into a bitmap shown by that
 * ImageView, and decache hides it again.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.util.UIUtil;

import java.util.Objects;

public class TimelineWrapLayout extends RefFrameLayout {

    /***********************************************************************************************
     * Member variable.
     **********************************************************************************************/

    protected Guideline mGuideline;

    /**
     * Fills this frame. Set during inflation or by setTimelineLayout, and cleared by
     * resetTimelineLayout or destroy.
     */
    protected TimelineLayout mTimelineLayout;

    /**
     * Read from the TimelineLayoutBase attributes in init, together with mBackgroundType. Both are
     * applied to each timeline attached through setTimelineLayout.
     */
    protected TimelineLayout.Type mType;

    protected TimelineLayout.BackgroundType mBackgroundType;

    /**
     * Added last in onFinishInflate, so when visible it draws above the timeline. mCachingBitmap
     * holds the bitmap it shows after cache.
     */
    protected ImageView mCachingView;
    protected Bitmap mCachingBitmap;

    /**
     * Clip border length handed to the timeline. init describes how it is chosen.
     */
    protected int mClipBorderLength;

    /***********************************************************************************************
     * Init.
     **********************************************************************************************/

    //***********************************************************
    // Constructor.
    //***********************************************************

    public TimelineWrapLayout(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public TimelineWrapLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TimelineWrapLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    //***********************************************************
    // Init.
    //***********************************************************

    public void init(Context context, @Nullable AttributeSet attrs, int defStyle) {

        // TYPE
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineLayoutBase);
        // Both attributes default to 0 when absent. The enum conversion runs in finally, after the
        // TypedArray has been recycled.
        int type = 0;
        int backgroundType = 0;
        try {
            type = a.getInteger(R.styleable.TimelineLayoutBase_type, 0);
            backgroundType = a.getInteger(R.styleable.TimelineLayoutBase_backgroundType, 0);
        } finally {
            a.recycle();
            mType = TimelineLayout.Type.valueOf(type);
            mBackgroundType = TimelineLayout.BackgroundType.valueOf(backgroundType);
        }

        // The inherited refStyle.length is used when non-zero. A value of 0 falls back to
        // GlobalResource.getPxInt(1.0f).
        if (refStyle.length == 0) {
            mClipBorderLength = GlobalResource.getPxInt(1.0f);
        } else {
            mClipBorderLength = refStyle.length;
        }
    }

    public void destroy() {

        if (mTimelineLayout != null) {
            mTimelineLayout.destroy();
            mTimelineLayout = null;
        }

        mGuideline = null;

        mCachingView = null;
    }

    /**
     * Only the spec sizes are used and the mode is ignored, so an AT_MOST or UNSPECIFIED spec is
     * treated as exact. The timeline and the cache view are both forced to that size. An
     * IllegalStateException from measuring either child is printed, and measuring carries on.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Timeline.
        if (mTimelineLayout != null) {
            try {
                mTimelineLayout.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Caching.
        if (mCachingView != null) {
            try {
                mCachingView.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Set.
        setMeasuredDimension(width, height);
    }

    /**
     * The timeline search runs only if no timeline was set before inflation finished. Each
     * TimelineLayout reported by UIUtil.enumerateChild replaces the previous one, so the last one
     * wins. Siblings in a ViewGroup parent are offered to setGuideline, which keeps the first one
     * with the expected id; any other kind of parent skips this step.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // At init.
        if (mTimelineLayout == null) {
            ViewParent viewParent = getParent();
            UIUtil.enumerateChild(this, (view, count, arguments) -> {
                if (view instanceof TimelineLayout) {
                    mTimelineLayout = (TimelineLayout) view;
                    mTimelineLayout.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
            if (viewParent instanceof ViewGroup) {
                UIUtil.enumerateChild((ViewGroup) viewParent, (view, count, arguments) -> {
                    if (view instanceof Guideline) {
                        setGuideline((Guideline) view);
                    }
                });
            }
        }

        // Caching
        mCachingView = new ImageView(getContext());
        mCachingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the timeline so that it draws on top. It stays GONE until cache runs.
        addView(mCachingView);
        mCachingView.setVisibility(GONE);
    }

    /***********************************************************************************************
     * Controller.
     **********************************************************************************************/

    //***********************************************************
    // Guideline.
    //***********************************************************

    private boolean containsGuideline(Guideline guideline) {
        // True only for a non-null guideline whose id is av_timeline_guideline.
        Objects.nonNull(guideline);
        return guideline != null && guideline.getId() == R.id.av_timeline_guideline;
    }

    /**
     * Holds one guideline at most. Returns false and changes nothing if one is already held or the
     * candidate fails containsGuideline.
     */
    public boolean setGuideline(Guideline guideline) {
        if (mGuideline != null || containsGuideline(guideline) == false) {
            return false;
        }

        mGuideline = guideline;

        return true;
    }

    public Guideline getGuideline() {
        return mGuideline;
    }


    /**
     * This and the other two guideline setters do nothing until a guideline has been bound.
     */
    public void setGuidelineBegin(int margin) {
        Objects.nonNull(mGuideline);
        if (mGuideline != null) {
            mGuideline.setGuidelineBegin(margin);
        }
    }

    public void setGuidelineEnd(int margin) {
        Objects.nonNull(mGuideline);
        if (mGuideline != null) {
            mGuideline.setGuidelineEnd(margin);
        }
    }

    public void setGuidelinePercent(float percent) {
        Objects.nonNull(mGuideline);
        if (mGuideline != null) {
            mGuideline.setGuidelinePercent(percent);
        }
    }

    //***********************************************************
    // Timeline Layout.
    //***********************************************************

    public TimelineLayout getTimelineLayout() {
        return mTimelineLayout;
    }

    /**
     * Passing the current instance does nothing, and passing null only removes the current one. A
     * new timeline becomes mTimelineLayout at once, so hasTimelineLayout is true before it is a
     * child, and it is first detached from any former parent. Attaching and styling happen in two
     * posted passes. Each pass first checks that no other timeline was set in the meantime, and
     * the first also stops if the view has been given a parent elsewhere.
     */
    public void setTimelineLayout(TimelineLayout timelineLayout) {

        if (mTimelineLayout != timelineLayout) {
            resetTimelineLayout();
        }

        // Create
        if (mTimelineLayout == null && timelineLayout != null) {
            mTimelineLayout = timelineLayout;
            if (mTimelineLayout.getParent() != null) {
                ViewGroup parent = UIUtil.getParentViewGroup(mTimelineLayout);
                parent.removeView(mTimelineLayout);
            }

            post(() -> {
                if (mTimelineLayout != timelineLayout || timelineLayout.getParent() != null) {
                    return;
                }
                timelineLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                addView(timelineLayout);

                post(() -> {
                    if (mTimelineLayout != timelineLayout) {
                        return;
                    }
                    // Runs one pass after addView, using the values from init.
                    timelineLayout.changeType(mType);
                    timelineLayout.changeBackgroundType(mBackgroundType);
                    timelineLayout.changeClipBorderLength(mClipBorderLength);
                });
            });
        }

    }

    /**
     * Posted, and mType is not updated. If this is called right after setTimelineLayout, it runs
     * before the second posted pass, which then applies mType again. If no timeline exists when it
     * runs, nothing happens.
     */
    public void changeTimelineLayoutType(TimelineLayout.Type type) {
        post(() -> {
            if (mTimelineLayout != null) {
                mTimelineLayout.changeType(type);
            }
        });
    }

    public boolean hasTimelineLayout() {
        return mTimelineLayout != null;
    }

    /**
     * Removes the view from this layout without calling its destroy.
     */
    public void resetTimelineLayout() {
        if (mTimelineLayout != null) {
            removeView(mTimelineLayout);
            mTimelineLayout = null;
        }
    }

    //***********************************************************
    // Cache Control
    //***********************************************************

    public void cache() {


        // Needs the cache view created by onFinishInflate and a measured size above zero, since
        // Bitmap.createBitmap rejects a zero width or height. ARGB_8888 takes 4 bytes per pixel,
        // so a 1080 by 200 layout costs 864,000 bytes. The old bitmap is detached from the view
        // before it is recycled, so the view never draws a recycled bitmap.
        if (mCachingBitmap != null) {
            mCachingView.setImageBitmap(null);
            mCachingBitmap.recycle();
        }

        mCachingBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mCachingBitmap);
        // Renders this layout with its children. On the first call the cache view is GONE, so only
        // the timeline is captured.
        draw(canvas);
        canvas.setBitmap(null);

        mCachingView.setImageBitmap(mCachingBitmap);
        mCachingView.setVisibility(VISIBLE);
    }

    /**
     * Clears the image before recycling for the same reason as in cache. It then hides the view so
     * the live timeline shows again.
     */
    public void decache() {

        // Cache
        mCachingView.setImageBitmap(null);
        if (mCachingBitmap != null) {
            mCachingBitmap.recycle();
        }
        mCachingView.setVisibility(GONE);
    }

}
