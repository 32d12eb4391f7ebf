/*
 * Quick-pick layout showing a "History" category of recently used transition presets. initStyle
 * loads saved preset names into historyGroup through loadHistoryData. With no saved names it seeds
 * the group with the first item of the first group of the shared preset data. It then wraps the
 * group in this layout's own TransitionPresetData, which backs both adapters. updateHistoryData
 * moves a chosen preset near the front of group 0, rebuilds the indexes and item bar through
 * setRefresh and records the name. onItem highlights a selected preset and reports it through the
 * event callback.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.preset.transition.TransitionHistoryData;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetGroup;
import com.privodex.preset.transition.TransitionPresetItem;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;

import java.util.List;

public class TransitionHistoryQuickLayout extends QuickLayout {
  static final String TAG = "TransitionHistoryQuickLayout";
  static final String HISTORY = "History";

  /**
   * Parsed saved history; names are appended through addPresetName when the group is seeded or
   * updated.
   */
  TransitionHistoryData mHistoryData;

  /**
   * Receives history item selections in onItem; null means selections are only highlighted.
   */
  TransitionQuickLayout.EventCallback mEventCallback;
  TransitionPresetGroup historyGroup;
  TransitionPresetData mPresetData;

  public TransitionHistoryQuickLayout(Context context) {
    super(context, null);
  }

  public TransitionHistoryQuickLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TransitionHistoryQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void initStyle(Context context, AttributeSet attrs) {
    super.initStyle(context, attrs);

    loadHistoryData();

    // historyGroup is still null here only when loadHistoryData found no saved names, so the seed
    // item's name is added to the history data as well.
    if (historyGroup == null) {
      historyGroup = new TransitionPresetGroup();
      historyGroup.setName(HISTORY);

      TransitionPresetItem noneItem = TransitionPresetData.data().getItem(0,0);
      historyGroup.addItem(noneItem.getName(), noneItem);

      mHistoryData.addPresetName(noneItem.getName());
    }

    // The layout's preset data holds only the History group, so adapter group index 0 is that
    // group.
    if (mPresetData == null) {
      mPresetData = new TransitionPresetData();

      mPresetData.addGroup(HISTORY, historyGroup);
    }

    mPresetData.refreshGroupIndex();

    // 퀵 카테고리 어댑터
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

    // 퀵 아이템 어댑터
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
      public int totalItemIndexOf(Object item) {
        return mPresetData.totalItemIndexOf(item);
      }

      @Override
      public int groupItemIndexOf(Object item) {
        return mPresetData.groupItemIndexOf(item);
      }

      @Override
      public int getGroupItemIndex(int itemIndex) {
        // Subtracts each group's size and keeps the last non-negative remainder. For example, with
        // groups of 3 and 5 items, index 4 gives 1.
        int itemIndexGap = itemIndex;

        for (TransitionPresetGroup group : mPresetData.getGroups()) {
          itemIndexGap -= group.getItemCount();

          if (itemIndexGap >= 0)
            itemIndex = itemIndexGap;
        }

        return itemIndex;
      }

      @Override
      public int getGroupIndex(int itemIndex) {
        return mPresetData.getGroupIndex(itemIndex);
      }

      @Override
      public Object getItem(int index) {
        return mPresetData.getItem(index);
      }

      @Override
      public Object getItem(int groupIndex, int itemIndex) {

        return mPresetData.getItem(groupIndex, itemIndex);
      }
    });
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // In ConstraintLayout, 0 is the parent id and a 0 size means match constraints, so the item
    // bar fills the whole layout.
    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
    lp.startToStart = 0;
    lp.endToEnd = 0;
    lp.topToTop = 0;
    lp.bottomToBottom = 0;
    mItemBar.setLayoutParams(lp);
    requestLayout();
  }

  /**
   * Group indexes are invalidated and rebuilt before the item bar refreshes, so its offsets and
   * total width reflect the changed group contents.
   */
  public void setRefresh() {
    mPresetData.invalidateGroupIndex();
    mPresetData.refreshGroupIndex();
    refreshEndItemOffsetXList();

    mItemBar.performRefresh();
    mItemBar.refreshLayoutTotalWidth();
  }

  @Override
  public void onCategory(int index, Object category) {
    TransitionPresetGroup group = (TransitionPresetGroup) category;
    // Categories with no items are ignored. For others the scroll target is the number of items in
    // earlier groups; with groups of 3 and 5 items, index 1 scrolls to item 3.
    if (group.getItems().size() > 0) {
      super.onCategory(index, category);

      int itemIndex = 0;

      for (int i = 0; i < index; i++)
        itemIndex += mItemAdapter.getGroupItemCount(i);

      mCategoryBar.setSelectedIndex(index);
      mItemBar.scrollTo(itemIndex, true);
    }
  }

  @Override
  public void onItem(Object category, Object item) {
    super.onItem(category, item);
    // The callback fires only when the selected category is a name layout, the item is a preset,
    // the item bar is a transition scroll view and that view has a layout for the preset.
    if (mCategoryBar.getSelectedLayout() instanceof QuickCategoryNameLayout
    ) {

      QuickCategoryNameLayout categoryLayout = (QuickCategoryNameLayout) mCategoryBar.getSelectedLayout();

      if (item instanceof TransitionPresetItem) {
        TransitionPresetItem presetItem = (TransitionPresetItem) item;
        if (mItemBar instanceof TransitionQuickItemScrollView) {
          TransitionQuickItemScrollView quickItemBar = ((TransitionQuickItemScrollView) mItemBar);
          TransitionQuickItemLayout selectedLayout = quickItemBar.getItemLayout(presetItem.getGroupName(), presetItem.getName());
          if (selectedLayout != null) {
            quickItemBar.changedSelectedItem(presetItem.getGroupName(), presetItem.getName());

            if (mEventCallback != null)
              mEventCallback.onHistoryCategoryItem(category, item, selectedLayout);
          }
        }
      }
    }
  }

  @Override
  public TransitionQuickItemScrollView getItemBar() {

    return (TransitionQuickItemScrollView) super.getItemBar();
  }

  public void setEventCallback(TransitionQuickLayout.EventCallback callback) {

    mEventCallback = callback;
  }

  // history data
  public void loadHistoryData(){
    mHistoryData = TransitionHistoryData.parse();


    // With no saved names, historyGroup keeps its previous value, which is null on the first call.
    // A saved name with no matching preset is skipped.
    if(mHistoryData != null && mHistoryData.getPresetNames().size() > 0) {
      historyGroup = new TransitionPresetGroup();
      historyGroup.setName(HISTORY);

      TransitionPresetData presetData = TransitionPresetData.data();
      for (String name : mHistoryData.getPresetNames()) {
        TransitionPresetItem presetItem = findPresetItemByName(presetData, name);
        if (presetItem != null)
          historyGroup.addItem(name, presetItem);

      }
    }

  }

  /**
   * Linear search across all groups, skipping null items. It returns the first item whose name
   * matches exactly, or null when none does.
   */
  public TransitionPresetItem findPresetItemByName(TransitionPresetData presetData, String name){

    for (TransitionPresetGroup group : presetData.getGroups()) {
      for(TransitionPresetItem item : group.getItems()){
        if(item != null && item.getName().equals(name))
          return item;
      }
    }
    return null;
  }

  public void updateHistoryData(TransitionPresetItem item){
    // Group 0 is the History group, as set up in initStyle.
    TransitionPresetGroup group = mPresetData.getGroup(0);
    List<TransitionPresetItem> items = group.getItems();

    for (TransitionPresetItem existingItem: items){
      if(existingItem.getName().equals(item.getName())){
        items.remove(existingItem);
        // Breaking right after removal is needed because continuing the for-each over the modified
        // list would throw ConcurrentModificationException.
        break;
      }
    }

    // For example, with history [A, B, C] and item C, C is removed to give [A, B] and then
    // inserted at 1, giving [A, C, B].
    TransitionPresetItem transitionHistoryItem = item;
    // Inserting at index 1 keeps index 0 fixed. When the group is empty after the removal, the
    // item goes at index 0.
    group.getItems().add(Math.min(1, items.size()), transitionHistoryItem);

    setRefresh();
    mHistoryData.addPresetName(item.getName());
  }

  public void setSelectedItem(String presetName){
    // The preset is looked up only in this layout's history data. When it is not found, the
    // selection falls back to the "basic" group name.
    TransitionPresetItem transitionHistoryItem = findPresetItemByName(mPresetData, presetName);
    TransitionQuickItemScrollView scrollView = (TransitionQuickItemScrollView) mItemBar;

    if(transitionHistoryItem != null){
      scrollView.changedSelectedItem(transitionHistoryItem.getGroupName(), presetName);
    }else{
      scrollView.changedSelectedItem("basic", presetName);
    }
  }

  /**
   * Returns the item adapter installed in initStyle.
   */
  public QuickItemAdapter<TransitionPresetItem> getItemAdapter() {

    return mItemAdapter;
  }

}
