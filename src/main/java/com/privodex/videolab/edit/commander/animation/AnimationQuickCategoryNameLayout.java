/*
 * Shows an animation category's name as a quick list header. When a different category object is
 * set, it lowercases the category's string form, capitalizes it, swaps one known key for a
 * resource string and remeasures itself.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.util.StringUtil;

import java.util.Locale;

public class AnimationQuickCategoryNameLayout extends QuickCategoryNameLayout {

    public AnimationQuickCategoryNameLayout(Context context) {
        super(context);
    }
    public AnimationQuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AnimationQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setCategory(Object category) {

        boolean isChanging = false;
        // The check compares references and is taken before the superclass call. An equal but
        // distinct object therefore still counts as a change and rewrites the text.
        if (mCategory != category)
            isChanging = true;

        super.setCategory(category);

        if (isChanging) {
            if (mCategory != null) {

                // Both branches lowercase with the English locale, so the result does not depend
                // on the device language.
                if (mCategory instanceof String)
                    mCategoryName = ((String) mCategory).toLowerCase(Locale.ENGLISH);
                else
                    mCategoryName = mCategory.toString().toLowerCase(Locale.ENGLISH);

                String localedCategoryName = getLocaledCategoryName(StringUtil.toCapitalize(mCategoryName));
                mTextView.setText(localedCategoryName);
            }
            else {
                // A null category clears the text, and the view is still remeasured below.
                mTextView.setText("");
            }

            // Measuring with UNSPECIFIED specs lets the label take the natural size of its new
            // text.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    private String getLocaledCategoryName(String categoryName) {

        // The match ignores case, so the capitalized name passed in by setCategory still hits this
        // key. Any other name is returned unchanged.
        if (categoryName.equalsIgnoreCase("animation_overall"))
            return GlobalResource.getString("animation_overall");
        else
            return categoryName;
    }
}
