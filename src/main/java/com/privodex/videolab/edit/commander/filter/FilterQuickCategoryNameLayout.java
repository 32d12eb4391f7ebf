/*
 * Shows one filter category label with an optional icon in a quick-category strip. After inflation
 * it finds its SelectedImageView child and gives the inherited text view a light typeface.
 * setCategory turns the category object into a display name: it lowercases it, capitalizes the
 * first letter and maps some names to localized strings. It then sets the text, the normal color
 * and the premium icon, and remeasures. setSelected switches between a bold weight with a
 * per-category color and the light normal style. It relies on the mCategoryName that setCategory
 * last computed.
 */
package com.privodex.videolab.edit.commander.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.util.UIUtil;

import java.util.Locale;

public class FilterQuickCategoryNameLayout extends QuickCategoryNameLayout {

    private SelectedImageView mIconView;



    public FilterQuickCategoryNameLayout(Context context) { super(context); }

    public FilterQuickCategoryNameLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public FilterQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }



    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // When more than one child is a SelectedImageView, the last one visited is kept.
        UIUtil.enumerateChild(this, (view, index) -> {
            if ( view instanceof SelectedImageView ) {
                mIconView = (SelectedImageView)view;

            }
        });

        if ( mTextView != null ) {
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        }
    }

    // ----------------------------------------------------------------------------------------
    // public override.
    // ----------------------------------------------------------------------------------------



    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The color lookups use mCategoryName, so their result depends on the name the most recent
        // setCategory produced.
        if ( selected ) {
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
            mTextView.setTextColor(getSelectedCategoryColor(mCategoryName));
        } else {
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            mTextView.setTextColor(getNormalCategoryColor(mCategoryName));
        }
    }

    // ----------------------------------------------------------------------------------------
     // public changer.
     // ----------------------------------------------------------------------------------------



    @Override
    public void setCategory(Object category) {
        // This is a reference comparison. Passing the same object again skips all text and measure
        // work, while an equal but distinct String redoes it.
        boolean needMeasure = (mCategory != category);

        super.setCategory(category);

        if ( needMeasure ) {

            if ( mCategory != null ) {
                if ( mCategory instanceof String ) {
                    // Locale.ENGLISH keeps the lowercasing independent of the device locale, so
                    // names like "PREMIUM" always become "premium".
                    mCategoryName = ((String)mCategory).toLowerCase(Locale.ENGLISH);
                } else {
                    mCategoryName = mCategory.toString().toLowerCase(Locale.ENGLISH);
                }

                // capitalize only the first letter
                mCategoryName = mCategoryName.toUpperCase().charAt(0) + mCategoryName.substring(1);

                // The localized result replaces mCategoryName, so the later color and icon checks
                // compare against this display text.
                mCategoryName = getLocaledCategoryName(mCategoryName);

                mTextView.setText(mCategoryName);

                mTextView.setTextColor(getNormalCategoryColor(mCategoryName));

                // Only the premium name changes the icon and the text margin. Other names leave
                // both as they were.
                setCategoryIconView(mCategoryName);

            } else {
                mTextView.setText("");

            }

            // UNSPECIFIED specs let the view size itself to the new text and icon before the
            // parent lays it out.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    // ----------------------------------------------------------------------------------------
     // c/getter.
     // ----------------------------------------------------------------------------------------

    private void setCategoryIconView(String categoryName) {

        if ( categoryName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_premium")) ) {
            mIconView.setImageResource(GlobalResource.getId("drawable", "filter_category_premium"), GlobalResource.getId("drawable", "filter_category_premium_on"));

            mIconView.setStateNormalAlpha(1f);
            mIconView.setStatePressedMultiplier(1f);

            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)mTextView.getLayoutParams());
            // Only the left margin is set, which places the text slightly apart from the premium
            // icon. The other three margins are reset to zero.
            params.setMargins(GlobalResource.getPxInt(4f), 0, 0, 0);
            mTextView.setLayoutParams(params);
        }
    }


    private String getLocaledCategoryName(String categoryName) {
        // The comparisons ignore case, so the capitalized name still matches the resource strings.
        // Names that do not match any of them are returned unchanged.
        if ( categoryName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_original")) ) {
            return GlobalResource.getString("general_original2");
        } else if  ( categoryName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_favorites")) ) {
            return GlobalResource.getString("favorites");
        } else {
            return categoryName;
        }
    }

    private int getNormalCategoryColor(String categoryName) {
        // Every category gets the same normal color, whatever the name.
        return GlobalResource.getColor("av_filter_category_normal_text");
    }



    private int getSelectedCategoryColor(String categoryName) {
        if ( categoryName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_premium")) ) {
            return GlobalResource.getColor("av_filter_category_premium_text");
        } else if ( categoryName.equalsIgnoreCase("natural") ||
                categoryName.equalsIgnoreCase("pretty") ||
                categoryName.equalsIgnoreCase("sexy") ||
                categoryName.equalsIgnoreCase("cute") ) {
            return GlobalResource.getColor("av_filter_category_beauty_text");
        } else {
            return GlobalResource.getColor("av_filter_category_normal_text");
        }
    }

} // end class FilterQuickCategoryNameLayout
