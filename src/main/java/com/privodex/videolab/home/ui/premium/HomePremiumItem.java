/*
 * Mutable holder for one premium entry: a name, a target name, a drawable resource id and a size.
 * All four are set by the constructor and can be replaced through setters. No values are checked,
 * so nulls are stored and returned as given.
 */
package com.privodex.videolab.home.ui.premium;

import androidx.annotation.DrawableRes;

import com.privodex.geometry.Size;

public class HomePremiumItem {

    private static final String TAG = "HomePremiumItem";

    private String mName;
    private String mTargetName;

    /**
     * Marked as a drawable resource id by the annotations on its setter and getter.
     */
    private int mImageId;

    private Size mSize;

    public HomePremiumItem(String name, String targetName, int imageId, Size size) {
        mName = name;
        mTargetName = targetName;
        mImageId = imageId;
        mSize = size;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTargetName(String targetName) { mTargetName = targetName; }

    public void setImageId(@DrawableRes int imageId) {
        mImageId = imageId;
    }

    public void setSize(Size size) {
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public @DrawableRes int getImageId() {
        return mImageId;
    }

    public String getTargetName() {
        return mTargetName;
    }


    public Size getSize() {
        return mSize;
    }
}
