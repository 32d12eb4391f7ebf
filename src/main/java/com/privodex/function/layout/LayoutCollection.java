/*
 * Holds one named group of layouts read from a string key map, with its display type (text or
 * image), label text, thumbnail image name, premium flag and sizes. The map constructor doubles
 * size, font size and image size through LayoutUtil.getDefaultScale and falls back to fixed values
 * when keys are absent. The layout list starts empty and is private, so it can only be filled
 * through the list that getLayouts returns; getFirstLayoutType and log read that list.
 */
package com.privodex.function.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privodex.GlobalResource;
import com.privodex.geometry.SizeF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutCollection {

    public Type type;

    public String name;
    public String text;
    public String imageName;

    /**
     * Neither constructor reads a ratio from the map; it stays a freshly made SizeF.
     */
    public SizeF ratio;

    public SizeF size;
    public float textFontSize;
    public SizeF imageSize;

    public boolean premium;

    private List<Layout> layouts;

    /**
     * Gives a text collection named "Default" with zero sizes and no image name, so
     * getThumbnailDrawable is passed a null name.
     */
    public LayoutCollection() {

        this.layouts = new ArrayList<>();
        this.type = Type.TEXT;
        this.name = "Default";
        this.text = "Default";

        this.ratio = new SizeF();
        this.size = new SizeF();
        this.textFontSize = 0.0f;
        this.imageSize = new SizeF();

        this.premium = false;

    }

    public LayoutCollection(Map<String, String> collectionKeyMap) {

        this.layouts = new ArrayList<>();
        this.ratio = new SizeF();
        this.size = new SizeF();
        this.imageSize = new SizeF();
        this.type = Type.fromString(collectionKeyMap.get("type"));
        this.name = collectionKeyMap.get("name");
        this.text = collectionKeyMap.get("text");
        this.imageName = collectionKeyMap.get("image");

        // The size entry goes through getFloatSize, so a "default:" section is chosen if present,
        // and the result is then doubled: a parsed 100 by 40 becomes 200 by 80.
        this.size.set(LayoutUtil.getFloatSize(collectionKeyMap.get("size")));
        this.size.set(this.size.width * LayoutUtil.getDefaultScale(), this.size.height * LayoutUtil.getDefaultScale());

        // Font size defaults to 15 before scaling, giving 30; a given "12" gives 24.
        if (collectionKeyMap.containsKey("text_font_size")) {
            this.textFontSize = Float.parseFloat(collectionKeyMap.get("text_font_size")) * LayoutUtil.getDefaultScale();
        } else {
            this.textFontSize = 15.0F * LayoutUtil.getDefaultScale();
        }

        // Unlike size, image_size is parsed with SizeF.fromString directly, so no "default:"
        // section is picked out; when the key is absent it is 20 by 20, which the scaling below
        // makes 40 by 40.
        if (collectionKeyMap.containsKey("image_size")) {
            this.imageSize.set(SizeF.fromString(collectionKeyMap.get("image_size")));
        } else {
            this.imageSize.set(20.0F, 20.0F);
        }

        this.imageSize.set(this.imageSize.width * LayoutUtil.getDefaultScale(), this.imageSize.height * LayoutUtil.getDefaultScale());

        // Only the integer 1 marks the collection premium; other numbers leave it false, and a
        // non-numeric value makes parseInt throw out of the constructor.
        if (collectionKeyMap.containsKey("premium")) {
            this.premium = (Integer.parseInt(collectionKeyMap.get("premium")) == 1);
        }

    }

    public List<Layout> getLayouts() {
        return layouts;
    }

    public Bitmap getThumbnailBitmap() {
        return null;
    }

    public Drawable getThumbnailDrawable() {
        return GlobalResource.getDrawable(imageName);
    }

    /**
     * On an empty list get(0) throws, so NONE is returned only when the first entry is null.
     */
    public Layout.Type getFirstLayoutType() {
        Layout layout = layouts.get(0);
        if (layout != null) {
            return layout.type;
        } else {
            return Layout.Type.NONE;
        }
    }

    public void log() {

        Log.i("Layout", "Collection : " + name);

        for (Layout layout : getLayouts()) {
            layout.log();
        }
    }

    public enum Type {
        NONE,
        TEXT,
        IMAGE;

        /**
         * Matching is exact and case-sensitive, and unknown values map to NONE; a null string, as
         * from a missing "type" key, throws on equals.
         */
        public static Type fromString(String string) {

            if (string.equals("text")) {
                return TEXT;
            } else if (string.equals("image")) {
                return IMAGE;
            } else {
                return Type.NONE;
            }

        }

        public String asString() {

            if (this == TEXT) {
                return "text";
            } else if (this == IMAGE) {
                return "image";
            } else {
                return "none";
            }

        }

    }

}
