/*
 * Models one timed item with a time range, a playback speed, a numeric identifier and a layer tag
 * and priority. It can be filled from a parsed option map and written out as nested addon and
 * time-data markup through Data. Identifiers come from one static counter that is loaded from the
 * default shared preferences and saved again on every increment, so issued ids keep rising across
 * app restarts. Because the counter must be loaded before it is incremented, both constructors
 * call initialize first.
 */
package com.privodex.av.multitrack.addon;

import android.content.SharedPreferences;

import com.privodex.GlobalPreferences;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.TimeRange;

public class Addon extends AddonBase implements ParsableInitMap {

    /**
     * Last identifier handed out, shared by every instance; it mirrors the value stored under
     * getAddonIdKey().
     */
    protected static int addonId;
    /**
     * Guards initialize so the stored counter is read only once while the class stays loaded.
     */
    protected static boolean initialized;

    enum Mode {
        INFINITY,
        LIMIT,
    }

    protected Mode mMode;

    protected int mIdentifier;

    protected int mLayerTag;
    protected int mLayerPriority;

    public Addon() {
        super();

        mMode = Mode.INFINITY;

        // Loading first makes the id continue from the stored value: with 41 stored, this instance
        // gets 42 rather than 1.
        initialize();
        mIdentifier = countUpAddonId();

        mSpeed = 1.0;
        mTimeRange = TimeRange.zero();
    }

    /**
     * Unlike the no-argument constructor, the identifier, speed and optionally the time range come
     * from the map; an absent ID key still draws a fresh id from the counter.
     */
    public Addon(OptionMap options) {
        super();

        mMode = Mode.INFINITY;

        initialize();
        initParsable(ParsableMap.getMap(options));
    }

    protected static String getAddonIdKey() {
        return "global_addon_id";
    }

    public static void initialize() {
        if (!initialized) {
            initialized = true;
            addonId = GlobalPreferences.getDefaultPreferences().getInt(getAddonIdKey(), 0);
        }
    }

    /**
     * commit() writes synchronously on the calling thread, so the new value is stored before the
     * id is returned.
     */
    public static int countUpAddonId() {
        addonId++;

        SharedPreferences.Editor editor = GlobalPreferences.getDefaultPreferences().edit();
        editor.putInt(getAddonIdKey(), addonId);
        editor.commit();

        return addonId;
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {

        // Copies the nested time-data map's entries into the top-level map so the key checks below
        // also see them; this must run first, and it changes the caller's map.
        if (containsKey(parsableMap, AddonParsableKey.TIME_DATA)) {
            OptionMap timeDataOptionMap = (OptionMap) getObject(parsableMap, AddonParsableKey.TIME_DATA);
            if (timeDataOptionMap != null) {
                parsableMap.putAll(timeDataOptionMap);
            }
        }

        if (containsKey(parsableMap, AddonParsableKey.ID)) {
            // The id is parsed from a String, and a given id does not advance the shared counter.
            mIdentifier = Integer.parseInt((String) getObject(parsableMap, AddonParsableKey.ID));
        }
        else {
            mIdentifier = countUpAddonId();
        }

        // Accepts a string form, a TimeRange, or an OptionMap whose "value" entry is the string
        // form; any other type leaves mTimeRange unchanged.
        if (containsKey(parsableMap, AddonParsableKey.TIME_RANGE)) {
            Object object = getObject(parsableMap, AddonParsableKey.TIME_RANGE);

            if (object instanceof String) {
                mTimeRange = new TimeRange(((String) object));
            }
            else if (object instanceof TimeRange) {
                mTimeRange = (TimeRange) object;
            }
            else if (object instanceof OptionMap) {
                String timeRangeValueString = ((OptionMap) object).getString("value");
                mTimeRange = new TimeRange(timeRangeValueString);
            }
        }

        if (containsKey(parsableMap, AddonParsableKey.LAYER_TAG)) {
            mLayerTag = Integer.parseInt((String) getObject(parsableMap, AddonParsableKey.LAYER_TAG));
        }

        if (containsKey(parsableMap, AddonParsableKey.LAYER_PRIORITY)) {
            mLayerPriority = Integer.parseInt((String) getObject(parsableMap, AddonParsableKey.LAYER_PRIORITY));
        }

        // A missing or null speed resets to 1.0, so parsing again drops any earlier speed.
        if (containsKey(parsableMap, AddonParsableKey.SPEED)) {
            String speedString = (String) getObject(parsableMap, AddonParsableKey.SPEED);
            if (speedString != null) {
                mSpeed = Double.parseDouble(speedString);
            }
            else {
                mSpeed = 1.0f;
            }
        }
        else {
            mSpeed = 1.0f;
        }

    }

    /**
     * Time ranges are cloned so that editing the copy cannot change this addon, but the identifier
     * is kept; call refreshAddonId when the copy needs its own id.
     */
    @Override
    public Addon clone() throws CloneNotSupportedException {
        Addon assetWidget = (Addon) super.clone();

        try {
            assetWidget.mTimeRange = mTimeRange.clone();
            assetWidget.mSpeed = mSpeed;

            if (mCachedTimeRange != null) {
                assetWidget.mCachedTimeRange = mCachedTimeRange.clone();
            }

            assetWidget.mIdentifier = mIdentifier;
            assetWidget.mLayerTag = mLayerTag;
            assetWidget.mLayerPriority = mLayerPriority;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return assetWidget;
    }

    private boolean containsKey(OptionMap optionMap, AddonParsableKey addonParsableKey) {
        return optionMap.containsKey(addonParsableKey.toString());
    }

    private Object getObject(OptionMap optionMap, AddonParsableKey addonParsableKey) {
        return optionMap.get(addonParsableKey.toString());
    }

    /**
     * 인스턴스 메소드.
     * */
    public int getIdentifier() {
        return mIdentifier;
    }

    public String getIdentifierString() {
        return mIdentifier + "";
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public void setLayerTag(int layerTag) {
        mLayerTag = layerTag;
    }

    public int getLayerTag() {
        return mLayerTag;
    }

    public void setLayerPriority(int layerPriority) {
        mLayerPriority = layerPriority;
    }

    public int getLayerPriority() {
        return mLayerPriority;
    }

    /**
     * Draws the next id from the shared counter, which also saves it to preferences.
     */
    public void refreshAddonId() {
        setIdentifier(countUpAddonId());
    }

    /**
     * The fully qualified class name is written as the type attribute, so each subclass is marked
     * with its own class.
     */
    public String classType() {
        return this.getClass().getName();
    }

    @Override
    public void appendBeginTo(Data data) {
        // Opens the addon element that appendEndTo closes; the attributes carry the id, type and
        // layer values.
        data.appendTabFormat("<addon id='" + mIdentifier +
                "' type='" + classType() +
                "' layer-tag='" + mLayerTag +
                "' layer-priority='" + mLayerPriority + "' >");
    }

    @Override
    public void appendBasicTo(Data data) {
        // Writes the time range in its parsable string form together with the speed.
        data.appendTabFormat("<time-data time-range='" + mTimeRange.toParsableString() +
                "' speed='" + mSpeed + "' />");
    }

    @Override
    public void appendEndTo(Data data) {
        data.appendTabFormat("</addon>");
    }

    /**
     * 유니티로 따지면 OnStart, OnDestroy
     * */
    public void init() {
    }

    public void destroy() {
        // 사용하고 있던 것들을 반납한다.
    }

}
