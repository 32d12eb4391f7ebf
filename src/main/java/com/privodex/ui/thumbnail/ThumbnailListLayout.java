/*
 * Builds a horizontal strip of thumbnail group buttons on HorizontalExpandableListLayout, with a
 * row of item buttons attached to the right of each group. Callers add a group with addGroupButton
 * and then its items with addItemButtons, using the group's position in groupDetailList. Taps go
 * through groupClick and childClick to an OnListListener, which can set up a group the first time
 * it is tapped. The sizes set in initSizeValues are kept in base-class fields and drive measuring,
 * the centering math and the selection animations. release clears item bitmaps, and
 * resetSelectedItem clears the base's opened group, selected group and selected child.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.pelratec.GlobalInteraction;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeButton;

import java.util.ArrayList;

public class ThumbnailListLayout extends HorizontalExpandableListLayout {

    private final static String TAG = "FilterThemeListLayout";

    /**
     * Callbacks raised from the click handlers: onInitializeGroup when a group's initialized flag
     * is false, onGroupClick when it is true, and onItemClick with the item selected before the
     * tap plus the tapped item.
     */
    public interface OnListListener {
        void onInitializeGroup(final ThumbnailGroupButton groupButton);
        void onGroupClick(final ThumbnailGroupButton groupButton);
        void onItemClick(final ThumbnailItemButton selectedButton, final ThumbnailItemButton itemButton);
    }

    private OnListListener listListener;

    /**
     * Pixel height of the group row, converted from 70 by GlobalResource; addGroupButton uses it
     * to center each group button vertically.
     */
    public static int getGroupListLayoutHeight() {
        return GlobalResource.getPxInt(70);
    }

    public ThumbnailListLayout(Context context) {
        super(context);
    }

    /**
     * Fills the base-class size fields from the button classes and the spacing getters.
     * addGroupButton reads groupItemSize.height, so this has to have run before the first group is
     * added.
     */
    @Override
    protected void initSizeValues() {
        groupItemSize = ThumbnailGroupButton.getGroupButtonSize();
        childItemSize = ThumbnailItemButton.getItemButtonSize();
        layoutMarginW = getLayoutMarginWidth();;
        groupSpacingLength = getGroupSpacingLength();
        childSpacingLength = getItemSpacingLength();
    }

    // 터치 체크용 변수 및 상수
    private Handler groupTouchHandler;
    private Runnable groupSelectedRunnable;
    private final long TAP_CONFIRM_DURATION = 250;
    private final float TOUCH_TOLORANCE = 30;
    private float touchDownX;
    private boolean touchMoved = false;

    @Override
    protected void initListLayout(Context context) {
        groupTouchHandler = new Handler();
    }

    /**
     * Puts the group view in a centered RelativeLayout cell, next to a hidden zero-width child
     * container pinned to its right. It then records a GroupDetailInfo and appends the cell. The
     * first call produces index 0, so that group's items are added with addItemButtons(0, ...).
     */
    public void addGroupButton(View groupView) {

        // Set on Click Listener
        groupView.setOnClickListener(groupClickListener);

        // Group Layout
        LinearLayout.LayoutParams defaultItemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With clipChildren off, the child row and the selection animations can draw outside the
        // cell's bounds.
        RelativeLayout itemLayout = new RelativeLayout(getContext());
        itemLayout.setClipChildren(false);
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setLayoutParams(defaultItemLayoutParams);

        // Child Layout
        RelativeLayout.LayoutParams defaultChildLayoutParams = new RelativeLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        defaultChildLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Top margin that centers the group vertically
        int groupMarginTop = ((getGroupListLayoutHeight() - groupItemSize.height) / 2);
        defaultChildLayoutParams.setMargins(0, groupMarginTop, 0, 0);

        // Create Layout
        RelativeLayout childLayout = new RelativeLayout(getContext());
        childLayout.setLayoutParams(defaultChildLayoutParams);
        childLayout.setClipChildren(false);
        childLayout.setVisibility(View.INVISIBLE);

        // Add View
        int groupIndex = groupDetailList.size();
        GroupDetailInfo groupDetailInfo = new GroupDetailInfo(groupIndex, groupView, childLayout, new ArrayList<View>());
        groupDetailList.add(groupDetailInfo);

        // Add View
        groupView.setId(GlobalControl.generateViewId());
        itemLayout.addView(childLayout);
        itemLayout.addView(groupView);

        // Add Layout
        defaultChildLayoutParams.addRule(RelativeLayout.RIGHT_OF, groupView.getId());
        // The params are set again so the RIGHT_OF rule added after the first setLayoutParams
        // takes effect.
        childLayout.setLayoutParams(defaultChildLayoutParams);
        addView(itemLayout);
    }

    /**
     * groupIndex must be a position already created by addGroupButton; any other value makes
     * groupDetailList.get throw IndexOutOfBoundsException.
     */
    public void addItemButtons(int groupIndex, ArrayList<View> childViewList) {

        // Get Child List
        GroupDetailInfo groupDetailInfo = groupDetailList.get(groupIndex);

        // Add View
        for (View childView: childViewList) {
            childView.setOnClickListener(childClickListener);
        }

        // Add Child View
        groupDetailInfo.addChildView(childViewList);

    }

    /**
     * Also called from finalize, so bitmaps get cleared even when no caller invokes it.
     */
    public void release() {

        removeBitmapInfo();
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Measures against the given width plus one group spacing, then makes the left and right
     * padding equal to layoutMarginW. Example: a width of 1080 with a spacing of 21 is measured as
     * 1101. The comparison skips setPadding when the padding is already correct, because
     * setPadding requests another layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fixedWidth = MeasureSpec.getSize(widthMeasureSpec) + groupSpacingLength;
        int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, measureModeWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getPaddingLeft() != layoutMarginW || getPaddingRight() != layoutMarginW) {
            this.setPadding(layoutMarginW, 0, layoutMarginW, 0);
        }

    }

    public Size getGroupButtonSize() {
        return groupItemSize;
    }

    public Size getItemButtonSize() {
        return childItemSize;
    }

    public int getLayoutMarginWidth() {
        return GlobalResource.getPxInt(6);
    }

    public int getGroupSpacingLength() {
        return GlobalResource.getPxInt(7);
    }

    public int getItemSpacingLength() {
        return GlobalResource.getPxInt(7);
    }

    /**
     * Reads the two named dimensions and rounds each to whole pixels.
     */
    public Size getFilterItemSize() {

        int width = Math.round(GlobalResource.getDimension("capture_filter_image_width"));
        int height = Math.round(GlobalResource.getDimension("capture_filter_image_height"));

        return new Size(width, height);
    }

    /**
     * Adds half a group width and one spacing to the group's left offset to get its center.
     * Example: offset 300, width 100, spacing 21 gives 371.
     */
    public int getSelectedGroupOffsetCenterXInScrollLayout(int groupIndex, boolean checkDefault) {
        return getSelectedGroupOffsetXInScrollLayout(groupIndex, checkDefault) + (groupItemSize.width / 2) + groupSpacingLength;
    }

    /**
     * With checkDefault the raw offset is shifted by getDistanceOffsetCenterXCurrentToDefault;
     * otherwise it is returned unchanged.
     */
    @Override
    public int getSelectedGroupOffsetXInScrollLayout(int groupIndex, boolean checkDefault) {

        int currentOffsetX = getGroupOffsetXInGroupLayout(groupIndex);

        if (checkDefault) {
            return currentOffsetX + getDistanceOffsetCenterXCurrentToDefault(currentOffsetX);
        } else {
            return currentOffsetX;
        }
    }

    /**
     * Returns 0 unless the offset lies beyond viewWidth minus half the screen width; otherwise
     * returns the negative distance back to that limit. Example: viewWidth 3000 and screen 1080
     * give a limit of 2460, so an offset of 2600 returns -140.
     */
    protected int getDistanceOffsetCenterXCurrentToDefault(int currentOffsetX) {

        int viewWidth = getGroupLayoutWidth();
        int screenWidth = GlobalFeature.getContentSize().width;

        int result = 0;
        int half = 2;

        // 오른쪽 끝에 도달하면 오른쪽 끝에 그룹이 중앙에 있도록 거리 계산
        if (currentOffsetX > viewWidth - (screenWidth / half)) {
            result = viewWidth - (screenWidth / half) - currentOffsetX;
        }

        return result;
    }

    /**
     * The animation comes from the button's own getAnimateWithCompletion. All input is ignored
     * through GlobalInteraction from the animation's start until its end.
     */
    @Override
    public AnimatorSet getSelectChildAnimator(View childView) {

        LinearLayout.LayoutParams selectedChildLayoutParams = new LinearLayout.LayoutParams(
                childItemSize.width + (childSpacingLength / 2), childItemSize.height);
        selectedChildLayoutParams.setMargins(childSpacingLength / 2, 0, 0, 0);

        AnimatorSet animSet = null;

        // Only ThumbnailItemButton and ThumbnailGroupButton provide an animator; the result is
        // cast to AnimatorSet.
        if (childView instanceof ThumbnailItemButton) {
            animSet = (AnimatorSet) ((ThumbnailItemButton) childView).getAnimateWithCompletion(childView, null);
        } else if (childView instanceof ThumbnailGroupButton) {
            animSet = (AnimatorSet) ((ThumbnailGroupButton) childView).getAnimateWithCompletion(childView, null);
        }

        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                GlobalInteraction.beginIgnoringAllEvents();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        return animSet;
    }

    public void setOnListListener(OnListListener listListener) {
        this.listListener = listListener;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    public void setCurrentButton(final GLIOCaptureThemeButton groupButton, final GLIOCaptureFilter filter,
                                 boolean selectedAnimate, boolean expandingAnimate, Runnable completion) {
        // Delegates with firstLoad set to false.
        setCurrentButton(groupButton, filter, selectedAnimate, expandingAnimate, false, completion);
    }

    public void setCurrentButton(final GLIOCaptureThemeButton groupButton, final GLIOCaptureFilter filter,
                                 boolean selectedAnimate, boolean expandingAnimate, boolean firstLoad, Runnable completion) {

        // Only the opened group is touched: its selected state is cleared and set again so the
        // selected appearance is re-applied.
        if (openedGroupView != null) {
            openedGroupView.setSelected(false);
            openedGroupView.setSelected(true);
        }
    }

    @Override
    protected void groupClick(final View groupView) {

        ThumbnailGroupButton groupButton = (ThumbnailGroupButton) groupView;

        // An uninitialized group first lets the listener set it up, then re-enters this method once
        // the listener has marked it initialized.
        // Only a group with initialized true reaches onGroupClick and the base click handling.
        if (!groupButton.initialized) {

            if (listListener != null) {
                listListener.onInitializeGroup(groupButton);
            }

            // If the listener left initialized false, the tap ends here. The re-entry happens at
            // most once, because the second pass takes the else branch.
            if (groupButton.initialized) {
                groupClick(groupButton);
            }

        } else {

            if (listListener != null) {
                listListener.onGroupClick(groupButton);
            }

            // The listener hears about the click before the base class handles it.
            super.groupClick(groupButton);
        }
    }

    /**
     * Only reports to the listener and does not call the base childClick, so the listener decides
     * which item becomes selected.
     */
    @Override
    public void childClick(final View childView) {

        // The current selection is read first, so the listener receives both the previous item and
        // the tapped item.
        ThumbnailItemButton selectedButton = (ThumbnailItemButton) getSelectedChildView();
        ThumbnailItemButton itemButton = (ThumbnailItemButton) childView;

        if (listListener != null) {
            listListener.onItemClick(selectedButton, itemButton);
        }
    }

    /**
     * Clears the thumbnail bitmap of every item in every group while input is ignored. Each child
     * view must be a ThumbnailItemButton, or the cast throws ClassCastException.
     */
    public void removeBitmapInfo() {

        GlobalInteraction.beginIgnoringAllEvents();

        for (int i = 0; i < groupDetailList.size(); i++) {

            GroupDetailInfo groupDetailInfo = groupDetailList.get(i);

            ArrayList<View> subViewList = groupDetailInfo.childList;
            for (int j = 0; j < subViewList.size(); j++) {
                ((ThumbnailItemButton) subViewList.get(j)).thumbnailView.setImageBitmap(null);
            }
        }

        GlobalInteraction.endIgnoringAllEvents();

    }

    /**
     * Deselects and then nulls the opened group, the selected group and the selected child,
     * calling setSelected only on views that are present.
     */
    public void resetSelectedItem() {
        if (openedGroupView != null) {
            openedGroupView.setSelected(false);
        }
        openedGroupView = null;
        if (selectedGroupView != null) {
            selectedGroupView.setSelected(false);
        }
        selectedGroupView = null;
        if (selectedChildView != null) {
            selectedChildView.setSelected(false);
        }
        selectedChildView = null;
    }

}
