/*
 * Holds one group's views. addChildView chains each new view to the right of the last one in
 * childList using RelativeLayout rules, so childList order is the left-to-right order on screen.
 */
package com.privodex.ui.thumbnail;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * One group of a HorizontalExpandableListLayout: its button, and the layout beside it that holds
 * the group's child views in a row (shown while the group is open).
 */
public class GroupDetailInfo {

    public final int groupIndex;
    public final View groupView;
    public final RelativeLayout childLayout;
    /**
     * The list passed in is kept as is and grows with each addChildView.
     */
    public final ArrayList<View> childList;

    public GroupDetailInfo(int groupIndex, View groupView, RelativeLayout childLayout, ArrayList<View> childList) {
        this.groupIndex = groupIndex;
        this.groupView = groupView;
        this.childLayout = childLayout;
        this.childList = childList;
    }

    /** Appends the views to the group, each to the right of the one before. */
    public void addChildView(ArrayList<View> views) {
        for (View view : views) {
            // RIGHT_OF needs the previous view's id, so a view without one gets a generated id.
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The first child gets no rule and sits at the layout's left edge.
            if (!childList.isEmpty()) {
                params.addRule(RelativeLayout.RIGHT_OF, childList.get(childList.size() - 1).getId());
            }
            childList.add(view);
            childLayout.addView(view, params);
        }
    }
}
