/*
 * Quick-pick strip that lists recently used animation presets in a single History group. initStyle
 * loads the saved preset names and resolves each one against the full preset catalog. If nothing
 * was loaded, it builds a group holding only the catalog's first item, then serves the data
 * through the category and item adapters. updateHistoryData moves a chosen preset to position 1,
 * records its name and redraws the strip through setRefresh. Category and item taps scroll the
 * item bar or mark the selection, and item taps forward the item and its view to the
 * EventCallback.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.preset.animation.AnimationHistoryData;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.preset.animation.AnimationPresetGroup;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;

import java.util.List;

public class AnimationHistoryQuickLayout extends QuickLayout {

    static final String TAG = "AnimationHistoryQuickLayout";
    static final String HISTORY = "History";
    /**
     * Holds mHistoryGroup as its group 0; the adapters, updateHistoryData and setSelectedItem all
     * read through it.
     */
    AnimationPresetData mPresetData;
    AnimationHistoryData mHistoryData;
    AnimationPresetGroup mHistoryGroup;
    /**
     * Set through setEventCallback and may be null; onItem checks it before each call.
     */
    AnimationQuickLayout.EventCallback mEventCallback;

    public AnimationHistoryQuickLayout(Context context) {
        super(context, null);

    }
    public AnimationHistoryQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public AnimationHistoryQuickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {

        super.initStyle(context, attrs);

        // Runs first so that mHistoryGroup is already non-null whenever saved names exist, which
        // decides whether the default group below is built.
        loadHistoryData();

        if (mHistoryGroup == null) {
            mHistoryGroup = new AnimationPresetGroup();
            mHistoryGroup.setName(HISTORY);
            // NoneItem 을 추가함.
            AnimationPresetItem nonePresetItem = AnimationPresetData.data().getItem(0, 0);
            mHistoryGroup.addItem(nonePresetItem.getName(), nonePresetItem);
            mHistoryData.addPresetName(nonePresetItem.getName());
        }

        if (mPresetData == null) {
            mPresetData = new AnimationPresetData();
            mPresetData.addGroup(HISTORY, mHistoryGroup);
        }

        // Group indices are computed once the group is in place; setRefresh recomputes them, after
        // invalidateGroupIndex, whenever the items change.
        mPresetData.refreshGroupIndex();

        setCategoryAdapter(new QuickCategoryAdapter() {
            @Override
            public int getCount() {
                return mPresetData.getGroups().size();
            }
            @Override
            public int indexOf(Object category) {
                return mPresetData.getGroups().indexOf(category);
            }
            @Override
            public Object getCategory(int index) {
                return mPresetData.getGroups().get(index);
            }
        });

        setItemAdapter(new QuickItemAdapter() {
            @Override
            public int getTotalItemCount() {
                return mPresetData.getTotalItemCount();
            }
            @Override
            public int getGroupItemCount(int groupIndex) {
                return mPresetData.getGroup(groupIndex).getItemCount();
            }
            @Override
            public int getGroupIndex(int totalItemIndex) {
                return mPresetData.getGroupIndex(totalItemIndex);
            }
            @Override
            public int getGroupItemIndex(int totalItemIndex) {
                // Subtracts each group's size in turn until the running index goes negative and
                // returns the last non-negative remainder. For example, with group sizes 3 and 4
                // and totalItemIndex 5: 5-3=2 is kept, then 2-4 is negative, so 2 is returned. An
                // index past every group returns what is left after subtracting all of them.
                int index = totalItemIndex;

                for (AnimationPresetGroup presetGroup : mPresetData.getGroups()) {
                    index -= presetGroup.getItemCount();
                    if (index < 0) {
                        break;
                    } else {
                        totalItemIndex = index;
                    }
                }

                return totalItemIndex;
            }
            @Override
            public int groupItemIndexOf(Object item) {
                return mPresetData.groupItemIndexOf(item);
            }
            @Override
            public int totalItemIndexOf(Object item) {
                return mPresetData.totalItemIndexOf(item);
            }
            @Override
            public Object getItem(int totalItemIndex) {
                return mPresetData.getItem(totalItemIndex);
            }
            @Override
            public Object getItem(int groupIndex, int groupItemIndex) {
                return mPresetData.getItem(groupIndex, groupItemIndex);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // MATCH_CONSTRAINT (0) on both axes, with all four edges tied to the parent, stretches the
        // item bar over the whole layout and replaces the params it had after inflation.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        mItemBar.setLayoutParams(layoutParams);

        requestLayout();
    }

    /**
     * To be called after the History group's items change. It invalidates and recomputes group
     * indices, rebuilds the item end offsets, redraws the item bar and recalculates its total
     * scroll width, in that order.
     */
    public void setRefresh() {
        // 추가시 다시 그려줘야함.
        mPresetData.invalidateGroupIndex();
        mPresetData.refreshGroupIndex();
        // offset를 새롭게 갱신해주고 다 그려줘야함.
        refreshEndItemOffsetXList();
        // item이 추가된 view를 다시 그려줌.
        mItemBar.performRefresh();
        // 가로스크롤의 최대 길이를 갱신해야함.
        mItemBar.refreshLayoutTotalWidth();
    }

    public AnimationPresetGroup getHistoryGroup() {
        return mHistoryGroup;
    }

    @Override
    public void onCategory(int categoryIndex, Object category) {
        // Categories with no items are ignored. Otherwise the scroll target is the sum of the item
        // counts of all earlier groups: earlier groups of 1 and 4 items give 5, so the bar scrolls
        // to item 5.
        if ( (((AnimationPresetGroup) category).getItems().size() > 0)) {
            super.onCategory(categoryIndex, category);

            int count = 0;

            for (int temp = 0; temp < categoryIndex; temp++) {
                count += mItemAdapter.getGroupItemCount(temp);
            }

            // Select index and scroll to.
            mCategoryBar.setSelectedIndex(categoryIndex);
            mItemBar.scrollTo(count, true);
        }
    }

    @Override
    public void onItem(Object category, Object item) {
        super.onItem(category, item);

        // The callback is reached only when the selected category layout is a name layout, the
        // item is a preset item, the bar is an AnimationQuickItemScrollView and that bar has a
        // view for the item's group and name; that view is passed along with the item.
        if (mCategoryBar.getSelectedLayout() instanceof QuickCategoryNameLayout && item instanceof AnimationPresetItem) {
            // Selected category layout.

            if (mItemBar instanceof AnimationQuickItemScrollView) {
                AnimationQuickItemScrollView itemScrollView = (AnimationQuickItemScrollView) mItemBar;
                AnimationQuickItemLayout layout = itemScrollView.getItemLayout(((AnimationPresetItem) item).getGroupName(), ((AnimationPresetItem) item).getName());

                if (layout != null) {
                    itemScrollView.changedSelectedItem(((AnimationPresetItem) item).getGroupName(), ((AnimationPresetItem) item).getName());
                    if (mEventCallback != null) {
                        mEventCallback.onHistoryCategoryItem(category, item, layout);
                    }
                }
            }
        }
    }

    @Override
    public AnimationQuickItemScrollView getItemBar() {
        // Requires the item bar to be an AnimationQuickItemScrollView, since the cast is
        // unchecked.
        return (AnimationQuickItemScrollView) super.getItemBar();
    }

    public void setEventCallback(AnimationQuickLayout.EventCallback callback) {
        mEventCallback = callback;
    }

    /**
     * Replaces mHistoryData with newly parsed data and, only when it has names, rebuilds
     * mHistoryGroup in the saved order. A name with no match in the catalog is passed to addItem
     * with a null item, and findPresetItemByName and updateHistoryData skip null entries.
     */
    public void loadHistoryData() {
        mHistoryData = AnimationHistoryData.parse();
        if (mHistoryData != null) {
            if (mHistoryData.getPresetNames().size() > 0) {
                mHistoryGroup = new AnimationPresetGroup();
                mHistoryGroup.setName(HISTORY);
                AnimationPresetData originalData = AnimationPresetData.data();
                for (String name: mHistoryData.getPresetNames()) {
                    mHistoryGroup.addItem(name, findPresetItemByName(originalData, name));
                }
            }
        }
    }

    /**
     * Scans every group in order and returns the first non-null item whose name equals name, or
     * null when none does; a null name never matches because equals is called on the item's name.
     */
    public AnimationPresetItem findPresetItemByName(AnimationPresetData presetData, String name) {

        for (AnimationPresetGroup presetGroup: presetData.getGroups()) {
            for (AnimationPresetItem presetItem: presetGroup.getItems()) {
                if (presetItem != null) {
                    if (presetItem.getName().equals(name)) {
                        return presetItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Treats group 0 of mPresetData as the History group, and its list must hold at least one
     * entry for the insert at index 1. If the item's name matches the first entry, nothing
     * changes. Otherwise any same-named entry is removed and the item is inserted at index 1:
     * [none, A, B] with B becomes [none, B, A].
     */
    public void updateHistoryData(AnimationPresetItem item) {
        AnimationPresetGroup presetGroup = mPresetData.getGroup(0);
        List<AnimationPresetItem> itemList = presetGroup.getItems();

        // The entry at index 0 (the none item) stays first and is not moved.
        if (!itemList.isEmpty() && itemList.get(0) != null && itemList.get(0).getName().equals(item.getName())) {
            return;
        }

        // Only the first same-named entry is removed, and breaking right after remove stops the
        // for-each from continuing over the list it has just changed.
        for (AnimationPresetItem presetItem: itemList) {
            if (presetItem != null && presetItem.getName().equals(item.getName())) {
                itemList.remove(presetItem);
                break;
            }
        }

        presetGroup.getItems().add(1, item);
        setRefresh();
        // The name is recorded in mHistoryData after the strip has been refreshed.
        mHistoryData.addPresetName(item.getName());
    }

    /**
     * Searches only mPresetData, which holds the History group. If the name is not found, the
     * selection is made under the group name "animation_overall" instead of the item's own group.
     */
    public void setSelectedItem(String name) {
        AnimationPresetItem presetItem = findPresetItemByName(mPresetData, name);
        AnimationQuickItemScrollView scrollView = (AnimationQuickItemScrollView) mItemBar;

        if (presetItem != null) {
            scrollView.changedSelectedItem(presetItem.getGroupName(), name);
        } else {
            // 해당 name의 item이 없는 경우는 리스트에서 none을 눌렀을 경우가 되겠다.
            scrollView.changedSelectedItem("animation_overall", name);
        }
    }

    public QuickItemAdapter<AnimationPresetItem> getItemAdapter() {
        return mItemAdapter;
    }
}
