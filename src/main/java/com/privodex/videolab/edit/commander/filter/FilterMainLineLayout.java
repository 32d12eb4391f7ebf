/*
 * A RefView subclass for the filter screen that adds no drawing or style logic of its own. It only
 * builds FrameLayout parameters that place a full-width strip along the parent's bottom edge.
 */
package com.privodex.videolab.edit.commander.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.ui.ref.RefView;
import com.privodex.videolab.R;

public class FilterMainLineLayout extends RefView {

    public FilterMainLineLayout(Context context) {
        super(context, null);
    }

    public FilterMainLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterMainLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    public FrameLayout.LayoutParams getFrameLayoutViewParams() {

        // The strip height comes from the filter overlay colour-bar dimension resource, and the
        // width always matches the parent.
        int height = GR.dimenInt(R.dimen.av_filter_main_overlay_color_bar_height);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        // This gravity only applies when the view sits inside a FrameLayout, where it anchors the
        // strip to the bottom.
        layoutParams.gravity = Gravity.BOTTOM;

        return layoutParams;
    }

}
