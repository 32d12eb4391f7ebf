/*
 * Drives a horizontal filter picker made of a category bar and an item strip, with both adapters
 * reading one shared FilterPresetData. After inflation it loads the saved favorite names, copies
 * the matching presets into group 1, and recomputes group indexes, end offsets and strip width.
 * Each favorite toggle then updates the name list, storage, group 1 and the scroll offset
 * together. Taps select an item, move both strips to center and notify OnEventListener. Thumbnails
 * load on a small thread pool that exists between onFinishInflate and destroy, and a volatile flag
 * stops tasks that run after destroy.
 */
package com.privodex.videolab.edit.commander.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetGroup;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.support.store.StoreService;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FilterQuickLayout extends QuickLayout {

    /**
     * Single data source behind both adapters, so favorite edits to its groups show up in the bars
     * once group indexes are refreshed.
     */
    FilterPresetData mPresetData;

    /**
     * Volatile because loader threads read it; destroy sets it first, so queued thumbnail tasks
     * that still run return at once.
     */
    protected volatile boolean mDestroyed;
    protected ThreadPoolExecutor mLoaderQueue;

    /**
     * Set to true only by the unlock dialog's OK button or by the public setter; nothing in this
     * class resets it.
     */
    private boolean mIsConfirmedInstagramFilter;

    private FilterQuickItemScrollView mFilterItemScrollView;

    private ImageView mFavoriteGlowImageView;

    private SharedPreferences mPref;
    public OnEventListener eventListener;

    /**
     * Callbacks fired on the UI thread after the layout has already updated its own selection or
     * favorites; destroy clears the listener.
     */
    public interface OnEventListener {

        void onFilterQuickCategoryClicked(FilterQuickLayout layout, FilterPresetGroup category);
        void onFilterQuickItemClicked(FilterQuickLayout layout, FilterPresetItem item);
        void onFilterQuickItemLongClicked(FilterQuickLayout layout, FilterPresetItem item);
        void onFilterQuickScroll(FilterQuickLayout layout);
        /**
         * isNotAdd is not interpreted here; it is passed through unchanged from
         * addOrRemoveFavoriteFilterItem.
         */
        void addedFavoriteFilterItem(FilterQuickLayout layout, boolean isNotAdd);
        void alertNotAddFavoriteFilterItem(FilterQuickLayout layout);
    }

    public FilterQuickLayout(Context context) {
        super(context, null);
    }

    public FilterQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterQuickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the QuickLayout constructors, before inflation finishes, so only data and adapters
     * are set up here; child views are looked up in onFinishInflate.
     */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        setClipChildren(false);

        mDestroyed = false;
        mPref = GlobalPreferences.getSharedPreferences(getContext());
        mPresetData = FilterPresetData.data();
        // Adapters read mPresetData on every call instead of caching it, so a favorite inserted or
        // removed later is seen without replacing them.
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
            public int groupItemIndexOf(Object item) {
                return mPresetData.groupItemIndexOf(item);
            }
            @Override
            public int totalItemIndexOf(Object item) {
                return mPresetData.totalItemIndexOf(item);
            }
            // Subtracts each group's size in order and keeps the last non-negative remainder.
            // Example with group sizes 3, 4, 5 and total index 5: the remainders are 2, -2 and -7,
            // so it returns 2. For total index 2 no remainder stays non-negative, so the initial
            // value 2 is returned.
            @Override
            public int getGroupItemIndex(int totalItemIndex) {
                int groupItemIndex = totalItemIndex;
                int remainCount = totalItemIndex;
                for (FilterPresetGroup group : mPresetData.getGroups()) {
                    remainCount -= group.getItemCount();
                    if (remainCount >= 0) {
                        groupItemIndex = remainCount;
                    }
                }
                return groupItemIndex;
            }
            @Override
            public int getGroupIndex(int totalItemIndex) {
                return mPresetData.getGroupIndex(totalItemIndex);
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

    /**
     * The scroll view must exist before initFavoriteItems runs, so inflation has to be complete
     * before the favorites are built.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // init favorite items
        initFavoriteItems();

        // find favorite glow image view
        UIUtil.enumerateChild(this, (child, position) -> {
            if (child instanceof ImageView) {
                if (child.getId() == R.id.av_filter_favorite_glow_view) {
                    mFavoriteGlowImageView = (ImageView) child;
                    mFavoriteGlowImageView.setImageDrawable(GlobalResource.getDrawable("filter_favorite_glow"));
                    mFavoriteGlowImageView.setAlpha(0f);
                }
            }
        });

        // loader create
        mLoaderQueue = getThreadPoolExecutor();
    }

    /**
     * The order matters: names first, then preset copies built from those names, then group
     * indexes, and only then offsets and total width, which depend on the final item counts.
     */
    private void initFavoriteItems() {
        mFilterItemScrollView = ((FilterQuickItemScrollView)mItemBar);

        // initialize favorite data
        initFavoriteFilterData();

        // initialize favorite group
        initFavoritePresetItems();

        // initialize buffer list
        mPresetData.refreshGroupIndex();
        refreshEndItemOffsetXList();

        // layout change refresh
        mFilterItemScrollView.refreshLayoutTotalWidth();
    }

    /**
     * INIT FAVORITE using SharePreference
     */

    private void initFavoriteFilterData() {
        // Whether the key exists in shared preferences decides the branch, while the list itself
        // is read and written through StoreService. On first run the two default names are saved
        // right away, so later launches take the first branch.
        if (mPref.contains(getFavoriteKey())) {
            ArrayList<String> favoriteItemNames = arrayListFromSharedPreference(getFavoriteKey());
            mFilterItemScrollView.setFavoriteItemNames(favoriteItemNames);
        }
        else {
            ArrayList<String> defaultItemNames = new ArrayList<String>();
            defaultItemNames.add("FOREST");
            defaultItemNames.add("LOVELY");
            mFilterItemScrollView.setFavoriteItemNames(defaultItemNames);
            arrayListToSharedPreference(getFavoriteKey(), defaultItemNames);
        }
    }

    /**
     * Builds group 1 only when it is empty, so calling this again does not duplicate items. Going
     * backwards while inserting at 0 keeps the saved order: for the names FOREST and LOVELY,
     * LOVELY goes in first and FOREST is then placed ahead of it.
     */
    private void initFavoritePresetItems() {
        if (mPresetData.getGroup(1).getItemCount() == 0) {
            ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();
            for (int index=favoriteItemNames.size()-1; index >= 0; index--) {
                String favoriteItemName = favoriteItemNames.get(index);
                addFavoriteFilterToPresetGroup(favoriteItemName);
            }
        }
    }

    /**
     * LIFE_CYCLE
     */

    @Override
    public void destroy() {

        mDestroyed = true;
        super.destroy();

        if (mLoaderQueue != null) {
            mLoaderQueue.shutdownNow();
            mLoaderQueue = null;
        }

        if (mFilterItemScrollView != null) {
            mFilterItemScrollView.destroy();
            mFilterItemScrollView = null;
        }

        if (eventListener != null) {
            eventListener = null;
        }

        mFavoriteGlowImageView = null;
    }

    @Override
    public void onScrollEvent(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY, RelayHorizontalScrollView.EventState eventState) {
        super.onScrollEvent(view, scrollX, scrollY, oldScrollX, oldScrollY, eventState);
        if (eventListener != null) {
            eventListener.onFilterQuickScroll(this);
        }
    }

    /**
     * Only FilterPresetGroup categories reach the listener; the superclass handles every other
     * category alone.
     */
    @Override
    public void onCategory(int index, Object categoryObject) {
        super.onCategory(index, categoryObject);

        if (categoryObject instanceof FilterPresetGroup) {
            FilterPresetGroup filterPresetGroup = (FilterPresetGroup)categoryObject;
            if (eventListener != null) {
                eventListener.onFilterQuickCategoryClicked(this, filterPresetGroup);
            }
        }
    }

    /**
     * The tapped item's total index is passed on, and changePresetItem derives the group from that
     * index.
     */
    @Override
    public void onItem(Object categoryObject, Object itemObject) {
        int totalIndex = mItemAdapter.totalItemIndexOf(itemObject);
        int categoryIndex = mItemAdapter.getGroupIndex(totalIndex);

        if (itemObject instanceof FilterPresetItem) {
            changePresetItem((FilterPresetItem)itemObject, totalIndex, true);
        }
    }

    /**
     * The item position comes from the item itself, while the group comes from totalIndex, so
     * callers should pass a matching pair. Selection and the category bar are updated before the
     * animation is posted and before the listener is called.
     */
    public void changePresetItem(FilterPresetItem item, int totalIndex, boolean isAnimate) {
        int itemIndex = mItemAdapter.totalItemIndexOf(item);
        int groupIndex = mItemAdapter.getGroupIndex(totalIndex);

        changeSelectedItemWithIndex(itemIndex);
        mSelectedCategoryIndex = groupIndex;
        mCategoryBar.setSelectedIndex(groupIndex);

        animateCategoryItemTogether(item, totalIndex, isAnimate);

        if (eventListener != null) {
            eventListener.onFilterQuickItemClicked(this, item);
        }
    }

    /**
     * Posted so that it runs after pending layout, when the item layouts have positions. The
     * category scroll, the item scroll and, if requested, the jump are collected inside the
     * findItemLayout callback and started as one set.
     */
    public void animateCategoryItemTogether(FilterPresetItem item, int totalItemIndex, boolean isAnimation) {
        final FilterPresetItem presetItem = item;
        final int categoryIndex = mItemAdapter.getGroupIndex(totalItemIndex);
        final int itemIndex = totalItemIndex;

        final ArrayList<Animator> animators = new ArrayList<Animator>();
        //// 선택된 카테고리를 중앙으로 옮김
        post(new Runnable() {
            @Override
            public void run() {
                //// 실제 본 아이템 레이아웃 조사
                mFilterItemScrollView.findItemLayout(presetItem, mFilterItemScrollView.getSelectedCategoryName(), new FilterQuickItemScrollView.ItemRunnable() {
                    @Override
                    public void run(FilterQuickItemLayout itemLayout) {

                        Animator categoryAnimation = getAnimatorScrollToCenterCategory(categoryIndex, true);
                        Animator itemAnimation = getAnimatorScrollToCenterItem(itemIndex, true);

                        animators.add(categoryAnimation);
                        animators.add(itemAnimation);

                        if (isAnimation) {
                            Animator jumpAnimation = mFilterItemScrollView.getJumpAnimatorItemLayout(itemLayout, null);
                            animators.add(jumpAnimation);
                        }

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);
                        animatorSet.start();
                    }
                });
            }
        });
    }

    /**
     * Converts the total index to names, because the scroll view tracks the selection by category
     * name and item name, not by index.
     */
    public void changeSelectedItemWithIndex(int totalItemIndex) {
        final int categoryIndex = mItemAdapter.getGroupIndex(totalItemIndex);
        final int itemIndex = totalItemIndex;

        FilterPresetGroup category = (FilterPresetGroup)mCategoryAdapter.getCategory(categoryIndex);
        FilterPresetItem item = (FilterPresetItem)mItemAdapter.getItem(itemIndex);

        mFilterItemScrollView.changedSelectedItem(category.getName(), item.getName());
    }

    @Override
    public void onCategoryItemLongClick(Object categoryObject, Object itemObject) {
        super.onCategoryItemLongClick(categoryObject, itemObject);

        if (itemObject instanceof FilterPresetItem) {
            FilterPresetItem presetItemObject = (FilterPresetItem)itemObject;

            if (eventListener != null) {
                eventListener.onFilterQuickItemLongClicked(this, presetItemObject);
            }
        }
    }

    /**
     * Queues one task per item. The filter at each (group, item) position is looked up when the
     * task is queued, so a favorite change in between does not change what the task loads.
     */
    public void createThumbnailItem() {
        // Walks every group and item, including the favorite copies in group 1, so a favorite gets
        // its own thumbnail task.
        int categoryCount = mCategoryAdapter.getCount();
        for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
            int itemCount = mItemAdapter.getGroupItemCount(categoryIndex);
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {

                final int targetGroupIndex = categoryIndex;
                final int targetItemIndex = itemIndex;
                final FilterPresetItem presetItem = (FilterPresetItem)mItemAdapter.getItem(targetGroupIndex, targetItemIndex);

                // Nothing is queued before onFinishInflate or after destroy, when the executor is
                // null.
                if (mLoaderQueue != null) {
                    mLoaderQueue.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mDestroyed) {
                                return;
                            }

                            if (mItemAdapter == null) {
                                return;
                            }
                            final FilterQuickItemScrollView scrollView = mFilterItemScrollView;
                            if (scrollView != null) {
                                scrollView.putThumbnailBitmap(presetItem);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The pool grows past one thread only once the 1000-slot queue is full, and the second thread
     * ends after one idle minute. When both threads are busy and the queue is full, execute throws
     * RejectedExecutionException under the default handler.
     */
    private ThreadPoolExecutor getThreadPoolExecutor() {
        int MAX_QUEUE_SIZE = 1000;
        int NUMBER_OF_CORES = 1;
        int KEEP_ALIVE_TIME = 1;

        int MAX_LIMIT_CPU_COUNT = 2;
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(
                MAX_QUEUE_SIZE);

        ThreadPoolExecutor loaderQueue = new ThreadPoolExecutor(NUMBER_OF_CORES,
                MAX_LIMIT_CPU_COUNT, KEEP_ALIVE_TIME, TimeUnit.MINUTES, workQueue);

        return loaderQueue;
    }

    /**
     * GETTER
     */
    public int getTotalItemIndex() {
        return mItemAdapter.getTotalItemCount();
    }

    public int getItemIndex(FilterPresetItem mPresetItem) {
        return mItemAdapter.totalItemIndexOf(mPresetItem);
    }

    /**
     * Scans the groups in order and matches names case-insensitively, so a name found in several
     * groups resolves to the earliest one. Returns -1 when there is no match.
     */
    public int getItemIndex(String filterName) {
        FilterPresetItem findedItem = null;
        int categoryCount = mCategoryAdapter.getCount();
        boolean isFindedKey = false;
        for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
            int groupItemCount = mItemAdapter.getGroupItemCount(categoryIndex);
            for (int itemIndex = 0; itemIndex < groupItemCount; itemIndex++) {
                FilterPresetItem item = mPresetData.getItem(categoryIndex, itemIndex);

                if (item.getName().equalsIgnoreCase(filterName)) {
                    findedItem = item;
                    isFindedKey = true;
                    break;
                }
            }
            if (isFindedKey) {
                break;
            }
        }

        if (findedItem != null)
            return mItemAdapter.totalItemIndexOf(findedItem);

        return -1;
    }

    public FilterPresetItem getPresetItem(int totalItemIndex) {
        return (FilterPresetItem)mItemAdapter.getItem(totalItemIndex);
    }

    public int getCategoryColor(final String categoryName, final String itemName) {
        return mFilterItemScrollView.getCategoryColor(categoryName, itemName);
    }


    /**
     * Favorite Methods
     * 즐겨찾기 관련 메소드
     */

    private final int limitFavoriteFilterCount() {
        return 10;
    }

    /**
     * The same key is used by the initial load and by every save, so all of them share one stored
     * list.
     */
    private String getFavoriteKey() {
        return "favoriteItemNames";
    }

    /**
     * Compares names case-insensitively, matching how favorites are looked up when preset copies
     * are built.
     */
    public boolean isExistFavoriteCategory(FilterPresetItem item) {
        String itemName = item.getName();
        ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();
        for (String name : favoriteItemNames) {
            if (name.equalsIgnoreCase(itemName)) {
                return true;
            }
        }

        return false;
    }

    public boolean isEmptyFavoriteCategory() {
        ArrayList<String> favoriteItems = mFilterItemScrollView.getFavoriteItemList();
        if (favoriteItems.size() > 0) {
            return false;
        }
        return true;
    }

    private boolean isAddFavoriteFilterItem() {
        int limitFavoriteCount = limitFavoriteFilterCount();
        if (mFilterItemScrollView.getFavoriteItemList().size() < limitFavoriteCount) {
            return true;
        }

        return false;
    }

    /**
     * A first selection of an updating item only marks it as checked. The unlock dialog is shown
     * only when that case does not apply and the item is still locked.
     */
    public void refreshSelectedItemBadge(FilterPresetItem item) {
        if (item.isUpdating() && !item.isUpdatingChecked()) {
            item.setUpdatingChecked();
        } else if (item.isFreeAfterInstagram() && !item.isObtained()) {
            showDialogFreeInstagram(item);
        }

        if (mFilterItemScrollView.getSelectedItemLayout() != null) {
            mFilterItemScrollView.getSelectedItemLayout().refreshItemBadge();
        }
    }

    /**
     * Toggles the item: a favorite is removed, a locked item opens the unlock dialog instead, and
     * a new favorite is added only if the limit allows it. In every branch the views, the end
     * offsets and the total width are refreshed afterwards.
     */
    public void addOrRemoveFavoriteFilterItem(FilterPresetItem item, boolean isNotAdd) {
        if (isExistFavoriteCategory(item)) {
            removeFavoriteFilterItem(item);
        }
        else {
            if(item.isFreeAfterInstagram() && !item.isObtained()) {
                showDialogFreeInstagram(item);
            }
            else {
                if (isAddFavoriteFilterItem()) {
                    addFavoriteFilterToPreference(item);

                    alphaAnimateFavoriteImageView();
                    jumpAnimateFavoriteItemLayout(item);

                    if (eventListener != null) {
                        eventListener.addedFavoriteFilterItem(this, isNotAdd);
                    }
                }
                else {
                    if (eventListener != null) {
                        eventListener.alertNotAddFavoriteFilterItem(this);
                    }
                }
            }
        }

        // UI data refresh
        mFilterItemScrollView.performRefresh();

        // init data refresh
        refreshEndItemOffsetXList();
        mFilterItemScrollView.refreshLayoutTotalWidth();
    }

    /**
     * Stores a clone, so the favorite entry is separate from the item in its home group. Its key
     * is the group name followed by the item name, which removeFavoriteFilterFromPresetGroup
     * rebuilds. An item that fails to clone is skipped, and only the first case-insensitive match
     * is inserted.
     */
    private void addFavoriteFilterToPresetGroup(String addedItemName) {
        int categoryCount = mCategoryAdapter.getCount();
        FilterPresetGroup favoriteCategory = mPresetData.getGroup(1);
        boolean isFindedKey = false;
        for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
            int groupItemCount = mItemAdapter.getGroupItemCount(categoryIndex);
            for (int itemIndex = 0; itemIndex < groupItemCount; itemIndex++) {
                // Clone 생성
                FilterPresetItem item = null;
                try {
                    item = (FilterPresetItem)mPresetData.getItem(categoryIndex, itemIndex).clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    continue;
                }

                if (item.getName().equalsIgnoreCase(addedItemName)) {
                    favoriteCategory.insertItem(0, favoriteCategory.getName() + item.getName(), item);
                    isFindedKey = true;
                    break;
                }
            }
            if (isFindedKey) {
                break;
            }
        }

        // Group sizes have changed, so the cached group index has to be rebuilt, or total index
        // lookups would point at the wrong items.
        mPresetData.invalidateGroupIndex();
        mPresetData.refreshGroupIndex();
    }

    /**
     * The name goes to the front of the list, which is then saved as a whole before the preset
     * copy is made, keeping storage, the list and group 1 in the same order.
     */
    private void addFavoriteFilterToPreference(FilterPresetItem item) {
        String addedItemName = item.getName();
        // Update PresetData
        // FilterQuickItemScrollView에서 Data 업데이트 진행
        mFilterItemScrollView.insertFavoriteItemName(0, item.getName());

        ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();

        arrayListToSharedPreference(getFavoriteKey(), favoriteItemNames);
        addFavoriteFilterToPresetGroup(addedItemName);

        // Inserting one item at the front pushes everything right by one item width plus padding,
        // so the scroll moves the same distance to keep the visible items in place.
        int newScrollX = mFilterItemScrollView.getScrollX() + mFilterItemScrollView.getLayoutWidth() + mFilterItemScrollView.getPaddingWidth();
        mFilterItemScrollView.scrollToOffsetX(newScrollX, 0);
    }

    /**
     * Mirrors the add path: the name is removed, the shorter list is saved, the copy is dropped,
     * and the scroll moves left by one item width plus padding.
     */
    private void removeFavoriteFilterItem(FilterPresetItem item) {
        String removedItemName = item.getName();
        // Update PresetData
        mFilterItemScrollView.removeFavoriteItemName(item.getName());
        ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();

        // SharedPreferences
        arrayListToSharedPreference(getFavoriteKey(), favoriteItemNames);

        removeFavoriteFilterFromPresetGroup(removedItemName);

        int newScrollX = mFilterItemScrollView.getScrollX() - (mFilterItemScrollView.getLayoutWidth() + mFilterItemScrollView.getPaddingWidth());
        mFilterItemScrollView.scrollToOffsetX(newScrollX, 0);
    }

    private void removeFavoriteFilterFromPresetGroup(String removedItemName) {
        // Removal asks the scroll view for the favorite group index, while insertion always uses
        // group 1.
        int favoriteCategoryIndex = mFilterItemScrollView.getFavoriteCategoryIndex();
        FilterPresetGroup favoriteCategory = mPresetData.getGroup(favoriteCategoryIndex);
        favoriteCategory.removeItem(favoriteCategory.getName() + removedItemName);

        mPresetData.invalidateGroupIndex();
        mPresetData.refreshGroupIndex();
    }

    /**
     * Scroll Sync
     */
    public void syncMoveScrollToCenter(int totalIndex, boolean isAnimation) {
        scrollToCenterWithItemIndex(totalIndex, isAnimation);
    }

    /**
     * Only moves the category highlight to the group that holds the total index; the item
     * selection is left as it is.
     */
    public void setCategoryBarIndex(int totalIndex) {
        mSelectedCategoryIndex = mItemAdapter.getGroupIndex(totalIndex);
        mCategoryBar.setSelectedIndex(mSelectedCategoryIndex);
    }

    /**
     * Shared Preference Array List Methods
     */

    private void arrayListToSharedPreference(String key, ArrayList<String> values) {
        StoreService.service().setValue(key, values);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> arrayListFromSharedPreference(String key) {
        return (ArrayList<String>) (ArrayList) StoreService.service().getArrayList(key);
    }


    /**
     * Animation Methods
     */

    private void alphaAnimateFavoriteImageView() {

        Animator zeroAnimator = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 0f);
        zeroAnimator.setDuration(50L);

        Animator showAnimator = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 1f);
        showAnimator.setDuration(600L);

        Animator hideAnimator = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 0f);
        hideAnimator.setDuration(600L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(zeroAnimator, showAnimator, hideAnimator);
        animatorSet.start();
    }

    /**
     * Looks the item up in its home category and skips the layout when it belongs to the favorite
     * group, so only the original tile jumps.
     */
    private void jumpAnimateFavoriteItemLayout(FilterPresetItem item) {
        mFilterItemScrollView.findItemLayout(item, item.getCategoryName(), new FilterQuickItemScrollView.ItemRunnable() {
            @Override
            public void run(FilterQuickItemLayout itemLayout) {
                String favoriteCategoryName = mFilterItemScrollView.getFavoriteCategoryName();
                if (itemLayout != null && !itemLayout.getCategoryName().equalsIgnoreCase(favoriteCategoryName)) {
                    mFilterItemScrollView.getJumpAnimatorItemLayout(itemLayout, null).start();
                }
            }
        });
    }

    /**
     * Free after Instagram
     */
    public void showDialogFreeInstagram(FilterPresetItem item) {
        String title = GlobalResource.getString("ig_follow_unlock_title");
        String follow_message = GlobalResource.getString("ig_follow_unlock_message");
        FragmentBase.showDialog(getContext(),
                title, follow_message,
                GlobalResource.getString("ok"), GlobalResource.getString("later"),
                new Runnable() {
            @Override
            public void run() {

                // Logging runs inside GlobalLog.performSafety, separate from the unlock steps that
                // follow it.
                GlobalLog.performSafety(() -> GlobalLog.logEvent("AskRating", GlobalLog.getParam("FilterAskRating", "OK")));

                item.setObtained();

                openInstagramUri();

                mFilterItemScrollView.findItemLayout(item, item.getCategoryName(), new FilterQuickItemScrollView.ItemRunnable() {
                    @Override
                    public void run(FilterQuickItemLayout itemLayout) {
                        String favoriteCategoryName = mFilterItemScrollView.getFavoriteCategoryName();
                        if (itemLayout != null && !itemLayout.getCategoryName().equalsIgnoreCase(favoriteCategoryName)) {
                            itemLayout.refreshItemBadge();
                        }
                    }
                });

                setConfirmedInstagramFilter(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalLog.performSafety(() -> GlobalLog.logEvent("AskRating", GlobalLog.getParam("FilterAskRating", "Later")));
            }
        });
    }

    /**
     * The device language picks the page: the language code ko chooses one profile and every other
     * language the other. The ACTION_VIEW intent is started from this view's context.
     */
    private void openInstagramUri() {

        Uri uri = null;

        String locale_lang = Locale.getDefault().getLanguage();
        if(locale_lang.equalsIgnoreCase("ko")) {
            //korean
            uri = Uri.parse("https://www.instagram.com/example_app_kr/");
        }
        else {
            //international
            uri = Uri.parse("https://www.instagram.com/example_app/");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    public void setConfirmedInstagramFilter(boolean isConfirmedInstagramFilter) {
        mIsConfirmedInstagramFilter = isConfirmedInstagramFilter;
    }

    public boolean isConfirmedInstagramFilter() {
        return mIsConfirmedInstagramFilter;
    }
}
