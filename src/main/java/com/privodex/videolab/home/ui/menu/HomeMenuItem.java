/*
 * Holds the data for one home menu tile, copied from a RefStyle in the constructor: name, tag,
 * resource type, name, id and count, an image size and a round size. Setters can replace these
 * fields later. getImageDrawable loads resources of type "sequence" by name and all others by id.
 * When a sequence has more than one variant, the name is formatted with a letter chosen from
 * HomeActivity's pattern id.
 */
package com.privodex.videolab.home.ui.menu;

import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.ui.ref.RefStyle;
import com.privodex.videolab.home.HomeActivity;

public class HomeMenuItem {

    private static final String TAG = "HomeMenuItem";

    private int mResourceId;
    private int mResourceCount;

    private String mName;
    private String mTagName;
    private String mResourceName;
    private String mResourceType;

    /**
     * mSize comes from the style's resource width and height; mRoundSize comes from its secondary
     * size, whose width HomeMenuButton uses as the corner radius.
     */
    private Size mSize;
    private Size mRoundSize;

    public HomeMenuItem(RefStyle style) {

        mName = style.name;
        mTagName = style.tag;

        mResourceType = style.resource.type;
        mResourceName = style.resource.name;
        mResourceId = style.resource.id;
        mResourceCount = style.resource.count;

        mSize = new Size(style.resource.width, style.resource.height);
        mRoundSize = new Size(style.secondary.width, style.secondary.height);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }

    public void setImageName(String imageName) {
        mResourceName = imageName;
    }

    public void setResourceCount(int resourceCount) {
        mResourceCount = resourceCount;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    public void setSize(Size size) {
        mSize = size;
    }

    public void setRoundSize(Size size) {
        mRoundSize = size;
    }

    public String getName() {

        return mName;
    }

    public String getTagName() {
        return mTagName;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public String getResourceType() {
        return mResourceType;
    }

    /**
     * Picks a letter from the pattern id modulo the resource count. With id 7, a count of 3 gives
     * 7 % 3 = 1 and "b", a count of 2 gives 1 and "a", and a count of 4 gives 3 and "c". Counts 2
     * and 3 map remainders to letters in reverse order compared with other counts. A negative id
     * gives a negative remainder, which lands in the last branch. A count of 0 would make the
     * modulo throw ArithmeticException, but getImageDrawable calls this only when the count is
     * above 1.
     */
    public String getPatternResourceType() {

        int homeMenuPatternId = HomeActivity.getHomeMenuPatternId();
        int radix = homeMenuPatternId % mResourceCount;

        if (mResourceCount == 2) {
            if (radix == 0) {
                return "b";
            }
            else {
                return "a";
            }
        }
        else if (mResourceCount == 3) {
            if (radix == 0) {
                return "c";
            }
            else if (radix == 1) {
                return "b";
            }
            else {
                return "a";
            }
        }
        else {
            if (radix == 0) {
                return "a";
            }
            else if (radix == 1) {
                return "b";
            }
            else {
                return "c";
            }
        }
    }

    public Drawable getImageDrawable() {

        if (mResourceType != null && mResourceType.equals("sequence")) {

            String resourceName;

            if (mResourceCount > 1) {
                // The resource name serves as the format string, so a name such as "menu_%s" with
                // letter "b" loads "menu_b".
                resourceName = String.format(mResourceName, getPatternResourceType());
            }
            else {
                resourceName = mResourceName;
            }

            return GlobalResource.getDrawable(resourceName);
        }

        // Every type other than "sequence", including a null type, is loaded by resource id.
        return GlobalResource.getDrawable(mResourceId);
    }

    public int getResourceId() {
        return mResourceId;
    }

    public Size getSize() {
        return mSize;
    }

    public Size getRoundSize() {
        return mRoundSize;
    }

    public int getResourceCount() {
        return mResourceCount;
    }
}
