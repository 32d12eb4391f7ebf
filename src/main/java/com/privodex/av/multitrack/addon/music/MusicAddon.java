/*
 * Models a song placed on the track and carries its values between project data, the audio player
 * and edits in progress. The constructor reads the values from an option map, either flat or from
 * a nested music map. appendBasicTo writes them back as text. getAudioOptions puts the current
 * values over the stored options for playback. cache and cacheAddon keep a clone, whose ranges the
 * cached getters return; removeCache drops it.
 */
package com.privodex.av.multitrack.addon.music;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.music.preset.MusicPresetItem;

/**
 * A song on the track: where it plays (time range), which part of the song plays (music time
 * range), its volume, fades and looping. cacheAddon keeps a copy to go back to while editing.
 */
public class MusicAddon extends Addon {

    protected MusicPresetItem mPresetItem;
    protected TimeRange mMusicTimeRange = TimeRange.zero();
    protected float mVolume = 1.0f;
    protected boolean mFadeIn;
    protected boolean mFadeOut;
    protected boolean mLoop;
    protected String mPrimaryFilePath;
    protected String mSecondaryFilePath;
    protected String mSubPath;
    /**
     * Set by cacheAddon and cleared by removeCache. A clone never carries one.
     */
    protected MusicAddon mCachedAddon;
    /**
     * The map the values were read from, which is the nested music map when there is one.
     * getAudioOptions builds on it.
     */
    protected OptionMap mOptions;

    /**
     * Saved data has the song's values in a "music" element; they are read like the options.
     */
    public MusicAddon(OptionMap options) {
        super(options);
        // When a nested music map exists, every song value below is read from it, not from the
        // outer map handed to the superclass constructor.
        if (options.get("music") instanceof OptionMap) options = new OptionMap((OptionMap) options.get("music"));
        mOptions = options;
        mPresetItem = options.get(MusicParsableKey.PRESET_ITEM.toString());
        Object compositionRange = options.get(MusicParsableKey.COMPOSITION_RANGE.toString());
        // The range may arrive as a TimeRange or as its text form. Any other value leaves the zero
        // range.
        if (compositionRange instanceof TimeRange) mMusicTimeRange = (TimeRange) compositionRange;
        else if (compositionRange instanceof String) mMusicTimeRange = new TimeRange((String) compositionRange);
        // Saved data holds every value as text.
        String volume = text(options, MusicParsableKey.VOLUME);
        // A missing volume gives 1.0. Text that is not a number makes Float.parseFloat throw.
        mVolume = volume != null ? Float.parseFloat(volume) : 1.0f;
        // Boolean.parseBoolean gives false for null and for anything other than "true" in any
        // case, so missing flags are off.
        mFadeIn = Boolean.parseBoolean(text(options, MusicParsableKey.FADE_IN));
        mFadeOut = Boolean.parseBoolean(text(options, MusicParsableKey.FADE_OUT));
        mLoop = Boolean.parseBoolean(text(options, MusicParsableKey.LOOP));
        mPrimaryFilePath = options.getString(MusicParsableKey.PRIMARY_FILE_PATH.toString());
        mSecondaryFilePath = options.getString(MusicParsableKey.SECONDARY_FILE_PATH.toString());
        mSubPath = options.getString(MusicParsableKey.SUB_PATH.toString());
    }

    private static String text(OptionMap options, MusicParsableKey key) {
        Object value = options.get(key.toString());
        // Booleans and numbers stored directly are turned into text too, so they parse the same
        // way as values read from saved data.
        return value != null ? value.toString() : null;
    }

    @Override
    public MusicAddon clone() throws CloneNotSupportedException {
        MusicAddon addon = (MusicAddon) super.clone();
        // The clone gets its own music range object instead of sharing the original's.
        addon.mMusicTimeRange = mMusicTimeRange.clone();
        // Clearing the cached addon keeps a cache from holding a chain of older caches.
        addon.mCachedAddon = null;
        return addon;
    }

    /**
     * The options the audio player plays the song from: the options the addon was made with
     * (intro and loop ranges of the preset, file paths), updated with its current values.
     */
    public OptionMap getAudioOptions() {
        OptionMap options = new OptionMap(mOptions);
        options.put(MusicParsableKey.ID.toString(), mIdentifier);
        options.put(MusicParsableKey.TIME_RANGE.toString(), mTimeRange);
        options.put(MusicParsableKey.COMPOSITION_RANGE.toString(), mMusicTimeRange);
        // The offset passed to the player is the start of the addon's range on the track.
        options.put(MusicParsableKey.OFFSET_TIME.toString(), mTimeRange.getStart());
        options.put(MusicParsableKey.FADE_IN.toString(), mFadeIn);
        options.put(MusicParsableKey.FADE_OUT.toString(), mFadeOut);
        options.put(MusicParsableKey.LOOP.toString(), mLoop);
        options.put(MusicParsableKey.VOLUME.toString(), mVolume);
        return options;
    }

    public void cacheAddon() {
        try {
            // If cloning throws, the exception is only printed and any previous cache stays in
            // place.
            mCachedAddon = clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the whole addon too: a trim on the timeline is measured against its cached ranges.
     */
    @Override
    public void cache() {
        super.cache();
        cacheAddon();
    }

    public MusicAddon getCachedAddon() { return mCachedAddon; }

    public void removeCache() { mCachedAddon = null; }

    /**
     * These read the cached clone, not the range kept by the base cache. They give null until a
     * cache is taken, and again after removeCache.
     */
    public TimeRange getCachedTimeRange() { return mCachedAddon != null ? mCachedAddon.getTimeRange() : null; }

    public TimeRange getCachedCompositionRange() { return mCachedAddon != null ? mCachedAddon.getMusicTimeRange() : null; }

    /**
     * Writes the song's values besides the addon's timing.
     */
    @Override
    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);
        // Each optional path piece starts by closing the previous value's quote and leaves its own
        // value open. The final "' />" closes whichever value came last, so new attributes must
        // follow the same pattern.
        data.appendTabFormat("<music " + MusicParsableKey.COMPOSITION_RANGE + "='" + mMusicTimeRange.toParsableString() +
                "' " + MusicParsableKey.VOLUME + "='" + mVolume + "' " + MusicParsableKey.FADE_IN + "='" + mFadeIn +
                "' " + MusicParsableKey.FADE_OUT + "='" + mFadeOut + "' " + MusicParsableKey.LOOP + "='" + mLoop +
                (mPrimaryFilePath == null ? "" : "' " + MusicParsableKey.PRIMARY_FILE_PATH + "='" + Data.escape(mPrimaryFilePath)) +
                (mSecondaryFilePath == null ? "" : "' " + MusicParsableKey.SECONDARY_FILE_PATH + "='" + Data.escape(mSecondaryFilePath)) + "' />");
    }

    public MusicPresetItem getPresetItem() { return mPresetItem; }

    /**
     * Name and thumbnail come only from the preset item and are null without one.
     */
    public String getName() { return mPresetItem != null ? mPresetItem.getName() : null; }

    public String getThumbnailName() { return mPresetItem != null ? mPresetItem.getThumbnailName() : null; }

    /**
     * Without a preset item, the length is the duration of the music range; for example, a 30 s
     * range gives 30.0.
     */
    public double getTotalSeconds() { return mPresetItem != null ? mPresetItem.getTotalSeconds() : mMusicTimeRange.getDuration().getSeconds(); }

    public TimeRange getMusicTimeRange() { return mMusicTimeRange; }

    public void setMusicTimeRange(TimeRange musicTimeRange) { mMusicTimeRange = musicTimeRange; }

    /**
     * Moves the start and keeps the duration, while setDuration keeps the start.
     */
    public void setOffset(Time offset) { mTimeRange = new TimeRange(offset, mTimeRange.getDuration()); }

    public void setDuration(Time duration) { mTimeRange = new TimeRange(mTimeRange.getStart(), duration); }

    public float getVolume() { return mVolume; }

    public void setVolume(float volume) { mVolume = volume; }

    public boolean isFadeIn() { return mFadeIn; }

    public void setFadeIn(boolean fadeIn) { mFadeIn = fadeIn; }

    public boolean isFadeOut() { return mFadeOut; }

    public void setFadeOut(boolean fadeOut) { mFadeOut = fadeOut; }

    public boolean isLoop() { return mLoop; }

    public void setLoop(boolean loop) { mLoop = loop; }
}
