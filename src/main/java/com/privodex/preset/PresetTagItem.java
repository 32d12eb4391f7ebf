/*
 * Adds a tag type and a language key to PresetItem. Both are fixed at construction and have only
 * getters.
 */
package com.privodex.preset;

/**
 * A tag that lists presets: a THEME tag (picture button) or a STYLE tag (text button). Its
 * title is the string resource named by the language key.
 */
public class PresetTagItem extends PresetItem {

    public enum Type {
        THEME, STYLE
    }

    protected Type mType;
    protected String mLanguageKey;

    public PresetTagItem(String name, String groupName, Type type, String languageKey) {
        super(name, groupName);
        mType = type;
        mLanguageKey = languageKey;
    }

    public Type getType() {
        return mType;
    }

    public String getLanguageKey() {
        return mLanguageKey;
    }
}
