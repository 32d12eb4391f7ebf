/*
 * Keeps the addons of one kind on numbered rows and answers questions about placement and drawing
 * order. Rows are made lazily by getAddonTrack, so a row index past the list is treated as an
 * empty row. The placement methods keep each addon's layer tag equal to its row. The layer-order
 * methods renumber the priorities of the addons that overlap a given addon's range. Writing emits
 * one group element holding every addon, row by row.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The addons of one kind in a track, on rows (AddonTracks) where addons don't overlap. An addon's
 * layer tag is the index of its row; its layer priority orders the overlapping addons for
 * drawing, 0 in front and larger numbers further back.
 */
public class AddonTrackGroup extends ObjectBase implements Cloneable {

    /**
     * The kinds of addons, each with the number of rows it may use and its drawing priority.
     */
    public enum Type {
        /**
         * Design addons may use up to 999 rows and audio addons up to 4. The third value is the
         * group priority returned by getPriority.
         */
        DESIGN("design", 999, 1),
        AUDIO("audio", 4, 0);

        private final String mName;
        private final int mMaxTrackCount;
        private final int mPriority;

        Type(String name, int maxTrackCount, int priority) {
            mName = name;
            mMaxTrackCount = maxTrackCount;
            mPriority = priority;
        }

        public static Type from(String name) {
            // Matches either the written name or the constant name, ignoring case, so "audio" and
            // "AUDIO" both give AUDIO. Unknown names give null.
            for (Type type : values()) if (type.mName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) return type;
            return null;
        }

        public int getMaxTrackCount() { return mMaxTrackCount; }

        @Override
        public String toString() { return mName; }
    }

    protected Type mType;
    protected List<AddonTrack> mTracks = new ArrayList<>();

    public AddonTrackGroup(Type type) {
        mType = type;
    }

    /**
     * A deep copy; the addons keep their identifiers.
     */
    @Override
    public AddonTrackGroup clone() {
        AddonTrackGroup group = new AddonTrackGroup(mType);
        // The clone gets its own row list, so adding or removing rows in it leaves the original
        // group's list alone.
        for (AddonTrack track : mTracks) group.mTracks.add(new AddonTrack(track));
        return group;
    }

    @Override
    public void appendBeginTo(Data data) {
        data.appendTabFormat("<addon-group type='" + mType + "' >");
    }

    @Override
    public void appendBasicTo(Data data) {
        // Addons are written row by row, each row in its own order, not sorted by time across
        // rows.
        for (Addon addon : getAddons()) addon.appendTo(data);
    }

    @Override
    public void appendEndTo(Data data) {
        data.appendTabFormat("</addon-group>");
    }

    public Type getType() { return mType; }

    public int getPriority() { return mType.mPriority; }

    public int getAddonTrackSize() { return mTracks.size(); }

    /**
     * The row at index; rows up to it are made as needed.
     */
    public AddonTrack getAddonTrack(int index) {
        while (mTracks.size() <= index) mTracks.add(new AddonTrack());
        return mTracks.get(index);
    }

    /**
     * The number of rows that hold an addon.
     */
    public int getNaturalTrackCount() {
        int count = 0;
        // Empty rows left behind by removals are not counted, so this can be smaller than
        // getAddonTrackSize.
        for (AddonTrack track : mTracks) if (track.size() > 0) count++;
        return count;
    }

    /**
     * The first row, within the type's row count, where the range is free but for the addon with
     * the excepted identifier (the commanders pass the addon being placed; -1 for none); -1 when
     * every row is busy.
     */
    public int getAvailableTrackIndex(TimeRange timeRange, int exceptionIdentifier) {
        for (int index = 0; index < mType.getMaxTrackCount(); index++) {
            // Rows past the existing list report no addons. For example, a group with two full
            // rows and a limit of four returns 2.
            if (getAddons(timeRange, index, exceptionIdentifier).isEmpty()) return index;
        }
        return -1;
    }

    /**
     * Whether a row within the type's row count is free at the time.
     */
    public boolean isAvailable(Time time) {
        for (int i = 0; i < mType.getMaxTrackCount(); i++) {
            // A row that does not exist yet, or a row with nothing at that time, counts as free.
            if (i >= mTracks.size() || mTracks.get(i).getAt(time) == null) return true;
        }
        return false;
    }

    private boolean isFree(int index, TimeRange timeRange) {
        // Unlike getAvailableTrackIndex, this ignores the row limit and counts only overlaps of
        // positive length, so ranges that merely touch are free.
        if (index >= mTracks.size()) return true;
        for (Addon addon : mTracks.get(index).getAddons()) {
            if (TimeRange.intersectRanges(addon.getNaturalTimeRange(), timeRange).getDurationValue() > 0) return false;
        }
        return true;
    }

    public void addAddon(Addon addon, Time end) {
        addAddon(addon, end, addon.getLayerTag());
    }

    /**
     * Puts the addon, over its start to the given end, on the given row, or on the first free row
     * when that span is busy there; its layer tag follows the row.
     */
    public void addAddon(Addon addon, Time end, int trackIndex) {
        // The span runs from the addon's start to end. For example, a start at 2 s and an end at 5
        // s give a 3 s range.
        TimeRange timeRange = new TimeRange(addon.getNaturalTimeRange().getStart(), end.subtract(addon.getNaturalTimeRange().getStart()));
        // A negative or busy requested row falls back to row 0, and the loop then climbs to the
        // first free row. The loop always stops, because rows past the last one are free.
        int index = trackIndex >= 0 && isFree(trackIndex, timeRange) ? trackIndex : 0;
        while (!isFree(index, timeRange)) index++;
        // The tag is set after the search, so it matches the row the addon actually lands on.
        addon.setLayerTag(index);
        getAddonTrack(index).add(addon);
    }

    /**
     * Replaces the addon with the same identifier by this one, on the given row.
     */
    public void change(Addon addon, int trackIndex) {
        // The old entry is found by identifier, so the passed addon may be a different object. The
        // new row is taken as given, with no free-space check.
        removeAddon(addon.getIdentifier());
        addon.setLayerTag(trackIndex);
        getAddonTrack(trackIndex).add(addon);
    }

    public void removeAddon(int identifier) {
        Addon addon = getAddon(identifier);
        if (addon != null) removeAddon(addon);
    }

    public void removeAddon(Addon addon) {
        // Every row is asked to remove the addon, so its layer tag is not needed to find it.
        for (AddonTrack track : mTracks) track.remove(addon);
    }

    public void clear() {
        mTracks.clear();
    }

    public Addon getAddon(int identifier) {
        for (AddonTrack track : mTracks) {
            Addon addon = track.getAddon(identifier);
            if (addon != null) return addon;
        }
        return null;
    }

    public boolean hasAddon(int identifier) { return getAddon(identifier) != null; }

    public List<Addon> getAddons() {
        // Returns a new list, so callers may sort or edit it without touching the rows.
        List<Addon> addons = new ArrayList<>();
        for (AddonTrack track : mTracks) addons.addAll(track.getAddons());
        return addons;
    }

    /**
     * The addons overlapping the range, but the one with the excepted identifier.
     */
    public List<Addon> getAddons(TimeRange timeRange, int exceptionIdentifier) {
        List<Addon> addons = new ArrayList<>();
        for (AddonTrack track : mTracks) addons.addAll(track.getAddons(timeRange, exceptionIdentifier));
        return addons;
    }

    /**
     * The same, on one row.
     */
    public List<Addon> getAddons(TimeRange timeRange, int trackIndex, int exceptionIdentifier) {
        // An index past the rows yields an empty list instead of creating the row.
        return trackIndex < mTracks.size() ? mTracks.get(trackIndex).getAddons(timeRange, exceptionIdentifier) : new ArrayList<>();
    }

    /**
     * The addons overlapping the range in drawing order: back first, front last.
     */
    public List<Addon> getSortAddons(TimeRange timeRange) {
        List<Addon> addons = getAddons(timeRange, -1);
        // Descending priority puts the highest number, the addon furthest back, first. For
        // example, priorities 0, 2, 1 are ordered 2, 1, 0.
        Collections.sort(addons, Comparator.comparingInt(Addon::getLayerPriority).reversed());
        return addons;
    }

    /**
     * Moves every addon overlapping the range one step back, making room in front.
     */
    public void moveAllBackwardAddonLayer(TimeRange timeRange) {
        // Every overlapping addon's priority grows by one, which leaves priority 0, the front,
        // free for a new addon.
        for (Addon addon : getAddons(timeRange, -1)) addon.setLayerPriority(addon.getLayerPriority() + 1);
    }

    public void moveFrontAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        // The addon is taken out and appended last, the front position, before the priorities are
        // renumbered.
        addons.remove(addon);
        addons.add(addon);
        applyOrder(addons);
    }

    public void moveBackAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        addons.remove(addon);
        // Index 0 is the back position.
        addons.add(0, addon);
        applyOrder(addons);
    }

    public void moveForwardAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        int index = addons.indexOf(addon);
        // Swapping with the next entry moves the addon one step toward the front. The last entry
        // is already in front and stays there.
        if (index >= 0 && index < addons.size() - 1) Collections.swap(addons, index, index + 1);
        applyOrder(addons);
    }

    public void moveBackwardAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        int index = addons.indexOf(addon);
        // Swapping with the previous entry moves the addon one step back. The first entry is
        // already at the back.
        if (index > 0) Collections.swap(addons, index, index - 1);
        applyOrder(addons);
    }

    /**
     * Gives the addons, listed back to front, the priorities that draw them in that order.
     */
    private void applyOrder(List<Addon> backToFront) {
        // For three addons listed back to front, the priorities become 2, 1, 0, so any gaps they
        // had before are closed. Addons outside the range keep their priorities.
        for (int i = 0; i < backToFront.size(); i++) backToFront.get(i).setLayerPriority(backToFront.size() - 1 - i);
    }
}
