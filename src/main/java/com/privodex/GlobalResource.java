/*
 * Resolves resources by type and name through getIdentifier against one fixed package, then reads
 * them through GlobalContext's context. Registered language keys redirect string lookups first.
 * Also converts between dp and px with the display density.
 */
package com.privodex;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks resources up by name (type and name, as in R) and converts between dp and px.
 */
public class GlobalResource {

    /** The package whose R table holds the app's resources. */
    private static final String RESOURCE_PACKAGE = "com.privodex.videolab";

    /** Language keys (e.g. tags in preset data) mapped to the string resource names they show. */
    private static final Map<String, String> languageKeyMap = new HashMap<>();

    public static void registerLanguageKeyMap(Map<String, String> aKeyMap) {
        // Mappings accumulate across calls; a key registered again takes its latest mapping.
        languageKeyMap.putAll(aKeyMap);
    }

    /** Returns the resource id, or 0 when the app has no such resource. */
    public static int getId(String aType, String aName) {
        // getDrawable checks for the missing id 0, but getString, getColor and the dimension
        // getters pass it on, so a missing name makes the platform lookup throw.
        return GlobalContext.context().getResources().getIdentifier(aName, aType, RESOURCE_PACKAGE);
    }

    /** A registered language key is read through the string name it maps to. */
    public static String getString(String aName) {
        // A name that isn't in the map is used as is; a key mapped to "ok" reads the "ok" string.
        String lName = languageKeyMap.containsKey(aName) ? languageKeyMap.get(aName) : aName;
        return GlobalContext.context().getString(getId("string", lName));
    }

    /** Returns null when the app has no drawable of that name. */
    public static Drawable getDrawable(String aName) {
        int lId = getId("drawable", aName);
        return lId == 0 ? null : getDrawable(lId);
    }

    public static Drawable getDrawable(int aId) {
        return ContextCompat.getDrawable(GlobalContext.context(), aId);
    }

    /**
     * Builds a looping animation from the drawables named by aFormat with the frame numbers
     * 0 to aCount - 1, each shown for aFrameMillis.
     */
    public static Drawable getAnimationDrawable(String aFormat, int aCount, int aFrameMillis) {
        AnimationDrawable lDrawable = new AnimationDrawable();
        for (int i = 0; i < aCount; i++) {
            // The format takes the frame number, so "loading_%d" with aCount 3 reads loading_0,
            // loading_1 and loading_2.
            lDrawable.addFrame(getDrawable(String.format(aFormat, i)), aFrameMillis);
        }
        // The animation only loops once a caller starts it.
        lDrawable.setOneShot(false);
        return lDrawable;
    }

    public static int getColor(String aName) {
        return ContextCompat.getColor(GlobalContext.context(), getId("color", aName));
    }

    public static float getDimension(String aName) {
        return getDimension(getId("dimen", aName));
    }

    public static float getDimension(int aId) {
        return GlobalContext.context().getResources().getDimension(aId);
    }

    public static int getDimensionInt(String aName) {
        return getDimensionInt(getId("dimen", aName));
    }

    public static int getDimensionInt(int aId) {
        // Rounds to whole pixels and keeps a nonzero size at least one pixel, where getDimension
        // keeps the fraction.
        return GlobalContext.context().getResources().getDimensionPixelSize(aId);
    }

    /** dp to px. */
    public static float getPx(float aDip) {
        // 16 dp at density 2 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDip, GlobalContext.context().getResources().getDisplayMetrics());
    }

    public static int getPxInt(float aDip) {
        return Math.round(getPx(aDip));
    }

    /** px to dp. */
    public static float getDip(float aPx) {
        // The inverse of getPx: 32 px at density 2 gives 16 dp.
        return aPx / GlobalContext.context().getResources().getDisplayMetrics().density;
    }
}
