/*
 * Keeps its own list of items next to the trimmers held by the SubContentLayout of the inherited
 * mTimelineLayout, and the add and remove methods update both. Selection and the full trimmer list
 * go through the SubTrackManager singleton rather than this control. setItemListener registers
 * this control for the manager's trimmer events, and the seven callbacks forward each event to the
 * ItemListener together with the time under the play head. While the timeline or its sub layout is
 * missing, track and trimmer calls do nothing or return null or false.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.SubContentLayout;
import com.privodex.ui.timeline.layout.SubTrackLayout;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline of an addon commander: the addon items (by identifier) laid on tracks under the
 * clips, one trimmer per item. Trimmer events of the track manager reach the item listener with
 * the item and the time under the play head.
 */
public class TimelineTrackControl extends TimelineWrapLayout implements SubTrackManager.OnTrimmerEventListener {

    /**
     * Each callback matches one trimmer event of the manager. The Time passed is getCurrentTime at
     * the moment of the event, not a time of the item.
     */
    public interface ItemListener {
        void trackControlItemSelected(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, boolean changedFromAnotherTime);

        void trackControlItemUnselected(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem);

        void trackControlItemChangeBegan(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time);

        void trackControlItemChangeMoved(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time);

        void trackControlItemChangeEnded(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time);

        void trackControlItemDragBegan(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time);

        void trackControlItemDragCompleted(TimelineTrackControl timelineTrackControl, TimelineItem timelineItem, Time time);
    }

    /**
     * Items added through addTrackItem, in the order they were added. It holds no check against
     * duplicates, and lookups scan it in order, so the first match by identifier wins.
     */
    protected final List<TimelineItem> mItems = new ArrayList<>();
    protected ItemListener mItemListener;

    public TimelineTrackControl(Context context) {
        super(context);
    }

    public TimelineTrackControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineTrackControl(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null listener also passes null to the manager, so trimmer events stop reaching this
     * control.
     */
    public void setItemListener(ItemListener listener) {
        mItemListener = listener;
        SubTrackManager.manager().setOnTrimmerEventListener(listener != null ? this : null);
    }

    @Override
    public void destroy() {
        // Clears only local state before the wrapper's own destroy. The trimmers in the content
        // layout are not removed here.
        mItemListener = null;
        mItems.clear();
        super.destroy();
    }

    /**
     * Checks getSubLayout but returns getSubContentLayout, so either can make it null. Callers
     * fetch it on each use rather than keeping it.
     */
    protected SubContentLayout getSubContentLayout() {
        if (mTimelineLayout == null || mTimelineLayout.getSubLayout() == null) {
            return null;
        }
        return mTimelineLayout.getSubContentLayout();
    }

    public void setTrackMaxCount(int maxCount) {
        if (getSubContentLayout() != null) {
            getSubContentLayout().setMaxTrackCount(maxCount);
        }
    }

    public void setAddTrackEnabled(boolean enabled) {
        if (getSubContentLayout() != null) {
            getSubContentLayout().setAddTrackEnabled(enabled);
        }
    }

    /** The time under the play head. */
    public Time getCurrentTime() {
        // Time.zero() stands in when there is no timeline, so listener callbacks never receive a
        // null time.
        return mTimelineLayout != null ? mTimelineLayout.getTime() : Time.zero();
    }

    /***********************************************************************************************
     * Items
     **********************************************************************************************/

    /** A copy, so callers may remove items while they go through it. */
    public List<TimelineItem> getTimelineItems() {
        // Only the list is new: the items themselves are the same objects as in mItems.
        return new ArrayList<>(mItems);
    }

    /**
     * Linear scan. Null when no item has the identifier.
     */
    public TimelineItem getTimelineItem(int identifier) {
        for (TimelineItem item : mItems) {
            if (item.getIdentifier() == identifier) {
                return item;
            }
        }
        return null;
    }

    public boolean hasTimelineItem(int identifier) {
        return getTimelineItem(identifier) != null;
    }

    /** Adds the item and its trimmer on the item's track; false when the track cannot take it. */
    public boolean addTrackItem(TimelineItem item) {
        // The item is recorded only after the content layout accepts its trimmer on the item's own
        // track index, so a rejected add leaves mItems unchanged.
        SubContentLayout content = getSubContentLayout();
        if (content == null || !content.addTrimmer(item, item.getTrackIndex())) {
            return false;
        }
        mItems.add(item);
        return true;
    }

    /** Moves the item's trimmer from one track to another. */
    public void changeTrackItem(TimelineItem item, int fromTrackIndex, int toTrackIndex) {
        // Without a content layout or a trimmer for the item, neither the trimmer nor the item's
        // track index changes. The index is updated only after the move.
        SubContentLayout content = getSubContentLayout();
        TrimmerLayout trimmer = getTrimmer(item);
        if (content != null && trimmer != null) {
            content.moveTrimmer(trimmer, fromTrackIndex, toTrackIndex);
            item.setTrackIndex(toTrackIndex);
        }
    }

    public void removeTrackItem(TimelineItem item) {
        // The trimmer is removed from the item's current track index, so that index must match
        // where the trimmer sits. The item leaves mItems even when there is no content layout, and
        // a null item removes nothing from the list.
        SubContentLayout content = getSubContentLayout();
        if (item != null && content != null) {
            content.removeTrimmer(item, item.getTrackIndex());
        }
        mItems.remove(item);
    }

    public void removeTrackItem(int identifier) {
        // An unknown identifier gives null, which removes nothing.
        removeTrackItem(getTimelineItem(identifier));
    }

    public void removeAllTrackItem() {
        if (getSubContentLayout() != null) {
            getSubContentLayout().removeAllTrimmer();
        }
        // mItems is cleared even when there is no content layout to clear.
        mItems.clear();
    }

    /***********************************************************************************************
     * Trimmers
     **********************************************************************************************/

    /** Null for no item (the commanders look up -1 when nothing is selected). */
    public TrimmerLayout getTrimmer(TimelineItem item) {
        return item != null && getSubContentLayout() != null ? getSubContentLayout().getTrimmer(item) : null;
    }

    public TrimmerLayout getTrimmer(int identifier) {
        // Looked up by identifier in the content layout, not in mItems.
        return getSubContentLayout() != null ? getSubContentLayout().getTrimmer(identifier) : null;
    }

    public TrimmerLayout getSelectedTrimmer() {
        // Read from the SubTrackManager singleton, not from this control's list.
        return SubTrackManager.manager().getSelectedTrimmer();
    }

    /** Selects the trimmer (null unselects the selected one). */
    public void setSelectedTrimmer(TrimmerLayout trimmer) {
        if (trimmer != null) {
            SubTrackManager.manager().selectedTrimmer(trimmer);
        } else if (getSelectedTrimmer() != null) {
            SubTrackManager.manager().unselectedTrimmer(getSelectedTrimmer());
        }
    }

    public void selectedItem(TimelineItem item) {
        selectedItem(item, false);
    }

    /** Selects the item's trimmer; scrolled, the trimmer's track is also brought to the middle. */
    public void selectedItem(TimelineItem item, boolean scrolled) {
        // A null item, or one without a trimmer, leaves the selection as it is and never scrolls.
        TrimmerLayout trimmer = getTrimmer(item);
        if (trimmer != null) {
            setSelectedTrimmer(trimmer);
            if (scrolled) {
                scrollToVerticalCenter(trimmer, true);
            }
        }
    }

    public void unselectedItem(TimelineItem item) {
        TrimmerLayout trimmer = getTrimmer(item);
        if (trimmer != null) {
            SubTrackManager.manager().unselectedTrimmer(trimmer);
        }
    }

    /**
     * Does nothing when no trimmer is selected.
     */
    public void refreshSelectedTrimmer() {
        TrimmerLayout trimmer = getSelectedTrimmer();
        if (trimmer != null) {
            trimmer.refreshLayout();
        }
    }

    public void refreshAllTrimmerLayout() {
        // Goes through the manager's trimmer list rather than mItems.
        for (TrimmerLayout trimmer : SubTrackManager.manager().getTrimmers()) {
            trimmer.refreshLayout();
        }
    }

    /***********************************************************************************************
     * Tracks
     **********************************************************************************************/

    public void requestTrackLayouts() {
        if (getSubContentLayout() != null) {
            getSubContentLayout().requestAllTrackLayout();
        }
    }

    /** More than one track is left. */
    public boolean canRemoveTrack() {
        // For example, with exactly one track this is false, and with no content layout it is also
        // false.
        return getSubContentLayout() != null && getSubContentLayout().getTrackCount() > 1;
    }

    public boolean hasLastTrackTrimmer() {
        // False when there is no content layout or no last track.
        SubTrackLayout last = getSubContentLayout() != null ? getSubContentLayout().getLastTrackLayout() : null;
        return last != null && last.hasTrimmer();
    }

    public void removeLastTrack() {
        if (getSubContentLayout() != null) {
            // Checks neither canRemoveTrack nor hasLastTrackTrimmer. Callers that care check those
            // first.
            getSubContentLayout().removeTrackLayoutLast();
        }
    }

    /** Scrolls the timeline so the play head time is in the middle. */
    public void scrollToCenter() {
        if (mTimelineLayout != null) {
            mTimelineLayout.setTime(mTimelineLayout.getTime(), true);
        }
    }

    public void scrollToVerticalCenter() {
        // Uses the selected trimmer and animates. With no selection it does nothing.
        scrollToVerticalCenter(getSelectedTrimmer(), true);
    }

    /** Scrolls the tracks so the trimmer's track is in view. */
    public void scrollToVerticalCenter(TrimmerLayout trimmer, boolean animated) {
        if (trimmer == null || getSubContentLayout() == null) {
            return;
        }
        // The track is found by the trimmer's own track index. No matching track means no scroll.
        SubTrackLayout track = getSubContentLayout().getTrackLayout(trimmer.getTrackIndex());
        if (track != null) {
            // The rectangle sits at the track's point under the play head, so the time stays.
            int x = mTimelineLayout.getScrollView().getScrollX() + mTimelineLayout.getLeadingPadding() - track.getLeft();
            // mTimelineLayout is not null here, since getSubContentLayout returned a layout. The
            // rectangle has zero width and spans the track's full height. For example, scrollX
            // 300, leading padding 180 and track left 0 give x 480, so the parents scroll only
            // vertically to bring the track into view. The second argument means immediate, so
            // animated true passes false.
            track.requestRectangleOnScreen(new android.graphics.Rect(x, 0, x, track.getHeight()), !animated);
        }
    }

    /***********************************************************************************************
     * SubTrackManager.OnTrimmerEventListener
     **********************************************************************************************/

    @Override
    public void onTrimmerSelected(TrimmerLayout trimmer, TimelineItem item) {
        if (mItemListener != null) {
            // changedFromAnotherTime is always false from here.
            mItemListener.trackControlItemSelected(this, item, false);
        }
    }

    @Override
    public void onTrimmerUnselected(TrimmerLayout trimmer, TimelineItem item) {
        // The null checks here and below drop events that arrive after destroy, which clears the
        // local listener but does not unregister from the manager.
        if (mItemListener != null) {
            mItemListener.trackControlItemUnselected(this, item);
        }
    }

    @Override
    public void onTrimmerDragBegan(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        // The OptionMap of this and the other drag and change events is not forwarded.
        if (mItemListener != null) {
            mItemListener.trackControlItemDragBegan(this, item, getCurrentTime());
        }
    }

    @Override
    public void onTrimmerDragCompleted(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mItemListener != null) {
            mItemListener.trackControlItemDragCompleted(this, item, getCurrentTime());
        }
    }

    @Override
    public void onTrimmerChangeBegan(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeBegan(this, item, getCurrentTime());
        }
    }

    @Override
    public void onTrimmerChangeMoved(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeMoved(this, item, getCurrentTime());
        }
    }

    @Override
    public void onTrimmerChangeEnded(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeEnded(this, item, getCurrentTime());
        }
    }
}
