/*
 * A filter preset built by FilterPresetParser: identity and pricing flags, plus an ordered list of
 * processes that drive its sliders. The processes are kept in file order, and a second list in
 * slider order (LUT processes first) is built lazily and dropped whenever a process is added.
 * Default values, the check against current slider values, and the comparison with another preset
 * all read that slider order. "Obtained" and "update checked" live in the app-wide shared
 * preferences rather than on the object, under a key prefix plus the filter name.
 */
package com.privodex.preset.filter;

import android.content.SharedPreferences;

import com.privodex.GlobalContext;
import com.privodex.GlobalPreferences;
import com.privodex.preset.PresetItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A filter preset: its processes, its tag, and whether it is premium or free once the user has
 * followed on Instagram (or left a review). "Obtained" (the Instagram reward) and "update checked" are kept in the
 * preferences by filter name, so clones and later launches see them.
 */
public class FilterPresetItem extends PresetItem {

    /**
     * Result of compareProcessTo. Only the count and the slider names are compared, never the
     * opacities.
     */
    public enum ProcessComparison {
        /** The same slider names in the same order. */
        SIMILAR,
        DIFFERENT
    }

    /**
     * Prefix joined with the filter name. Two presets of the same name in different categories
     * therefore share one obtained flag.
     */
    private static final String OBTAINED_KEY = "FilterObtained-";
    private static final String UPDATING_CHECKED_KEY = "FilterUpdatingChecked-";

    protected String mTagName;
    protected boolean mPremium;
    protected boolean mFreeAfterInstagram;
    protected boolean mFreeAfterReview;
    protected boolean mUpdating;
    protected ArrayList<FilterPresetProcess> mProcesses = new ArrayList<>();
    /**
     * The processes in slider order. Null means not built yet, and getValueProcess builds it on
     * demand.
     */
    protected ArrayList<FilterPresetProcess> mValueProcesses;

    public FilterPresetItem(String name, String categoryName, String tagName, boolean premium,
                            boolean freeAfterInstagram, boolean freeAfterReview) {
        super(name, categoryName);
        mTagName = tagName;
        mPremium = premium;
        mFreeAfterInstagram = freeAfterInstagram;
        mFreeAfterReview = freeAfterReview;
    }

    /** A copy sharing the other item's processes. */
    protected FilterPresetItem(FilterPresetItem item) {
        super(item.mName, item.mGroupName);
        mTagName = item.mTagName;
        mPremium = item.mPremium;
        mFreeAfterInstagram = item.mFreeAfterInstagram;
        mFreeAfterReview = item.mFreeAfterReview;
        mUpdating = item.mUpdating;
        // The list is shared, not copied, so a process added through either item shows in both.
        // The slider-order cache starts null in the copy and is rebuilt from the shared list.
        mProcesses = item.mProcesses;
    }

    public void addProcess(FilterPresetProcess process) {
        mProcesses.add(process);
        // Drops the slider-order cache so the next getValueProcess includes the new process.
        mValueProcesses = null;
    }

    public String getCategoryName() {
        return mGroupName;
    }

    /** "FOREST" gives "Forest". */
    public String getCapitalizeName() {
        // An empty name would make substring(0, 1) throw, so it is returned as is.
        if (mName.isEmpty()) {
            return mName;
        }
        return mName.substring(0, 1).toUpperCase(Locale.ENGLISH) + mName.substring(1).toLowerCase(Locale.ENGLISH);
    }

    /** The tag shown after the name, or "" when the preset has none. */
    public String getTagName() {
        return mTagName;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public boolean isFreeAfterInstagram() {
        return mFreeAfterInstagram;
    }

    public boolean isFreeAfterReview() {
        return mFreeAfterReview;
    }

    public boolean isObtained() {
        // Read from the preferences on every call, so a flag set by another instance with the same
        // name shows up at once.
        return preferences().getBoolean(OBTAINED_KEY + mName, false);
    }

    public void setObtained() {
        preferences().edit().putBoolean(OBTAINED_KEY + mName, true).apply();
    }

    /** Set by the update list (FilterPresetData.updateFilters) for presets new in this version. */
    public boolean isUpdating() {
        return mUpdating;
    }

    public void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    public boolean isUpdatingChecked() {
        return preferences().getBoolean(UPDATING_CHECKED_KEY + mName, false);
    }

    public void setUpdatingChecked() {
        setUpdatingChecked(true);
    }

    protected void setUpdatingChecked(boolean checked) {
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background. The protected overload is the only way to clear the flag.
        preferences().edit().putBoolean(UPDATING_CHECKED_KEY + mName, checked).apply();
    }

    public List<FilterPresetProcess> getProcesses() {
        return mProcesses;
    }

    public FilterPresetProcess getProcess(int index) {
        return mProcesses.get(index);
    }

    public Iterator<FilterPresetProcess> getProcessIterator() {
        return mProcesses.iterator();
    }

    /** The process's index in getProcesses(). */
    public Integer indexOf(FilterPresetProcess process) {
        // ArrayList.indexOf compares with equals, which FilterPresetProcess does not override, so
        // this is identity. It returns -1 when the process is not in the list.
        return mProcesses.indexOf(process);
    }

    /**
     * Orders the processes for the sliders: opacity processes first, the rest after, each in
     * file order. Must run before getValueProcess.
     */
    public void cacheValueProcesses() {
        // Two passes keep file order within each class. For example, [SKETCH, LUT a, CHANNEL_SWAP,
        // LUT b] becomes [LUT a, LUT b, SKETCH, CHANNEL_SWAP].
        ArrayList<FilterPresetProcess> valueProcesses = new ArrayList<>();
        for (FilterPresetProcess process : mProcesses) {
            if (process.getType() == FilterPresetProcess.Type.LUT) {
                valueProcesses.add(process);
            }
        }
        for (FilterPresetProcess process : mProcesses) {
            if (process.getType() != FilterPresetProcess.Type.LUT) {
                valueProcesses.add(process);
            }
        }
        mValueProcesses = valueProcesses;
    }

    /** The process behind slider index. */
    public FilterPresetProcess getValueProcess(int index) {
        // Builds the cache itself when it is missing, so callers need not call cacheValueProcesses
        // first.
        if (mValueProcesses == null) {
            cacheValueProcesses();
        }
        return mValueProcesses.get(index);
    }

    /** The default opacities in process order, the values a new filter layer starts with. */
    public List<Double> getProcessValues() {
        List<Double> values = new ArrayList<>();
        for (FilterPresetProcess process : mProcesses) {
            values.add(process.getOpacity());
        }
        return values;
    }

    /** Whether slider values (in slider order) are all still the defaults. */
    public boolean isEqualToValues(List<Double> values) {
        // Fewer values than processes means not default. Extra values past the process count are
        // ignored.
        if (values.size() < mProcesses.size()) {
            return false;
        }
        for (int i = 0; i < mProcesses.size(); i++) {
            // Compares against the slider-order process at the same index, with a 0.001 tolerance.
            // A default of 1.0 against a slider at 0.9995 still counts as equal.
            if (Math.abs(getValueProcess(i).getOpacity() - values.get(i)) > 0.001) {
                return false;
            }
        }
        return true;
    }

    public ProcessComparison compareProcessTo(FilterPresetItem item) {
        // A different number of processes is DIFFERENT without looking at the types.
        if (item.mProcesses.size() != mProcesses.size()) {
            return ProcessComparison.DIFFERENT;
        }
        for (int i = 0; i < mProcesses.size(); i++) {
            // Both sides are compared in slider order. [SKETCH, LUT] and [LUT, SKETCH] both sort
            // to [LUT, SKETCH], so they are SIMILAR.
            if (!getValueProcess(i).getType().toSliderName().equals(item.getValueProcess(i).getType().toSliderName())) {
                return ProcessComparison.DIFFERENT;
            }
        }
        return ProcessComparison.SIMILAR;
    }

    private static SharedPreferences preferences() {
        // Uses the global context, which is why the preference methods here take no Context
        // parameter.
        return GlobalPreferences.getSharedPreferences(GlobalContext.context());
    }
}
