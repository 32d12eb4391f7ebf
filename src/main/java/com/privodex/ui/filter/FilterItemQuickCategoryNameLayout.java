/*
 * Shows a filter category as an upper-case label with an optional icon, and switches its font
 * weight and color with selection. setCategory turns a String, a PresetTheme or any other object
 * into a display name, and swaps two known names for localized strings. It then sets the text, the
 * default color and the icon, and re-measures the view. setSelected compares that stored name to
 * pick weight and color. Only the premium category gets an icon, a bold label even when
 * unselected, and its own selected color.
 */
package com.privodex.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.util.UIUtil;

import java.util.Locale;

public class FilterItemQuickCategoryNameLayout extends QuickCategoryNameLayout {

    private SelectedImageView mIconView;

    public FilterItemQuickCategoryNameLayout(Context context) {
        super(context);
    }

    public FilterItemQuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A SelectedImageView child becomes the icon view that setCategoryIconView fills for the
        // premium category.
        UIUtil.enumerateChild(this, (View view, int index) -> {
            if (view instanceof SelectedImageView) {
                mIconView = (SelectedImageView) view;
            }
        });

        // Starts with the light weight that unselected, non-premium labels use.
        if (mTextView != null) {
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);

        if (isSelected) {
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
            mTextView.setTextColor(getSelectedCategoryColor(mCategoryName));
        } else {
            // Premium stays bold when unselected too, so only its color marks the change.
            if (mCategoryName.equalsIgnoreCase("premium")) {
                mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
            } else {
                mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }

            mTextView.setTextColor(getNormalCategoryColor(mCategoryName));
        }
    }

    @Override
    public void setCategory(Object category) {
        // Reference comparison taken before the superclass call, so passing the same object again
        // skips renaming, recoloring and re-measuring.
        boolean isNeedToUpdate = mCategory != category;

        super.setCategory(category);

        if (isNeedToUpdate) {

            if (mCategory != null) {
                if (mCategory instanceof String) {
                    // Locale.ENGLISH keeps upper-casing independent of device language rules, such
                    // as the Turkish dotted i.
                    mCategoryName = ((String) mCategory).toUpperCase(Locale.ENGLISH);
                } else if (mCategory instanceof PresetTheme) {
                    mCategoryName = ((PresetTheme) mCategory).name.toUpperCase(Locale.ENGLISH);
                } else {
                    mCategoryName = mCategory.toString().toUpperCase(Locale.ENGLISH);
                }
                // The localized string replaces the name, so setSelected later compares against
                // it; "favorites" becomes the favorites resource string, while "PREMIUM" passes
                // through unchanged and still matches there.
                mCategoryName = getLocaledCategoryName(mCategoryName);
                mTextView.setText(mCategoryName);
                mTextView.setTextColor(getNormalCategoryColor(mCategoryName));

                setCategoryIconView(mCategoryName);
            } else {
                mTextView.setText("");
            }

            // Measuring with unspecified specs lets the view take the size its new text needs.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

    }

    /**
     * Only premium changes anything: it gets normal and selected images, full alpha with no
     * pressed dimming, and a left margin of GlobalResource.getPxInt(4) on the text; other
     * categories leave the icon view and margins as they were.
     */
    private void setCategoryIconView(String categoryName) {
        if (categoryName.equalsIgnoreCase("premium")) {
            mIconView.setImageResource(GlobalResource.getId("drawable", "filter_category_premium"),
                    GlobalResource.getId("drawable", "filter_category_premium_on"));

            mIconView.setStateNormalAlpha(1f);
            mIconView.setStatePressedMultiplier(1f);

            MarginLayoutParams params = (MarginLayoutParams) mTextView.getLayoutParams();
            params.setMargins(GlobalResource.getPxInt(4), 0, 0, 0);
            mTextView.setLayoutParams(params);
        }
    }

    private String getLocaledCategoryName(String categoryName) {
        if (categoryName.equalsIgnoreCase("original")) {
            return GlobalResource.getString("general_original2");

        } else if (categoryName.equalsIgnoreCase("favorites")) {
            return GlobalResource.getString("favorites");
        }

        return categoryName;
    }

    private int getNormalCategoryColor(String categoryName) {
        // The float overload takes components from 0 to 1, so this is white at 60 percent opacity
        // for every category; the argument is not used.
        return Color.argb(0.6f, 1, 1, 1);
    }

    private int getSelectedCategoryColor(String categoryName) {
        // Names are compared ignoring case, so upper-cased names from setCategory match; any other
        // name is shown in white when selected.
        if (categoryName.equalsIgnoreCase("premium")) {
            return Color.argb(255, 192, 102, 255);
        } else if (categoryName.equalsIgnoreCase("natural") ||
                categoryName.equalsIgnoreCase("elegance") ||
                categoryName.equalsIgnoreCase("sexy") ||
                categoryName.equalsIgnoreCase("cute")) {
            return Color.argb(255, 241, 138, 255);
        }

        return Color.WHITE;
    }

}
