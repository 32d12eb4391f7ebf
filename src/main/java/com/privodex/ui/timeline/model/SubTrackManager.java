/*
 * A process-wide registry of the timeline's sub tracks. A track's index is its position in the
 * list, so removing a track shifts the indexes of those after it. Only standalone trimmers are
 * stored; getTrimmers gathers the rest from the tracks on each call, and lookups scan that fresh
 * list. One trimmer is selected at a time. Selection changes and drag or change events go to the
 * single listener and are dropped when there is none. manager() creates the instance on first use;
 * after destroy() the next call starts with no tracks, trimmers or listener.
 */
package com.privodex.ui.timeline.model;

import com.privodex.lang.OptionMap;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.SubTrackLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sub tracks of the timeline in index order, the trimmer selected on them, and relays
 * the trimmers' events to a listener. There is one shared manager; destroy() drops it.
 */
public class SubTrackManager {

    /**
     * What happens to the trimmers. options may be null.
     */
    public interface OnTrimmerEventListener {
        void onTrimmerSelected(TrimmerLayout trimmer, TimelineItem item);

        void onTrimmerUnselected(TrimmerLayout trimmer, TimelineItem item);

        void onTrimmerDragBegan(TrimmerLayout trimmer, TimelineItem item, OptionMap options);

        void onTrimmerDragCompleted(TrimmerLayout trimmer, TimelineItem item, OptionMap options);

        void onTrimmerChangeBegan(TrimmerLayout trimmer, TimelineItem item, OptionMap options);

        void onTrimmerChangeMoved(TrimmerLayout trimmer, TimelineItem item, OptionMap options);

        void onTrimmerChangeEnded(TrimmerLayout trimmer, TimelineItem item, OptionMap options);
    }

    private static SubTrackManager sManager;

    public static SubTrackManager manager() {
        if (sManager == null) {
            sManager = new SubTrackManager();
        }
        return sManager;
    }

    public static void destroy() {
        sManager = null;
    }

    private final ArrayList<SubTrackLayout> mTrackLayouts = new ArrayList<>();
    private final ArrayList<TrimmerLayout> mStandaloneTrimmers = new ArrayList<>();
    private TrimmerLayout mSelectedTrimmer;
    /**
     * Only one listener; setting another replaces it.
     */
    private OnTrimmerEventListener mListener;

    private SubTrackManager() {
    }

    public void setOnTrimmerEventListener(OnTrimmerEventListener listener) {
        mListener = listener;
    }

    //region Tracks

    public void addTrackLayout(SubTrackLayout trackLayout) {
        // Appended, so the new track's index is the previous count. Nothing stops the same layout
        // being added twice.
        mTrackLayouts.add(trackLayout);
    }

    public void removeTrackLayout(SubTrackLayout trackLayout) {
        // Removes the first occurrence; later tracks move down one index.
        mTrackLayouts.remove(trackLayout);
    }

    public int getTrackCount() {
        return mTrackLayouts.size();
    }

    public boolean hasTrack(int trackIndex) {
        return trackIndex >= 0 && trackIndex < mTrackLayouts.size();
    }

    /**
     * Null when no track has that index.
     */
    public SubTrackLayout getTrackLayout(Integer trackIndex) {
        // A null index returns null rather than failing on unboxing.
        return trackIndex != null && hasTrack(trackIndex) ? mTrackLayouts.get(trackIndex) : null;
    }

    public List<SubTrackLayout> getTrackLayouts() {
        return mTrackLayouts;
    }

    public SubTrackLayout getLastTrackLayout() {
        return mTrackLayouts.isEmpty() ? null : mTrackLayouts.get(mTrackLayouts.size() - 1);
    }

    /**
     * The track whose top to bottom holds y (in the tracks' parent), or null.
     */
    public SubTrackLayout getTrackLayoutFromOffsetY(int y) {
        for (SubTrackLayout trackLayout : mTrackLayouts) {
            // Top is inclusive and bottom exclusive, so a y on a shared edge belongs to the lower
            // track. The first match in index order wins.
            if (y >= trackLayout.getTop() && y < trackLayout.getBottom()) {
                return trackLayout;
            }
        }
        return null;
    }

    /**
     * The last track's bottom in its parent, or -1 without tracks.
     */
    public float getLastTrackLayoutBottomY() {
        SubTrackLayout last = getLastTrackLayout();
        return last == null ? -1 : last.getBottom();
    }

    //endregion

    //region Trimmers

    /**
     * A trimmer outside the tracks (such as a clip's trim range) that the trimmer gesture must
     * find as well.
     */
    public void addStandaloneTrimmer(TrimmerLayout trimmer) {
        // Adding a trimmer that is already present does nothing.
        if (!mStandaloneTrimmers.contains(trimmer)) mStandaloneTrimmers.add(trimmer);
    }

    public void removeStandaloneTrimmer(TrimmerLayout trimmer) {
        mStandaloneTrimmers.remove(trimmer);
    }

    /**
     * The trimmers of all tracks, track by track, then the standalone ones.
     */
    public ArrayList<TrimmerLayout> getTrimmers() {
        // A new list on each call, so callers may change it without touching the tracks. Each
        // hasTrimmer or getTrimmer call rebuilds it.
        ArrayList<TrimmerLayout> trimmers = new ArrayList<>();
        for (SubTrackLayout trackLayout : mTrackLayouts) {
            trimmers.addAll(trackLayout.getTrimmers());
        }
        trimmers.addAll(mStandaloneTrimmers);
        return trimmers;
    }

    public boolean hasTrimmer(TrimmerLayout trimmer) {
        return trimmer != null && getTrimmers().contains(trimmer);
    }

    public TrimmerLayout getTrimmer(int identifier) {
        for (TrimmerLayout trimmer : getTrimmers()) {
            // First match in getTrimmers order, so a track trimmer wins over a standalone one with
            // the same identifier.
            if (trimmer.getIdentifier() == identifier) return trimmer;
        }
        return null;
    }

    /**
     * Among the trimmers other than identifier, the one with a start or end point nearest to
     * point (in the ruler's points), on any track (standalone trimmers do not count). position names the moving edge; both edges of
     * the others count for every position. Null when there is none.
     */
    public TrimmerLayout nearestTrimmer(double point, TrimmerEdgeView.Position position, int identifier) {
        TrimmerLayout nearest = null;
        double nearestDistance = -1;
        ArrayList<TrimmerLayout> trackTrimmers = new ArrayList<>();
        for (SubTrackLayout trackLayout : mTrackLayouts) {
            trackTrimmers.addAll(trackLayout.getTrimmers());
        }
        for (TrimmerLayout trimmer : trackTrimmers) {
            TimelineRuler ruler = trimmer.getRuler();
            // Trimmers with no ruler are skipped, and each one is measured with its own ruler.
            if (trimmer.getIdentifier() == identifier || ruler == null) continue;
            double start = ruler.getPointFromTime(trimmer.getTimeRange().getStart());
            double end = ruler.getPointFromTime(trimmer.getTimeRange().getEnd());
            double distance = Math.min(Math.abs(point - start), Math.abs(point - end));
            // The starting -1 means no candidate yet, and the strict less-than keeps the earlier
            // trimmer on ties. Example: for point 100, A from 80 to 150 points is 20 away and B
            // starting at 110 is 10 away, so B wins.
            if (nearestDistance < 0 || distance < nearestDistance) {
                nearestDistance = distance;
                nearest = trimmer;
            }
        }
        return nearest;
    }

    public TrimmerLayout getSelectedTrimmer() {
        return mSelectedTrimmer;
    }

    /**
     * Selects the trimmer; another selected one is unselected first.
     */
    public void selectedTrimmer(TrimmerLayout trimmer) {
        if (mSelectedTrimmer != null && mSelectedTrimmer != trimmer) {
            // The old trimmer's unselected event goes out before this trimmer's selected event.
            unselectedTrimmer(mSelectedTrimmer);
        }
        mSelectedTrimmer = trimmer;
        // trimmer must not be null. Selecting the trimmer that is already selected sets it again
        // and reports it as selected again.
        trimmer.setSelected(true);
        if (mListener != null) mListener.onTrimmerSelected(trimmer, trimmer.getItem());
    }

    /**
     * Unselects the trimmer; null does nothing.
     */
    public void unselectedTrimmer(TrimmerLayout trimmer) {
        if (trimmer == null) return;
        trimmer.setSelected(false);
        // The reference is cleared only when this trimmer is the selected one, but the unselected
        // event is sent either way.
        if (mSelectedTrimmer == trimmer) {
            mSelectedTrimmer = null;
        }
        if (mListener != null) mListener.onTrimmerUnselected(trimmer, trimmer.getItem());
    }

    //endregion

    //region Events

    public void sendTrimmerDragBeganEvent(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        // These senders only relay; options pass through unchanged, null included, and nothing is
        // sent without a listener.
        if (mListener != null) mListener.onTrimmerDragBegan(trimmer, item, options);
    }

    public void sendTrimmerDragCompletedEvent(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mListener != null) mListener.onTrimmerDragCompleted(trimmer, item, options);
    }

    public void sendTrimmerChangeBeganEvent(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mListener != null) mListener.onTrimmerChangeBegan(trimmer, item, options);
    }

    public void sendTrimmerChangeMovedEvent(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mListener != null) mListener.onTrimmerChangeMoved(trimmer, item, options);
    }

    public void sendTrimmerChangeEnded(TrimmerLayout trimmer, TimelineItem item, OptionMap options) {
        if (mListener != null) mListener.onTrimmerChangeEnded(trimmer, item, options);
    }

    //endregion
}
