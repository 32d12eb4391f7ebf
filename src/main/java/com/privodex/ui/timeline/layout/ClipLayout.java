/*
 * Adapts the trimmer to one clip of the main row. setClip copies the clip's pass range and wraps
 * the clip in a TimelineItem whose range drives the trimmer. An edge drag runs beginEdge, then
 * moveEdge for each move, then endEdge. The moves change only a working pass range and the
 * layout's time range; the clip receives the result at the end. Thumbnails sit in a frame layer at
 * the bottom of the content and are refilled after each size change. Each slot is tagged with the
 * frame it asked for, so a late result lands only where it still belongs.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import com.privodex.GlobalResource;
import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

/**
 * One clip on the timeline's main row: a trimmer over the clip's passed time range that shows the
 * clip as a row of thumbnails, one per square slot.
 */
public class ClipLayout extends TrimmerLayout {

    protected Clip mClip;
    protected int mClipIndex;
    /**
     * Working copy that moveEdge edits. The clip's own pass range stays as it was until endEdge
     * copies this back.
     */
    protected PassRange mEditingPassRange;
    protected int mSpacingLength;

    protected FrameLayout mThumbnailLayout;
    protected LinearLayout mThumbnailRow;
    protected BitmapKeyFrameLoader mLoader;
    protected boolean mLoadThumbnailEnabled = true;

    public ClipLayout(Context context) {
        super(context);
        mThumbnailLayout = new FrameLayout(context);
        mThumbnailLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mThumbnailRow = new LinearLayout(context);
        mThumbnailRow.setOrientation(LinearLayout.HORIZONTAL);
        mThumbnailLayout.addView(mThumbnailRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the thumbnails under any other content the trimmer holds.
        mContentLayout.addView(mThumbnailLayout, 0);
    }

    /**
     * Shows clip, the index-th clip of its track, over its passed time range.
     */
    public void setClip(Clip clip, int index) {
        mClip = clip;
        mClipIndex = index;
        mEditingPassRange = new PassRange(clip.getPassRange());
        // One point in pixels, which MainLayout.measureClipLayouts takes off the clip's width.
        mSpacingLength = GlobalResource.getPxInt(1);
        // Track index is -1 because the main row is not one of the sub tracks. The item's range is
        // the clip's time range after the pass range is applied.
        setItem(new TimelineItem(clip.getIdentifier().intValue(), -1, clip.getTimeRangePassRanged()));
    }

    public Clip getClip() {
        return mClip;
    }

    public int getClipIndex() {
        return mClipIndex;
    }

    /**
     * The pass range while the clip's edges are edited; a copy of the clip's at setClip.
     */
    public PassRange getEditingPassRange() {
        return mEditingPassRange;
    }

    /**
     * The gap in points left after the clip, before the next one. A seek to the clip's end backs
     * off by it so the clip's own last frame shows.
     */
    public int getSpacingLength() {
        return mSpacingLength;
    }

    //region Edge editing

    /**
     * Starts editing an edge: the editing pass range starts from the clip's.
     */
    public void beginEdge(TrimmerEdgeView.Position position) {
        // Reset from the clip, so every edit starts from the clip's committed trim and not from an
        // earlier edit's working values.
        mEditingPassRange = new PassRange(mClip.getPassRange());
        cache();
    }

    /**
     * Moves the edge to edgeTime on the timeline by cutting more or less of the clip's head (LEFT)
     * or tail (RIGHT), in the clip's natural time. The kept part stays at least
     * Time.minTrimTime() long and the cuts never go below zero. The layout's time range follows;
     * the returned time is where the edge now is.
     */
    public Time moveEdge(TrimmerEdgeView.Position position, Time edgeTime) {
        // delta is measured against the cached range, and head and tail against the clip's pass
        // range, which stays unchanged until endEdge. So each call places the edge absolutely from
        // the state at the start of the edit instead of adding to the last move.
        TimeRange cached = getCacheTimeRange();
        PassRange origin = mClip.getPassRange() != null ? mClip.getPassRange() : new PassRange();
        double natural = mClip.getNaturalDuration().getSeconds();
        double head = origin.getPrimaryRange().getDuration().getSeconds();
        double tail = origin.getSecondaryRange().getDuration().getSeconds();
        double minimum = Time.minTrimTime().getSeconds();
        double start = cached.getStart().getSeconds();
        double delta = edgeTime.getSeconds() - (position == TrimmerEdgeView.Position.LEFT ? start : cached.getEnd().getSeconds());

        if (position == TrimmerEdgeView.Position.LEFT) {
            // Example: natural 10 s, head 1, tail 2, cached start 5. Dragging LEFT to 6 gives
            // delta 1 and newHead 2 (when minimum is at most 6), so start becomes 6 and the kept
            // duration is 10 - 2 - 2 = 6.
            double newHead = Math.max(0, Math.min(natural - tail - minimum, head + delta));
            mEditingPassRange.setPrimaryRange(new TimeRange(Time.zero(), new Time(newHead)));
            start += newHead - head;
            head = newHead;
        } else {
            // A rightward drag (positive delta) shrinks the tail. With the same clip and cached
            // end 12, dragging RIGHT to 11 gives delta -1 and tail 3. That yields a secondary
            // range from 7 lasting 3, and a range from 5 lasting 6 that ends at 11.
            tail = Math.max(0, Math.min(natural - head - minimum, tail - delta));
            mEditingPassRange.setSecondaryRange(new TimeRange(new Time(natural - tail), new Time(tail)));
        }
        TimeRange range = new TimeRange(new Time(start), new Time(natural - head - tail));
        setTimeRange(range);
        // Returns the clamped edge, which differs from edgeTime whenever the limits held it back.
        return position == TrimmerEdgeView.Position.LEFT ? range.getStart() : range.getEnd();
    }

    /**
     * Ends editing: the clip takes the editing pass range.
     */
    public void endEdge(TrimmerEdgeView.Position position) {
        // A fresh copy, so later edits of the working range leave the clip alone.
        mClip.setPassRange(new PassRange(mEditingPassRange));
        resetCache();
    }

    //endregion

    /**
     * The layer that holds the thumbnails; views added to it are drawn over them.
     */
    public ViewGroup getThumbnailLayout() {
        return mThumbnailLayout;
    }

    public void setThumbnailLoader(BitmapKeyFrameLoader loader) {
        mLoader = loader;
    }

    /**
     * While disabled no thumbnails are requested; enabling loads the missing ones.
     */
    public void setLoadThumbnailEnabled(boolean enabled) {
        mLoadThumbnailEnabled = enabled;
        if (enabled) loadThumbnails();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so that the new width and height are in place by the time the slots are counted.
        post(this::loadThumbnails);
    }

    /**
     * Fills the row with square slots over the content's width. Slot i shows the source frame at
     * the clip's pass start plus the time that slot's left edge stands for.
     */
    public void loadThumbnails() {
        // Does nothing before a clip and a ruler are set, or while loading is off. With no size
        // yet, the call posted from onSizeChanged runs it later.
        if (mClip == null || mRuler == null || !mLoadThumbnailEnabled) return;
        int size = mThumbnailLayout.getHeight();
        int width = mThumbnailLayout.getWidth();
        if (size <= 0 || width <= 0) return;

        // Ceiling division: a width of 250 and a height of 100 give 3 slots, the last one reaching
        // past the end.
        int count = (width + size - 1) / size;
        // Slots left over from a wider earlier size are removed from the end; the rest are reused
        // in place.
        while (mThumbnailRow.getChildCount() > count) {
            mThumbnailRow.removeViewAt(mThumbnailRow.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView;
            if (i < mThumbnailRow.getChildCount()) {
                imageView = (ImageView) mThumbnailRow.getChildAt(i);
            } else {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mThumbnailRow.addView(imageView, new LinearLayout.LayoutParams(size, size));
            }
            // Without a loader the slots are still created and sized, but left empty.
            if (mLoader == null) continue;
            Time time = mClip.getPassStart().add(mRuler.getTimeFromPoint(i * size));
            List<Object> key = Arrays.asList(mClip, time.toIndex(BitmapKeyFrameLoader.DEFAULT_FPS));
            // A slot that already holds this clip and frame with an image keeps it. Otherwise it
            // is cleared and the frame is requested again.
            if (!key.equals(imageView.getTag()) || imageView.getDrawable() == null) {
                imageView.setTag(key);
                imageView.setImageDrawable(null);
                mLoader.loadAsync(mClip, time.toIndex(BitmapKeyFrameLoader.DEFAULT_FPS), result -> {
                    Bitmap bitmap = result.bitmap;
                    // The tag is checked again because the slot may have been given another frame
                    // while this one was loading. A stale result or a null bitmap is ignored.
                    if (bitmap != null && key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                });
            }
        }
    }
}
