/*
 * Holds the project: an ordered clip list, one addon group per AddonTrackGroup.Type, and the
 * canvas ratio, origin ratio and size. Edits to the clip list end in refresh, which recomputes
 * each clip's start, leading range and transition end from list order. Changes made directly to
 * the list returned by getClips affect timing only at the next refresh. appendTo writes the track
 * with its clips and groups, and fromData reads it back, giving every clip the track's folder and
 * laying the clips out once at the end. The copy constructors differ in whether clips and addon
 * groups are cloned, shared or left empty.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.SizeF;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project: clips played one after another, the addon groups laid over them, and the canvas
 * ratio and size. refresh lays the clips out end to end in list order, each taking its
 * pass-ranged duration, so the clips' ranges stay contiguous after every edit.
 */
public class MultiTrack extends ObjectBase {

    /**
     * -1 until set or read from data; it names the project's folder in getTrackPath.
     */
    protected long mIdentifier = -1;
    protected String mBasePath;
    protected Ratio mRatio;
    protected Ratio mOriginRatio;
    protected SizeF mSize;
    protected ArrayList<Clip> mClips = new ArrayList<>();
    protected Map<AddonTrackGroup.Type, AddonTrackGroup> mAddonTrackGroups = new LinkedHashMap<>();

    public static double getDefaultFadeInSeconds() { return 1.0; }

    public static double getDefaultFadeOutSeconds() { return 1.0; }

    private MultiTrack(Ratio ratio, Ratio originRatio, SizeF size) {
        // New Ratio objects are made, so later changes to the caller's ratios don't reach this
        // track; the size is stored as given.
        mRatio = new Ratio(ratio);
        mOriginRatio = new Ratio(originRatio);
        mSize = size;
        // Each type gets an empty group up front, so a group is there for every type unless
        // replaced, and fromData can fill the groups in place.
        for (AddonTrackGroup.Type type : AddonTrackGroup.Type.values()) mAddonTrackGroups.put(type, new AddonTrackGroup(type));
    }

    /**
     * An empty track of the ratio; the longer side of its size is standard pixels long.
     */
    public MultiTrack(Ratio ratio, int standard) {
        // The origin ratio starts equal to the ratio.
        this(ratio, ratio, ratio.getSizeF(standard));
    }

    /**
     * A deep copy: clips and addon groups are copied and keep their identifiers.
     */
    public MultiTrack(MultiTrack track) {
        // The clips are cloned before the list constructor stores them; no refresh runs, so the
        // clones keep the ranges they were cloned with.
        this(copyClips(track.mClips), track);
        copyAddonTrackGroups(track);
    }

    /**
     * A track of the one clip with the settings of the given track; copyAddons also copies its
     * addon groups.
     */
    public MultiTrack(Clip clip, MultiTrack track, boolean copyAddons) {
        this(Collections.singletonList(clip), track);
        // Without copyAddons the groups stay the empty ones made by the private constructor.
        if (copyAddons) copyAddonTrackGroups(track);
    }

    /**
     * A track of the given clips (not copied) with the settings of the given track and no addons.
     */
    public MultiTrack(List<Clip> clips, MultiTrack track) {
        // The size is cloned and the ratios are copied by the private constructor, so no canvas
        // object is shared with the given track; no refresh runs, so the clips keep their current
        // start times.
        this(track.mRatio, track.mOriginRatio, track.mSize.clone());
        mIdentifier = track.mIdentifier;
        mBasePath = track.mBasePath;
        mClips = new ArrayList<>(clips);
    }

    private void copyAddonTrackGroups(MultiTrack track) {
        for (AddonTrackGroup.Type type : track.mAddonTrackGroups.keySet()) {
            // Types missing from the given track keep this track's empty groups; the rest are
            // replaced by clones.
            mAddonTrackGroups.put(type, track.mAddonTrackGroups.get(type).clone());
        }
    }

    private static List<Clip> copyClips(List<Clip> clips) {
        List<Clip> copies = new ArrayList<>();
        for (Clip clip : clips) copies.add(clip.clone());
        return copies;
    }

    // Identity

    public long getIdentifier() { return mIdentifier; }

    public void setIdentifier(long identifier) { mIdentifier = identifier; }

    /**
     * The project's folder: the identifier under the base path the track was loaded from, or
     * under the studio folder.
     */
    public String getTrackPath() {
        // With identifier 42 and no base path this is a folder named 42 inside the studio folder.
        return new File(mBasePath != null ? mBasePath : StudioManager.getStudioPath(), String.valueOf(mIdentifier)).getPath();
    }

    // Clips

    public ArrayList<Clip> getClips() { return mClips; }

    public void setClips(List<Clip> clips) {
        mClips = new ArrayList<>(clips);
        refresh();
    }

    /**
     * A copy of the clip list in start order.
     */
    public List<Clip> getSortClips() {
        // The live list keeps its order; only the copy is sorted.
        List<Clip> clips = new ArrayList<>(mClips);
        Collections.sort(clips);
        return clips;
    }

    /**
     * Puts the clips in start order.
     */
    public void sortClips() {
        // refresh then lays the clips out again in the new order.
        Collections.sort(mClips);
        refresh();
    }

    /**
     * By index in the list; null outside it.
     */
    public Clip getClip(int index) {
        return index >= 0 && index < mClips.size() ? mClips.get(index) : null;
    }

    /**
     * By identifier; null when no clip has it.
     */
    public Clip getClip(long identifier) {
        for (Clip clip : mClips) if (clip.getIdentifier() == identifier) return clip;
        return null;
    }

    public int getClipIndex(long identifier) {
        for (int i = 0; i < mClips.size(); i++) if (mClips.get(i).getIdentifier() == identifier) return i;
        return -1;
    }

    /**
     * The clip playing at the time (the last one at the very end); null when there is none.
     */
    public Clip getClipAt(Time time) {
        // The end time is checked on its own after the loop, so a time exactly at the track's end
        // still maps to the last clip.
        for (Clip clip : mClips) if (clip.getTimeRangePassRanged().contains(time)) return clip;
        Clip last = getLastClip();
        return last != null && time.getValue() == getTrackEndTimePassRanged().getValue() ? last : null;
    }

    public Clip getFirstClip() { return mClips.isEmpty() ? null : mClips.get(0); }

    public Clip getLastClip() { return mClips.isEmpty() ? null : mClips.get(mClips.size() - 1); }

    /**
     * Appends the clip.
     */
    public void insertClip(Clip clip) {
        insertClipIndex(clip, mClips.size());
    }

    /**
     * Puts the clip after the clip at index.
     */
    public void insertClip(Clip clip, int index) {
        // Index -1 therefore inserts at the front.
        insertClipIndex(clip, index + 1);
    }

    /**
     * Puts the clip at index.
     */
    public void insertClipIndex(Clip clip, int index) {
        // Out-of-range indexes are clamped: -5 inserts first and anything past the end appends.
        mClips.add(Math.max(0, Math.min(index, mClips.size())), clip);
        refresh();
    }

    /**
     * Puts the clip at the clip boundary nearest to the offset and returns its index.
     */
    public int insertClipToOffset(AssetClip clip, Time offset) {
        int index = mClips.size();
        for (int i = 0; i < mClips.size(); i++) {
            TimeRange range = mClips.get(i).getTimeRangePassRanged();
            // The offset is compared with each clip's midpoint: 3 s against clips at 0-4 s and
            // 4-10 s passes the first midpoint (2 s) but not the second (7 s), so the clip goes in
            // at index 1; past every midpoint it is appended.
            if (offset.getValue() < range.getStartValue() + range.getDurationValue() / 2) {
                index = i;
                break;
            }
        }
        insertClipIndex(clip, index);
        return index;
    }

    /**
     * Removes the clip; the clip before it loses its transition when the removed clip was last.
     */
    public void removeClip(Clip clip) {
        mClips.remove(clip);
        // Whichever clip was removed, the clip now last always has its transition cleared, since
        // no clip follows it.
        Clip last = getLastClip();
        if (last != null) last.setTransition(null);
        refresh();
    }

    /**
     * Sets (or with null removes) the transition from the clip into the next one.
     */
    public void setTransitionToClip(long identifier, Transition transition) {
        Clip clip = getClip(identifier);
        // An unknown identifier changes nothing and skips refresh.
        if (clip != null) {
            clip.setTransition(transition);
            refresh();
        }
    }

    /**
     * Lays the clips out end to end from zero in list order and places their transitions.
     */
    public void refresh() {
        Time start = Time.zero();
        for (Clip clip : mClips) {
            // Each start is the sum of the pass-ranged durations before it: durations of 3 s, 5 s
            // and 2 s give starts of 0, 3 and 8 s and a track end of 10 s.
            clip.setStart(start);
            clip.setLeadingRange(new TimeRange(start, clip.getDurationPassRanged()));
            clip.refreshTransitionEnd();
            start = start.add(clip.getDurationPassRanged());
        }
    }

    /**
     * Whether a clip's file has sound.
     */
    public boolean hasClipAudio() {
        // Only AssetClips are asked; clips of other types count as silent here.
        for (Clip clip : mClips) if (clip instanceof AssetClip && ((AssetClip) clip).hasAudio()) return true;
        return false;
    }

    /**
     * Whether background music (an addon of the audio group) is laid over the clips.
     */
    public boolean hasBackgroundAudio() {
        return !getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons().isEmpty();
    }

    public Time getTrackEndTimePassRanged() {
        Clip last = getLastClip();
        // After refresh this equals the sum of the clips' pass-ranged durations; an empty track
        // ends at zero.
        return last != null ? last.getTimeRangePassRanged().getEnd() : Time.zero();
    }

    public double getTotalDurationSeconds() { return getTrackEndTimePassRanged().getSeconds(); }

    public void logTimeRanges() {
        for (Clip clip : mClips) Log.a("CLIP " + clip.getIdentifier() + " " + clip.getTimeRangePassRanged().toParsableString());
    }

    // Addons

    public AddonTrackGroup getAddonTrackGroup(AddonTrackGroup.Type type) { return mAddonTrackGroups.get(type); }

    public void setAddonTrackGroup(AddonTrackGroup.Type type, AddonTrackGroup group) { mAddonTrackGroups.put(type, group); }

    /**
     * The groups in drawing order, lowest priority first.
     */
    public List<AddonTrackGroup> getSortedAddonTrackGroups() {
        List<AddonTrackGroup> groups = new ArrayList<>(mAddonTrackGroups.values());
        // Ascending priority; List.sort is stable, so groups of equal priority keep the map's
        // insertion order.
        groups.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        return groups;
    }

    // Canvas

    public Ratio getRatio() { return mRatio; }

    public void setRatio(Ratio ratio) { mRatio = ratio; }

    public Ratio getOriginRatio() { return mOriginRatio; }

    /** The ratio the track was made with, which the format choices are measured from. */
    public Ratio getDefaultRatio() { return mOriginRatio; }

    public SizeF getSize() { return mSize; }

    public void setSize(SizeF size) { mSize = size; }

    // Data

    @Override
    public void appendBeginTo(Data data) {
        // The ratio is written as horizontal:vertical, the form fromData splits on the colon.
        data.appendTabFormat("<track id='" + mIdentifier + "' ratio='" + mRatio.horizontal + ":" + mRatio.vertical +
                "' origin-ratio='" + mOriginRatio.horizontal + ":" + mOriginRatio.vertical +
                "' width='" + mSize.width + "' height='" + mSize.height + "' >");
    }

    @Override
    public void appendBasicTo(Data data) {
        for (Clip clip : mClips) clip.appendTo(data);
        // Groups are written in map order, which for a track built here follows Type.values().
        for (AddonTrackGroup group : mAddonTrackGroups.values()) group.appendTo(data);
    }

    @Override
    public void appendEndTo(Data data) {
        data.appendTabFormat("</track>");
    }

    /**
     * Reads a track written by appendTo; its clips are AssetClips.
     */
    public static MultiTrack fromData(OptionMap map, String basePath) {
        String[] ratio = map.getString("ratio").split(":");
        String[] originRatio = map.getString("origin-ratio").split(":");
        MultiTrack track = new MultiTrack(new Ratio(Integer.parseInt(ratio[0]), Integer.parseInt(ratio[1])),
                new Ratio(Integer.parseInt(originRatio[0]), Integer.parseInt(originRatio[1])),
                new SizeF(Float.parseFloat(map.getString("width")), Float.parseFloat(map.getString("height"))));
        track.mIdentifier = Long.parseLong(map.getString("id"));
        track.mBasePath = basePath;
        List<OptionMap> clips = map.get("clip-list");
        if (clips != null) {
            for (OptionMap clipMap : clips) {
                // Each clip map gets the track's folder under track-path before the clip is built;
                // every clip read here becomes an AssetClip.
                clipMap.put("track-path", track.getTrackPath());
                track.mClips.add(new AssetClip(clipMap));
            }
        }
        List<OptionMap> groups = map.get("addon-group-list");
        if (groups != null) {
            for (OptionMap groupMap : groups) {
                // A group whose type finds no group in this track, or that has no addon list, is
                // skipped.
                AddonTrackGroup group = track.getAddonTrackGroup(AddonTrackGroup.Type.from(groupMap.getString("type")));
                List<OptionMap> addons = groupMap.get("addon-list");
                if (group == null || addons == null) continue;
                for (OptionMap addonMap : addons) {
                    Addon addon = readAddon(addonMap);
                    // Addons that could not be read are left out; the rest are added in their
                    // listed order.
                    if (addon != null) group.addAddon(addon, addon.getNaturalTimeRange().getEnd());
                }
            }
        }
        // Clips were added straight to the list without layout, so one refresh at the end places
        // them all.
        track.refresh();
        return track;
    }

    /**
     * The addon of the class its data names, made with that class's option map constructor; null
     * for a class without one.
     */
    private static Addon readAddon(OptionMap addonMap) {
        try {
            // The type attribute holds a class name, and that class needs a public constructor
            // taking an OptionMap. A constructor that throws is wrapped in
            // InvocationTargetException, which is also a ReflectiveOperationException, so that
            // addon is logged and skipped too.
            return (Addon) Class.forName(addonMap.getString("type")).getConstructor(OptionMap.class).newInstance(addonMap);
        } catch (ReflectiveOperationException e) {
            Log.a("ADDON NOT READ: " + addonMap.getString("type"));
            return null;
        }
    }
}
