/*
 * Lays out expandable groups in one horizontal row and tracks three views: the open group, the
 * selected group and the selected child. The open group's child layout is widened to show its
 * children. Widths are computed from the sizes set in initSizeValues, so getGroupLayoutWidth and
 * the offset methods stay in step with what showChildren lays out. The constructor calls
 * initSizeValues and then initListLayout, so subclasses override both and fill groupDetailList
 * there.
 */
package com.privodex.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privodex.geometry.Size;
import com.privodex.ui.thumbnail.GroupDetailInfo;

import java.util.ArrayList;

/**
 * A row of group buttons; tapping a group opens it (its children appear beside it) and closes
 * the one open before, tapping it again closes it. Tapping a child selects it. Subclasses set the
 * sizes in initSizeValues and add the groups (groupDetailList).
 */
public class HorizontalExpandableListLayout extends LinearLayout {

    protected Size groupItemSize = Size.zero();
    protected Size childItemSize = Size.zero();
    protected int layoutMarginW;
    protected int groupSpacingLength;
    protected int childSpacingLength;

    protected ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<>();

    protected View openedGroupView;
    protected View selectedGroupView;
    protected View selectedChildView;

    protected OnClickListener groupClickListener = this::groupClick;
    protected OnClickListener childClickListener = this::childClick;

    public HorizontalExpandableListLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        // Called from this constructor, before the subclass's own field initializers have run, so
        // overrides must not rely on those fields.
        initSizeValues();
        initListLayout(context);
    }

    /** Sets the item sizes, margin and spacings. */
    protected void initSizeValues() {
    }

    /** Prepares what the subclass needs, once, after initSizeValues. */
    protected void initListLayout(Context context) {
    }

    /** Opens the group (closing the open one), or closes it when it is the open one. */
    protected void groupClick(View groupView) {
        // Tapping the open group closes it, but it stays the selected group.
        if (openedGroupView == groupView) {
            setOpenedGroupView(null);
        } else {
            setOpenedGroupView(groupView);
        }
        if (selectedGroupView != null) {
            selectedGroupView.setSelected(false);
        }
        selectedGroupView = groupView;
        groupView.setSelected(true);
    }

    /** Selects the child and plays getSelectChildAnimator for it. */
    public void childClick(View childView) {
        setSelectedChildView(childView);
        AnimatorSet animator = getSelectChildAnimator(childView);
        if (animator != null) {
            animator.start();
        }
    }

    /** The animation that shows a child being selected; none here. */
    public AnimatorSet getSelectChildAnimator(View childView) {
        return null;
    }

    public void setOpenedGroupView(View groupView) {
        if (openedGroupView != null) {
            // Closing before opening means at most one group is ever open.
            showChildren(findGroup(openedGroupView), false);
        }
        openedGroupView = groupView;
        if (groupView != null) {
            showChildren(findGroup(groupView), true);
        }
    }

    public void setSelectedChildView(View childView) {
        if (selectedChildView != null) {
            selectedChildView.setSelected(false);
        }
        selectedChildView = childView;
        if (childView != null) {
            childView.setSelected(true);
        }
    }

    public View getSelectedChildView() {
        return selectedChildView;
    }

    private GroupDetailInfo findGroup(View groupView) {
        for (GroupDetailInfo info : groupDetailList) {
            if (info.groupView == groupView) {
                return info;
            }
        }
        return null;
    }

    private void showChildren(GroupDetailInfo info, boolean show) {
        if (info == null) {
            return;
        }
        // The child layout must already be in a parent, or getLayoutParams gives null.
        ViewGroup.LayoutParams params = info.childLayout.getLayoutParams();
        // A closed layout keeps zero width, so the row closes up around it.
        params.width = show ? getChildrenWidth(info) : 0;
        info.childLayout.setLayoutParams(params);
        info.childLayout.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /** Width of an open group's children: each child and the spacing before it. */
    private int getChildrenWidth(GroupDetailInfo info) {
        // Example: 3 children 40 wide with spacing 8 give 3 × 48 = 144.
        return info.childList.size() * (childItemSize.width + childSpacingLength);
    }

    /** Width of the row of groups, with the open group's children, between the two margins. */
    public int getGroupLayoutWidth() {
        // Example: margin 10, four groups 60 wide with spacing 12, and an open group holding those
        // 3 children give 20 + 4 × 72 + 144 = 452.
        int width = layoutMarginW * 2;
        for (GroupDetailInfo info : groupDetailList) {
            width += groupItemSize.width + groupSpacingLength;
            if (info.groupView == openedGroupView) {
                width += getChildrenWidth(info);
            }
        }
        return width;
    }

    /** The x of a group in the row: the margin and everything before it. */
    public int getGroupOffsetXInGroupLayout(int groupIndex) {
        int x = layoutMarginW;
        // Stops at the list's end, so an index past it gives the row's end less the right margin.
        // Example with the numbers above and group 0 open: group 2 sits at 10 + 72 + 144 + 72 =
        // 298.
        for (int i = 0; i < groupIndex && i < groupDetailList.size(); i++) {
            x += groupItemSize.width + groupSpacingLength;
            if (groupDetailList.get(i).groupView == openedGroupView) {
                x += getChildrenWidth(groupDetailList.get(i));
            }
        }
        return x;
    }

    /** Where the scroll view should scroll to show the group; the group's x here. */
    public int getSelectedGroupOffsetXInScrollLayout(int groupIndex, boolean checkDefault) {
        return getGroupOffsetXInGroupLayout(groupIndex);
    }
}
