/*
 * Loads the stored JSON array of names once in the constructor and writes the whole list back on
 * every addPresetName, so the list in memory and the preferences stay in step.
 */
package com.privodex.preset;

import com.privodex.GlobalContext;
import com.privodex.GlobalPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Names of recently used presets, newest last, kept in the preferences under a key. Adding a
 * name again moves it to the end.
 */
public class PresetHistory {

    private final String mKey;
    private final ArrayList<String> mPresetNames = new ArrayList<>();

    protected PresetHistory(String key) {
        mKey = key;
        // A missing key leaves the list empty.
        String json = GlobalPreferences.getSharedPreferences(GlobalContext.context()).getString(key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    mPresetNames.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<String> getPresetNames() {
        return mPresetNames;
    }

    public void addPresetName(String name) {
        // Removing first keeps each name once and puts it at the end. apply writes the preferences
        // asynchronously.
        mPresetNames.remove(name);
        mPresetNames.add(name);
        GlobalPreferences.getSharedPreferences(GlobalContext.context()).edit()
                .putString(mKey, new JSONArray(mPresetNames).toString()).apply();
    }
}
