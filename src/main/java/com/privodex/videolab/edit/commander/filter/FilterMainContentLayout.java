/*
 * Header overlay showing the selected filter's name and category in two text views. After
 * inflation it finds both views by type and id, gives them fonts and a black shadow, and hides
 * them. Callers set the text through setSelectedFilterNames and reveal it with
 * showHideContentLayout(true). The getters read back the displayed text.
 */
package com.privodex.videolab.edit.commander.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.Locale;

public class FilterMainContentLayout extends RefConstraintLayout {

    private SingleLineTextView mFilterTextView;
    private SingleLineTextView mCategoryTextView;

    public FilterMainContentLayout(Context context) {
        super(context);
    }

    public FilterMainContentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterMainContentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A child must match both the text view type and the id. Every method below dereferences
        // the two fields, so the inflated layout must contain both views.
        UIUtil.enumerateChild(this, (view, index) -> {
            if (view instanceof SingleLineTextView && view.getId() == R.id.av_filter_content_filter_name) {
                mFilterTextView = (SingleLineTextView) view;
                mFilterTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
                mFilterTextView.setShadowLayer(4, 0, 0, Color.BLACK);
            } else if (view instanceof SingleLineTextView && view.getId() == R.id.av_filter_content_category_name) {
                mCategoryTextView = (SingleLineTextView) view;
                mCategoryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                mCategoryTextView.setShadowLayer(4, 0, 0, Color.BLACK);
            }
        });

        // The layout starts hidden, so names set before showHideContentLayout(true) stay
        // invisible.
        showHideContentLayout(false);
    }

    public void setSelectedFilterNames(String filterName, String categoryName) {
        setFilterName(filterName);
        setCategoryName(categoryName);
    }

    private void setFilterName(String filterName) {
        mFilterTextView.setText(filterName);
    }

    private void setCategoryName(String categoryName) {
        // 첫글자 대문자로 변경
        String capitalizeName = StringUtil.toCapitalize(categoryName.toLowerCase(Locale.ENGLISH));
        mCategoryTextView.setText(capitalizeName);
    }

    /**
     * GONE also frees the views' layout space, unlike INVISIBLE.
     */
    public void showHideContentLayout(boolean show) {
        if (show) {
            mFilterTextView.setVisibility(VISIBLE);
            mCategoryTextView.setVisibility(VISIBLE);
        } else {
            mFilterTextView.setVisibility(GONE);
            mCategoryTextView.setVisibility(GONE);
        }
    }

    public String getFilterName() {
        // This returns the last text set even while the views are hidden.
        return (String) mFilterTextView.getText();
    }

    public String getCategoryName() {
        return (String) mCategoryTextView.getText();
    }
}
