/*
 * One music track with its file locations, timing and flags. The constructor also fills a process
 * info map keyed by MusicParsableKey for the audio player. File paths depend on whether a sub path
 * exists: asset tracks resolve to a fixed asset URL, and cloud tracks resolve through WebCache
 * from the URL that WebFeature derives for the sub path. The "new" mark's seen state lives in the
 * shared preferences, keyed by track name.
 */
package com.privodex.preset.music.preset;

import android.content.Context;

import com.privodex.GlobalPreferences;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.PresetItem;
import com.privodex.preset.music.tag.MusicTagItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * A music track: an intro file (primary) played once, then a loop file (secondary). A cloud track
 * is downloaded from the content host (its sub path, a zip of both files); the others ship under
 * assets "music/". Its process info holds what the audio player reads (MusicParsableKey): the id,
 * the intro and loop ranges and the intro length.
 */
public class MusicPresetItem extends PresetItem {

    /** Preference key prefix of the "new" mark being seen, followed by the track name. */
    private static final String NEW_CHECKED_KEY = "JBMusicNew-";

    /**
     * Null marks an asset track, and isCloud and filePath both branch on it.
     */
    private final String mSubPath;
    private final String mPrimaryFileName;
    private final String mSecondaryFileName;
    private final int mIntroSeconds;
    private final double mTotalSeconds;
    private final String mThumbnailName;
    private final boolean mPremium;
    private final boolean mNew;
    private final OptionMap mProcessInfo = new OptionMap();
    private final ArrayList<MusicTagItem> mTags = new ArrayList<>();

    public MusicPresetItem(int id, String name, String subPath, String primaryFileName, String secondaryFileName,
                           int introSeconds, double totalSeconds, String thumbnailName, boolean premium, boolean isNew) {
        // No group name is given, so tracks carry null there.
        super(name, null);
        mSubPath = subPath;
        mPrimaryFileName = primaryFileName;
        mSecondaryFileName = secondaryFileName;
        mIntroSeconds = introSeconds;
        mTotalSeconds = totalSeconds;
        mThumbnailName = thumbnailName;
        mPremium = premium;
        mNew = isNew;

        mProcessInfo.put(MusicParsableKey.ID.toString(), id);
        // The intro range starts at zero and spans introSeconds.
        mProcessInfo.put(MusicParsableKey.INTRO_RANGE.toString(), new TimeRange(Time.zero(), new Time((double) introSeconds)));
        // The loop range is built from the intro end and totalSeconds minus introSeconds. A 4 s
        // intro in a 30 s track gives 4 and 26.
        mProcessInfo.put(MusicParsableKey.LOOP_RANGE.toString(), new TimeRange(new Time((double) introSeconds), new Time(totalSeconds - introSeconds)));
        mProcessInfo.put(MusicParsableKey.NATURAL_INTRO_SECONDS.toString(), (double) introSeconds);
    }

    public OptionMap getProcessInfo() {
        return mProcessInfo;
    }

    public boolean isCloud() {
        // Cloud-ness is decided only by the sub path being non-null.
        return mSubPath != null;
    }

    /** The sub path on the content host, or null for a track that ships in the assets. */
    public String getSubPath() {
        return mSubPath;
    }

    public String getPrimaryFileName() {
        return mPrimaryFileName;
    }

    public String getSecondaryFileName() {
        return mSecondaryFileName;
    }

    public String getPrimaryFilePath() {
        return filePath(mPrimaryFileName);
    }

    public String getSecondaryFilePath() {
        return filePath(mSecondaryFileName);
    }

    private String filePath(String fileName) {
        if (mSubPath == null) {
            // Asset tracks use the Android asset URL scheme under data/music/.
            return "file:///android_asset/data/music/" + fileName;
        }
        try {
            // The cache path comes from the cache key of the sub path's cache URL plus the file
            // name, so both files of a track share one cache entry.
            return WebCache.filePath(WebFeature.cacheKeyFromURL(WebFeature.cacheURL(mSubPath)), fileName);
        } catch (Exception e) {
            // Any failure resolving the cache path yields null, so callers must handle a missing
            // path.
            return null;
        }
    }

    public int getIntroSeconds() {
        return mIntroSeconds;
    }

    public double getTotalSeconds() {
        return mTotalSeconds;
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public boolean isNew() {
        return mNew;
    }

    public boolean isNewChecked(Context context) {
        // Keyed by track name, so the seen state survives restarts and is shared by tracks with
        // the same name.
        return GlobalPreferences.getSharedPreferences(context).getBoolean(NEW_CHECKED_KEY + mName, false);
    }

    public void setNewChecked(Context context, boolean checked) {
        GlobalPreferences.getSharedPreferences(context).edit().putBoolean(NEW_CHECKED_KEY + mName, checked).apply();
    }

    /** The tags that list this track. */
    public List<MusicTagItem> getTags() {
        return mTags;
    }
}
