/*
 * Keeps app settings in the app's shared preferences through a lazily made singleton, so callers
 * read and write booleans, integers, strings and string lists by key without touching the
 * preferences themselves. The constructor seeds the watermark setting from the options given to
 * registerOptions, so those options must be registered before the first service() call; later
 * calls reuse the same instance and never read them again. Lists become JSON text on write and are
 * parsed back on read.
 */
package com.privodex.support.store;

import android.content.SharedPreferences;

import com.privodex.GlobalContext;
import com.privodex.GlobalPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Typed values kept in the app's preferences under their keys, so every instance, and every
 * launch, reads the same values. Lists are kept as JSON arrays of strings.
 */
public class StoreService {

    public enum Key {
        REMOVE_WATERMARK,
        NOTIFICATION;

        /** The preference key of the setting. */
        public String toKey() {
            // Key names are prefixed, so NOTIFICATION is stored as "STORE_NOTIFICATION"; callers
            // pass toKey() to the String-keyed getters and setters.
            return "STORE_" + name();
        }
    }

    private static HashMap sOptions = new HashMap<>();
    private static StoreService sService;

    /**
     * Options the app gives at start-up, before the first service(): "premium" is whether premium
     * is owned, which is the watermark setting's value until the user changes it.
     */
    public static void registerOptions(HashMap options) {
        sOptions = options;
    }

    /**
     * Synchronized so that two threads calling it at once still get a single instance.
     */
    public static synchronized StoreService service() {
        if (sService == null) {
            sService = new StoreService();
        }
        return sService;
    }

    public StoreService() {
        SharedPreferences preferences = preferences();
        // Seeded only when absent, so a value stored since then survives later launches; a missing
        // or non-Boolean "premium" option seeds false.
        if (!preferences.contains(Key.REMOVE_WATERMARK.toKey())) {
            preferences.edit().putBoolean(Key.REMOVE_WATERMARK.toKey(), Boolean.TRUE.equals(sOptions.get("premium"))).apply();
        }
    }

    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public int getInteger(String key) {
        return preferences().getInt(key, 0);
    }

    /** Null when nothing is kept under the key. */
    public String getString(String key) {
        return preferences().getString(key, null);
    }

    /** An empty list when nothing is kept under the key. */
    public ArrayList<String> getArrayList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = preferences().getString(key, null);
        if (json != null) {
            try {
                // A malformed string logs the exception and yields the items read before it,
                // usually none.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void setValue(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void setValue(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void setValue(String key, ArrayList<String> value) {
        preferences().edit().putString(key, new JSONArray(value).toString()).apply();
    }

    private static SharedPreferences preferences() {
        return GlobalPreferences.getSharedPreferences(GlobalContext.context());
    }
}
