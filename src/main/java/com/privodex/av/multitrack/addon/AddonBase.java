/*
 * Holds the timing every addon shares, plus the helpers subclasses use to write and read
 * attributes in project data. Sorting goes through getNaturalTimeRange, so a subclass that
 * overrides it changes how its addons compare.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;

import java.util.Arrays;

/**
 * Timing of an addon: its range on the track, a cached range to go back to while editing, and
 * the speed its content plays at.
 */
public class AddonBase extends ObjectBase implements Comparable<Addon>, Cloneable {

    protected TimeRange mTimeRange = TimeRange.zero();
    /**
     * Stays null until cache is first called.
     */
    protected TimeRange mCachedTimeRange;
    protected double mSpeed = 1.0;

    public TimeRange getTimeRange() { return mTimeRange; }

    public void setTimeRange(TimeRange timeRange) { mTimeRange = timeRange; }

    /**
     * The range the addon takes on the track.
     */
    public TimeRange getNaturalTimeRange() { return mTimeRange; }

    /**
     * Keeps a copy of the current range.
     */
    public void cache() { mCachedTimeRange = mTimeRange.clone(); }

    public TimeRange getCachedTimeRange() { return mCachedTimeRange; }

    /**
     * By start, then by duration.
     */
    @Override
    public int compareTo(Addon addon) {
        // Example: two ranges both starting at 2, with durations 5 and 3, tie on start, so they
        // compare by duration and the shorter one sorts first. Long.compare avoids the overflow
        // that subtracting the values could cause.
        int compare = Long.compare(getNaturalTimeRange().getStartValue(), addon.getNaturalTimeRange().getStartValue());
        return compare != 0 ? compare : Long.compare(getNaturalTimeRange().getDurationValue(), addon.getNaturalTimeRange().getDurationValue());
    }

    /**
     * One attribute of project data, or nothing for a null value.
     */
    protected static String attribute(String key, Object value) {
        // The leading space lets attributes be joined straight after a tag name. For key "speed"
        // and value 1.5 it gives " speed='1.5'" when escaping leaves the text unchanged.
        return value == null ? "" : " " + key + "='" + Data.escape(value) + "'";
    }

    /**
     * A placement as attributes: translate "x,y,z", scale "x,y,z" and angle "a,x,y,z".
     */
    protected static String transform3DDescription(Transform3D transform3D) {
        Transform3D.Translate t = transform3D.translate;
        Transform3D.Scale s = transform3D.scale;
        Transform3D.Angle a = transform3D.angle;
        // Values are written as plain doubles joined by commas. The trailing space lets the next
        // attribute follow directly.
        return "translate='" + t.x + "," + t.y + "," + t.z + "' scale='" + s.sx + "," + s.sy + "," + s.sz +
                "' angle='" + a.a + "," + a.x + "," + a.y + "," + a.z + "' ";
    }

    /**
     * Reads what transform3DDescription wrote.
     */
    protected static Transform3D readTransform3D(OptionMap map) {
        // Each key must hold comma-separated numbers: at least three for translate and scale, and
        // four for angle. Otherwise parsing or array indexing throws.
        double[] t = values(map, "translate"), s = values(map, "scale"), a = values(map, "angle");
        Transform3D transform3D = new Transform3D();
        transform3D.translate = new Transform3D.Translate(t[0], t[1], t[2]);
        transform3D.scale = new Transform3D.Scale(s[0], s[1], s[2]);
        transform3D.angle = new Transform3D.Angle(a[0], a[1], a[2], a[3]);
        return transform3D;
    }

    private static double[] values(OptionMap map, String key) {
        return Arrays.stream(map.getString(key).split(",")).mapToDouble(Double::parseDouble).toArray();
    }
}
