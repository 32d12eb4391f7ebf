/*
 * Holds the ref_* values a layout gives a view. The constructor reads them all in one pass from a
 * TypedArray and recycles it even if a read fails. The fields are public and mutable, so a view
 * may overwrite them after construction. Resource and Shape group related values into final
 * instances, so they are never null, even after the no-argument constructor.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.privodex.R;

/**
 * The values a layout sets on a Ref* view through the ref_* attributes (res/values/attrs.xml).
 * A number left unset is 0, a string left unset is null; hasEnabled tells whether ref_enabled
 * was given at all.
 */
public class RefStyle {

    public int width;
    public int height;
    /**
     * Read through getLengthOrInt, so each holds either pixels or a plain number as written.
     */
    public int horizontal;
    public int vertical;
    public int paddingWidth;
    public int marginEnd;
    public int length;
    public int color;

    public String name;
    public String tag;
    public String type;
    public String key;
    public String title;

    /**
     * Unset reads as false; check hasEnabled to tell false from absent.
     */
    public boolean enabled;
    public boolean hasEnabled;

    /**
     * Always present; with no attributes their numbers stay 0 and their strings null.
     */
    public final Resource resource = new Resource();
    public final Shape primary = new Shape();
    public final Shape secondary = new Shape();

    /** An image or other resource the view shows: by name (type "sequence" takes a format) or by id. */
    public static class Resource {
        public String type;
        public String name;
        public int id;
        public int count;
        public int width;
        public int height;
    }

    /** Size, colour and corner radius of a part the view draws. */
    public static class Shape {
        public int width;
        public int height;
        public int color;
        public int radius;
    }

    /**
     * Leaves every value unset, for styles filled in by code.
     */
    public RefStyle() {
    }

    /** Reads the ref_* attributes of attrs; with no attrs every value stays unset. */
    public RefStyle(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Only the indexes of R.styleable.RefStyle are read; other attributes on the view are
        // ignored here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RefStyle);
        try {
            // Dimensions are converted to whole pixels at the current density; an unset one is 0.
            width = a.getDimensionPixelSize(R.styleable.RefStyle_ref_width, 0);
            height = a.getDimensionPixelSize(R.styleable.RefStyle_ref_height, 0);
            horizontal = getLengthOrInt(a, R.styleable.RefStyle_ref_horizontal);
            vertical = getLengthOrInt(a, R.styleable.RefStyle_ref_vertical);
            paddingWidth = a.getDimensionPixelSize(R.styleable.RefStyle_ref_paddingWidth, 0);
            marginEnd = a.getDimensionPixelSize(R.styleable.RefStyle_ref_marginEnd, 0);
            length = a.getDimensionPixelSize(R.styleable.RefStyle_ref_length, 0);
            // An unset colour is 0, which as an ARGB int is fully transparent.
            color = a.getColor(R.styleable.RefStyle_ref_color, 0);

            name = a.getString(R.styleable.RefStyle_ref_name);
            tag = a.getString(R.styleable.RefStyle_ref_tag);
            type = a.getString(R.styleable.RefStyle_ref_type);
            key = a.getString(R.styleable.RefStyle_ref_key);
            title = a.getString(R.styleable.RefStyle_ref_title);

            // Read before getBoolean, whose default of false cannot show whether the attribute was
            // given.
            hasEnabled = a.hasValue(R.styleable.RefStyle_ref_enabled);
            enabled = a.getBoolean(R.styleable.RefStyle_ref_enabled, false);

            resource.type = a.getString(R.styleable.RefStyle_ref_resourceType);
            resource.name = a.getString(R.styleable.RefStyle_ref_resourceName);
            // An unset id is 0, which Android never uses as a valid resource id.
            resource.id = a.getResourceId(R.styleable.RefStyle_ref_resourceId, 0);
            resource.count = a.getInt(R.styleable.RefStyle_ref_resourceCount, 0);
            resource.width = a.getDimensionPixelSize(R.styleable.RefStyle_ref_resourceWidth, 0);
            resource.height = a.getDimensionPixelSize(R.styleable.RefStyle_ref_resourceHeight, 0);

            primary.width = a.getDimensionPixelSize(R.styleable.RefStyle_ref_primaryWidth, 0);
            primary.height = a.getDimensionPixelSize(R.styleable.RefStyle_ref_primaryHeight, 0);
            primary.color = a.getColor(R.styleable.RefStyle_ref_primaryColor, 0);
            primary.radius = a.getDimensionPixelSize(R.styleable.RefStyle_ref_primaryRadius, 0);

            secondary.width = a.getDimensionPixelSize(R.styleable.RefStyle_ref_secondaryWidth, 0);
            secondary.height = a.getDimensionPixelSize(R.styleable.RefStyle_ref_secondaryHeight, 0);
            secondary.color = a.getColor(R.styleable.RefStyle_ref_secondaryColor, 0);
            secondary.radius = a.getDimensionPixelSize(R.styleable.RefStyle_ref_secondaryRadius, 0);
        } finally {
            a.recycle();
        }
    }

    /** A dimension in pixels, or a plain integer as written (e.g. 16 and 9 for a ratio). */
    private static int getLengthOrInt(TypedArray a, int index) {
        // peekValue is null when the attribute is absent, giving 0. A dimension such as "16dp"
        // becomes 32 at density 2; a plain "16" is read with getInt and stays 16.
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return 0;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelSize(index, 0);
        }
        return a.getInt(index, 0);
    }
}
