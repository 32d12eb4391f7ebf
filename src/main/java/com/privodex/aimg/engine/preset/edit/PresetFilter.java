/*
 * Wraps a FilterPresetItem with the PresetTheme it belongs to and keeps its name and tag.
 * themeName starts as the theme's own name but can be changed, and getCategoryName reports it, so
 * a copy can be listed under another theme. The update and review accessors forward to the item's
 * own state under the names the filter bar uses.
 */
package com.privodex.aimg.engine.preset.edit;

import com.privodex.preset.filter.FilterPresetItem;

import java.util.Locale;

/**
 * A filter preset as the filter bar of com.privodex.ui.filter sees it: the same preset
 * (FilterPresetItem) with its theme, and the name of the theme it is shown under (a favourites
 * copy is shown under the favourites theme).
 */
public class PresetFilter extends FilterPresetItem {

    public final String name;
    public final PresetTheme theme;
    public String themeName;
    /** The preset's tag; under the premium theme it names the theme whose colour the item takes. */
    public final String tagName;

    public PresetFilter(FilterPresetItem item, PresetTheme theme) {
        super(item);
        name = item.getName();
        this.theme = theme;
        // Reassigning themeName changes only where the filter is listed; theme itself stays final.
        themeName = theme.name;
        tagName = item.getTagName();
    }

    /** The theme the filter is shown under. */
    @Override
    public String getCategoryName() {
        return themeName;
    }

    /** The drawable name of the filter's thumbnail: "filter_" and the lower-case name. */
    public String getImageName() {
        // "Warm Tone" gives "filter_warm_tone"; only spaces are replaced, and Locale.ENGLISH keeps
        // the lower-casing the same on every device language.
        return "filter_" + name.toLowerCase(Locale.ENGLISH).replace(' ', '_');
    }

    public boolean isUpdateNew() {
        return isUpdating();
    }

    public boolean isUpdateNewChecked() {
        return isUpdatingChecked();
    }

    public void setUpdateNewChecked(boolean checked) {
        setUpdatingChecked(checked);
    }

    public boolean isFreeWithReview() {
        return isFreeAfterReview();
    }
}
