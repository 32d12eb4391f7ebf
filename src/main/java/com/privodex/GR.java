/*
 * Static shortcuts that forward to GlobalResource for strings, drawables, colours, ids, dimensions
 * and dip-to-pixel conversion.
 */
package com.privodex;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Short names for the GlobalResource look-ups.
 */
public class GR {

    public static String string(String aName) { return GlobalResource.getString(aName); }

    public static Drawable drawable(String aName) { return GlobalResource.getDrawable(aName); }

    public static int color(String aName) { return GlobalResource.getColor(aName); }

    public static int id(String aType, String aName) { return GlobalResource.getId(aType, aName); }

    public static int dimenInt(String aName) { return GlobalResource.getDimensionInt(aName); }

    public static int dimenInt(int aId) { return GlobalResource.getDimensionInt(aId); }

    /**
     * Reads the dimension from the given context's resources instead of through GlobalResource.
     * getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least one pixel.
     */
    public static int dimenInt(int aId, Context aContext) { return aContext.getResources().getDimensionPixelSize(aId); }

    public static int pxInt(float aDip) { return GlobalResource.getPxInt(aDip); }
}
