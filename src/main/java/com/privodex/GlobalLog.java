/*
 * Writes events, each with a map of string parameters, to the Android log. Besides direct logging
 * it keeps two in-memory registries. Readied events hold parameters that are stored first and
 * merged into later steps. Sub-events map a category to the sub-event names it is logged under.
 * Once-only events are tracked in the default preferences, so they survive restarts.
 */
package com.privodex;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Event logging: events with their parameters are written to the log. The analytics service the
 * events were once also sent to is not part of this build.
 */
public class GlobalLog {

    private static final String TAG = "GlobalLog";

    /** Events readied with their parameters, logged later with logReadiedEvent. */
    private static final HashMap<String, HashMap<String, String>> readiedEvents = new HashMap<>();

    /** Per event, the sub-event names and the values that belong to each. */
    private static final HashMap<String, HashMap<String, List<String>>> subEvents = new HashMap<>();

    /** The three switches configure the analytics service, which this build does not have. */
    public static void register(boolean aDebugEnabled, boolean aTestEnabled, boolean aVerboseEnabled) {
    }

    /** The analytics service is not part of this build: nothing is connected. */
    public static void registerCountly(String aAppKey, String aHostPath, boolean aEnabled) {
    }

    /**
     * Registers a sub-event of aEvent: a value listed for it is logged under the sub-event name
     * by logSubEvent.
     */
    public static void registerSubEvent(String aEvent, String aSubEvent, String... aValues) {
        HashMap<String, List<String>> lSubEvents = subEvents.get(aEvent);
        if (lSubEvents == null) {
            lSubEvents = new HashMap<>();
            subEvents.put(aEvent, lSubEvents);
        }
        // Registering the same sub-event again replaces its value list rather than adding to it.
        lSubEvents.put(aSubEvent, new ArrayList<>(Arrays.asList(aValues)));
    }

    public static HashMap<String, String> getParam(String aKey, String aValue) {
        return getParams(aKey, aValue);
    }

    /** Parameters from key, value pairs. */
    public static HashMap<String, String> getParams(String... aKeyValues) {
        HashMap<String, String> lParams = new HashMap<>();
        // Reads the arguments in pairs; an odd trailing key is dropped. So ("a", "1", "b") gives
        // {a=1}, and no arguments give an empty map.
        for (int i = 0; i + 1 < aKeyValues.length; i += 2) {
            lParams.put(aKeyValues[i], aKeyValues[i + 1]);
        }
        return lParams;
    }

    public static void logEvent(String aEvent, HashMap<String, String> aParams) {
        Log.i(TAG, aEvent + " " + aParams);
    }

    /** Logs aEvent once per install; aOnceKey remembers that it was logged. */
    public static void logAppOnce(String aOnceKey, String aEvent, HashMap<String, String> aParams) {
        SharedPreferences lPreferences = GlobalPreferences.getDefaultPreferences();
        String lKey = "GlobalLog.once." + aOnceKey;
        if (!lPreferences.getBoolean(lKey, false)) {
            // The flag is stored before logging, so a failure while logging does not lead to a
            // second attempt later.
            lPreferences.edit().putBoolean(lKey, true).apply();
            logEvent(aEvent, aParams);
        }
    }

    /** Keeps the parameters of an event whose steps are logged later with logReadiedEvent. */
    public static void readyEvent(String aEvent, HashMap<String, String> aParams) {
        // Only one parameter set per event is kept; readying the same event again replaces the
        // earlier set.
        readiedEvents.put(aEvent, aParams);
    }

    /**
     * Logs aEvent with the readied parameter aReadiedKey (e.g. the route that led to a purchase
     * step) and aParams; nothing when that parameter was not readied.
     */
    public static void logReadiedEvent(String aEvent, String aReadiedKey, HashMap<String, String> aParams) {
        HashMap<String, String> lReadied = readiedEvents.get(aEvent);
        if (lReadied == null || !lReadied.containsKey(aReadiedKey)) {
            return;
        }
        // Copies aParams so the caller's map is untouched. The readied value overwrites any key of
        // the same name in it.
        HashMap<String, String> lParams = new HashMap<>(aParams);
        lParams.put(aReadiedKey, lReadied.get(aReadiedKey));
        logEvent(aEvent, lParams);
    }

    /** Logs aValue under the sub-event of aEvent that aCategory is registered for. */
    public static void logSubEvent(String aEvent, String aCategory, String aValue) {
        HashMap<String, List<String>> lSubEvents = subEvents.get(aEvent);
        if (lSubEvents == null) {
            return;
        }
        // Logs once for every sub-event whose list holds aCategory. After registerSubEvent("edit",
        // "filter", "blur"), logSubEvent("edit", "blur", "soft") logs edit with
        // {filter=blur:soft}.
        for (String lSubEvent : lSubEvents.keySet()) {
            if (lSubEvents.get(lSubEvent).contains(aCategory)) {
                logEvent(aEvent, getParam(lSubEvent, aCategory + ":" + aValue));
            }
        }
    }

    /** Runs logging code; a failure in it is written to the log and never reaches the app. */
    public static void performSafety(Runnable aRunnable) {
        // Catches Throwable, so errors as well as exceptions are swallowed after the warning is
        // written.
        try {
            aRunnable.run();
        } catch (Throwable tr) {
            Log.w(TAG, tr);
        }
    }
}
