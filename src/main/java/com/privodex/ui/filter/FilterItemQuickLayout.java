/*
 * Shows a horizontal quick-select bar of filter presets grouped into themes, with a favorites
 * group that is saved between runs. initStyle gets the shared filter service by reflection and
 * installs category and item adapters. The adapters flatten every theme's filter list into one
 * running total index. onFinishInflate loads the favorite names (seeding defaults on first run),
 * copies the matching filters into the favorites theme, and creates the thread pool that
 * createThumbnailItem feeds. Taps go through changePresetItem, which selects the item, moves the
 * category bar and animates both bars before notifying eventListener. destroy sets a volatile flag
 * that queued thumbnail tasks check, then stops the pool.
 */
package com.privodex.ui.filter;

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
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.aimg.edit.service.FilterBaseService;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.support.store.StoreService;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.util.UIUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FilterItemQuickLayout extends QuickLayout {

    /**
     * Set in initStyle. themes() reads its themes list on every call, so each adapter answer
     * reflects the list as it is now, including favorites inserted later.
     */
    public FilterBaseService filterService;

    public OnEventListener eventListener;
    private FilterItemQuickItemScrollView mFilterItemScrollView;

    private SharedPreferences mPref;
    private ImageView mFavoriteGlowImageView;

    /**
     * Written on the UI thread in destroy and read by pool threads in the tasks from
     * createThumbnailItem; volatile makes the new value visible to tasks that run afterwards.
     */
    protected volatile boolean mDestroyed;      // destroy flag
    /**
     * Created in onFinishInflate and nulled in destroy; createThumbnailItem queues nothing while
     * it is null.
     */
    protected ThreadPoolExecutor mLoaderQueue;

    /**
     * Set to true only from the OK action of the unlock dialog in showDialogFreeInstagram, or by
     * outside callers through the setter.
     */
    private boolean mIsConfirmedInstagramFilter;

    /**
     * Names the class whose static getService initStyle invokes. An override must name a subclass
     * of FilterBaseService, or asSubclass throws ClassCastException. That subclass must itself
     * declare getService, because getDeclaredMethod does not find inherited methods.
     */
    public String className() {
        return "com.privodex.aimg.edit.service.FilterBaseService";
    }

    /**
     * Returns the service's list itself, so favorites inserted by addFavoriteFilterToPresetGroup
     * show up in every adapter count and index.
     */
    public ArrayList<PresetTheme> themes() {
        return filterService.themes;
    }

    public FilterItemQuickLayout(Context context) {
        this(context, null);
    }
    public FilterItemQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FilterItemQuickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        setClipChildren(false);

        mDestroyed = false;

        mPref = GlobalPreferences.getSharedPreferences(getContext());

        try {
            // initialize=false delays the class's static initialisers until the static getService
            // call below. setAccessible allows a non-public getService, and invoke(null) requires
            // it to be static. Every reflective failure is rethrown unchecked, so the view fails
            // to build rather than run with a null filterService.
            Method sGetService = Class.forName(className(), false, Thread.currentThread().getContextClassLoader()).asSubclass(FilterBaseService.class).getDeclaredMethod("getService");
            sGetService.setAccessible(true);
            filterService = (FilterBaseService) sGetService.invoke(null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Categories are the themes in list order, so a category index equals the theme's position
        // in themes().
        setCategoryAdapter(new QuickCategoryAdapter() {

            @Override
            public int getCount() {
                return themes().size();
            }

            @Override
            public int indexOf(Object category) {
                return themes().indexOf(((PresetTheme)category));
            }

            @Override
            public Object getCategory(int index) {
                return themes().get(index);
            }

        });

        // A total index counts filters of all earlier themes plus the position inside the theme.
        // For theme sizes 3, 5 and 2, total index 4 is theme 1, item 1.
        setItemAdapter(new QuickItemAdapter() {

            @Override
            public int getTotalItemCount() {
                // With theme sizes 3, 5 and 2 this returns 10.
                int totalItemCount = 0;
                for (PresetTheme theme : themes()) {
                    totalItemCount += theme.filters.size();
                }
                return totalItemCount;
            }

            @Override
            public int getGroupItemCount(int groupIndex) {
                return themes().get(groupIndex).filters.size();
            }

            @Override
            public int groupItemIndexOf(Object item) {
                // Returns the position inside the first theme, in list order, whose filters
                // contain the item, or -1 if none does.
                int groupItemIndexOf = -1;

                PresetFilter item_ = ((PresetFilter)item);

                for (PresetTheme theme : themes()) {
                    if ((groupItemIndexOf = theme.filters.indexOf(item_)) != -1) {
                        break;
                    }
                }

                return groupItemIndexOf;
            }

            @Override
            public int totalItemIndexOf(Object item) {
                // Adds the sizes of the themes before the containing one to the local index. For
                // sizes 3, 5 and 2 and local index 1 in theme 1, the result is 3 + 1 = 4. An item
                // found in no theme yields the sum of all sizes, here 10.
                int count = 0;

                PresetFilter item_ = ((PresetFilter)item);

                int groupItemIndexOf = -1;
                for (PresetTheme theme : themes()) {
                    if ((groupItemIndexOf = theme.filters.indexOf(item_)) != -1) {
                        count += groupItemIndexOf;
                        break;
                    }
                    count += theme.filters.size();
                }

                return count;
            }

            @Override
            public int getGroupItemIndex(int totalIndex) {
                // Subtracts theme sizes while the remainder stays non-negative. For total 4 with
                // sizes 3, 5, 2: 4 - 3 = 1 is kept, then 1 - 5 = -4 stops the loop, so the result
                // is 1.
                int count = totalIndex;

                for (PresetTheme theme : themes()) {
                    count -= theme.filters.size();
                    if (count >= 0) {
                        totalIndex = count;
                    } else {
                        break;
                    }
                }

                return totalIndex;
            }

            @Override
            public int getGroupIndex(int totalIndex) {
                // Counts the themes whose running size sum is still at or below totalIndex. For
                // total 4: the sum 3 is not above 4, so a becomes 1; the sum 8 is above 4, so the
                // result is 1. Empty themes add nothing, so with sizes 0 and 3, index 0 maps to
                // group 1.
                int a = 0;
                int count = 0;

                for (PresetTheme theme : themes()) {
                    count += theme.filters.size();
                    if (totalIndex < count) {
                        break;
                    }
                    a++;
                }

                return a;
            }

            @Override
            public Object getItem(int totalIndex) {
                // Walks the themes, reducing the index by each size. A negative index or one at or
                // past the total returns null.
                int count = totalIndex;

                for (PresetTheme theme : themes()) {
                    if (count >= 0 && count < theme.filters.size()) {
                        return theme.filters.get(count);
                    }
                    count -= theme.filters.size();
                }

                return null;
            }

            @Override
            public Object getItem(int groupIndex, int itemIndex) {
                return themes().get(groupIndex).filters.get(itemIndex);
            }

        });

    }

    @Override
    protected void onFinishInflate() {
        // mLoaderQueue is created only here, so createThumbnailItem queues nothing before
        // inflation has finished.
        super.onFinishInflate();

        // Favorite Item Init
        initFavoriteItems();

        // Finds the glow view by id among the children and starts it fully transparent;
        // alphaAnimateFavoriteImageView later fades it in and out.
        UIUtil.enumerateChild(this, (v, index) -> {
            if (v instanceof ImageView) {
                // Favorite ImageView
                if (v.getId() == R.id.ui_filter_favorite_glow_view) {
                    mFavoriteGlowImageView = (ImageView)v;
                    mFavoriteGlowImageView.setImageDrawable(GlobalResource.getDrawable("filter_favorite_glow"));
                    mFavoriteGlowImageView.setAlpha(0f);
                }
            }
        });

        mLoaderQueue = getThreadPoolExecutor();
    }

    /**
     * Order matters. The scroll view field is used by both later steps, and the favorite names
     * must be loaded before initFavoritePresetItems reads them. Offsets and total width are
     * recomputed last, after the favorites theme may have grown.
     */
    private void initFavoriteItems() {
        // Favorite ItemBar Init
        mFilterItemScrollView = (FilterItemQuickItemScrollView)mItemBar;

        // Favorite Load
        initFavoriteFilterData();

        // 최초 Favorite Category 에 데이터 갯수가 0개일 경우 SharedPreference 데이터를 넣어준다.
        initFavoritePresetItems();

        refreshEndItemOffsetXList();
        mFilterItemScrollView.refreshLayoutTotalWidth();
    }

    /**
     * Presence is checked in the SharedPreferences from GlobalPreferences, while values are read
     * and written through StoreService under the same key. On first run two default names are
     * seeded and saved.
     */
    private void initFavoriteFilterData() {
        if (mPref.contains(getFavoriteKey())) {
            ArrayList<String> favoriteItemList = arrayListFromSharedPreference(getFavoriteKey());
            mFilterItemScrollView.setFavoriteItemNames(favoriteItemList);
        } else {
            ArrayList<String> favoriteItemList = new ArrayList<>();
            favoriteItemList.add("FOREST");
            favoriteItemList.add("LOVELY");
            mFilterItemScrollView.setFavoriteItemNames(favoriteItemList);
            arrayListToSharedPreference(getFavoriteKey(), favoriteItemList);
        }
    }

    /**
     * Fills the favorites theme only while it is empty, so it is not filled twice. The loop runs
     * backwards because each insert goes to position 0. For [FOREST, LOVELY], LOVELY goes in first
     * and FOREST then goes in front of it, which keeps the stored order.
     */
    private void initFavoritePresetItems() {
        PresetTheme theme = themes().get(favoriteCategoryIndex());
        if (theme.filters.isEmpty()) {
            ArrayList<String> favoriteItemList = mFilterItemScrollView.getFavoriteItemList();
            for (int i = favoriteItemList.size() - 1; i >= 0; i--) {
                String favoriteFilterName = favoriteItemList.get(i);
                addFavoriteFilterToPresetGroup(favoriteFilterName);
            }
        }
    }

    @Override
    public void destroy() {

        // flag on, can not load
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

    /**
     * Event
     */

    @Override
    public void onScrollEvent(View v, int l, int t, int oldl, int oldt, RelayHorizontalScrollView.EventState event) {
        super.onScrollEvent(v, l, t, oldl, oldt, event);

        if (eventListener != null) {
            eventListener.onFilterQuickScroll(this);
        }

    }

    @Override
    public void onCategory(int totalIndex, Object category) {
        super.onCategory(totalIndex, category);

        if (category instanceof PresetTheme) {
            PresetTheme presetTheme = (PresetTheme)category;
            if (eventListener != null) {
                eventListener.onFilterQuickCategoryClicked(this, presetTheme);
            }
        }

    }

    @Override
    public void onItem(Object category, Object item) {
        int categoryItemIndex = mItemAdapter.totalItemIndexOf(item);
        int categoryIndex = mItemAdapter.getGroupIndex(categoryItemIndex);

        if (item instanceof PresetFilter) {
            PresetFilter presetFilter = (PresetFilter)item;

            changePresetItem(presetFilter, categoryItemIndex, true);
        }

    }

    /**
     * PresetFilter 아이템을 선택하고 카테고리와 아이템을 함께 이동시킨다.
     */
    public void changePresetItem(PresetFilter presetItem, int categoryItemIndex, boolean isJellyAnimatorEnable) {
        int totalItemIndex = mItemAdapter.totalItemIndexOf(presetItem);
        int categoryIndex = mItemAdapter.getGroupIndex(categoryItemIndex);

        changeSelectedItemWithIndex(totalItemIndex);

        mSelectedCategoryIndex = categoryIndex;
        mCategoryBar.setSelectedIndex(categoryIndex);

        animateCategoryItemTogether(presetItem, categoryItemIndex, isJellyAnimatorEnable);

        if (eventListener != null) {
            eventListener.onFilterQuickItemClicked(this, presetItem);
        }
    }

    /**
     * Work is posted to the view's message queue, so it runs after the current call returns. The
     * category scroll, the item scroll to center and the optional jump animation then play
     * together once the item layout is found.
     */
    public void animateCategoryItemTogether(PresetFilter presetItem, final int categoryItemIndex, boolean isJellyAnimatorEnable) {
        final int categoryIndex = mItemAdapter.getGroupIndex(categoryItemIndex);
        final ArrayList<Animator> animators = new ArrayList();

        post(new Runnable() {
            @Override
            public void run() {
                mFilterItemScrollView.findItemLayout(presetItem, mFilterItemScrollView.getSelectedCategoryName(), new FilterItemQuickItemScrollView.ItemRunnable() {
                    @Override
                    public void run(final FilterItemQuickItemLayout itemLayout) {
                        Animator captureAnimator = getAnimatorScrollToCenterCategory(categoryIndex, true);
                        Animator scrollItemAnimator = getAnimatorScrollToCenterItem(categoryItemIndex, true);

                        animators.add(captureAnimator);
                        animators.add(scrollItemAnimator);

                        if (isJellyAnimatorEnable) {
                            Animator effectAnimator = mFilterItemScrollView.getJumpAnimatorItemLayout(itemLayout, null);
                            animators.add(effectAnimator);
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
     * totalItemIndex must lie in 0 to total-1. Otherwise getItem returns null and presetItem.name
     * cannot be read.
     */
    public void changeSelectedItemWithIndex(int totalItemIndex) {
        int categoryIndex = mItemAdapter.getGroupIndex(totalItemIndex);

        PresetTheme presetTheme = (PresetTheme)mCategoryAdapter.getCategory(categoryIndex);
        PresetFilter presetItem = (PresetFilter)mItemAdapter.getItem(totalItemIndex);
        mFilterItemScrollView.changedSelectedItem(presetTheme.name, presetItem.name);
    }

    @Override
    public void onCategoryItemLongClick(Object category, Object item) {
        super.onCategoryItemLongClick(category, item);

        if (item instanceof PresetFilter) {
            PresetFilter presetFilter = (PresetFilter)item;

            if (eventListener != null) {
                eventListener.onFilterQuickItemLongClicked(this, presetFilter);
            }
        }

    }

    /**
     * Bitmap
     */

    public void createThumbnailItem() {
        final int categoryCount = mCategoryAdapter.getCount();

        for (int i = 0; i < categoryCount; i++) {
            int itemCount = mItemAdapter.getGroupItemCount(i);
            for (int j = 0; j < itemCount; j++) {
                final int categoryIndex = i;
                final int itemIndex = j;
                // The filter is looked up on the calling thread when the task is queued.
                final PresetFilter presetItem = (PresetFilter)mItemAdapter.getItem(categoryIndex, itemIndex);

                if (mLoaderQueue != null) {
                    mLoaderQueue.execute(new Runnable() {

                        @Override
                        public void run() {
                            // Skips queued tasks once destroy has run.
                            if (mDestroyed || mItemAdapter == null) {
                                return;
                            }

                            // Copied to a local so a concurrent destroy nulling the field cannot
                            // change it between the check and the call.
                            final FilterItemQuickItemScrollView scrollView = mFilterItemScrollView;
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
     * One core thread and at most two. The second thread starts only when the 1000-slot queue is
     * full, so tasks normally run one at a time in the order queued.
     */
    private ThreadPoolExecutor getThreadPoolExecutor() {
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(1000);
        return new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, queue);
    }

    /**
     * Find, Get
     */

    public int getTotalItemIndex() {
        return mItemAdapter.getTotalItemCount();
    }

    public int getItemIndex(PresetFilter presetItem) {
        return mItemAdapter.totalItemIndexOf(presetItem);
    }

    /**
     * Case-insensitive match on the first filter in theme order; theme 0 holds favorite copies, so
     * a favorited name is matched there first. Returns -1 when no filter has the name.
     */
    public int getItemIndex(String name) {
        PresetFilter presetFilter = null;
        boolean isFound = false;
        for (PresetTheme theme : themes()) {
            for (PresetFilter filter : theme.filters) {
                if (filter.name.equalsIgnoreCase(name)) {
                    isFound = true;
                    presetFilter = filter;
                    break;
                }
            }
            if (isFound) break;
        }

        return presetFilter != null ? mItemAdapter.totalItemIndexOf(presetFilter) : -1;
    }

    public PresetFilter getPresetItem(int totalItemIndex) {
        return (PresetFilter)mItemAdapter.getItem(totalItemIndex);
    }

    public int getCategoryColor(String presetName, String itemName) {
        return mFilterItemScrollView.getCategoryColor(presetName, itemName);
    }

    /**
     * Favorite Filter Item Manager
     */

    public int favoriteCategoryIndex() {
        return 0;
    }

    private String getFavoriteKey() {
        return "favoriteItemNames";
    }

    /**
     * Cap enforced by isAddFavoriteFilterItem.
     */
    private final int limitFavoriteFilterCount() {
        return 10;
    }

    /**
     * Checks the scroll view's list of favorite names, ignoring case, rather than the favorites
     * theme's filters.
     */
    public boolean isExistFavoriteCategory(PresetFilter item) {
        String name = item.name;
        boolean isExistFavorite = false;

        ArrayList<String> favoriteList = mFilterItemScrollView.getFavoriteItemList();
        for (String favoriteItemTitle : favoriteList) {
            if (favoriteItemTitle.equalsIgnoreCase(name)) {
                isExistFavorite = true;
                break;
            }
        }

        return isExistFavorite;
    }

    public boolean isEmptyFavoriteCategory() {
        // 데이터가 하나도 없을 경우 true;
        return mFilterItemScrollView.getFavoriteItemList().size() <= 0 ? true : false;
    }

    /**
     * With 9 favorites this returns true; with 10 it returns false.
     */
    private boolean isAddFavoriteFilterItem() {
        boolean isAddFavorite;

        int limitFavoriteFilterCount = limitFavoriteFilterCount();
        int presetFavoriteFilterCount = mFilterItemScrollView.getFavoriteItemList().size();
        isAddFavorite = presetFavoriteFilterCount < limitFavoriteFilterCount;

        return isAddFavorite;
    }

    /**
     * An unchecked "new" badge is marked checked first, and in that case the unlock dialog is not
     * shown in the same call. The selected item's badge is then redrawn.
     */
    public void refreshSelectedItemBadge(PresetFilter presetFilter) {
        if (presetFilter.isUpdateNew() && !presetFilter.isUpdateNewChecked()) {
            presetFilter.setUpdateNewChecked(true);
        }
        else if (presetFilter.isFreeAfterInstagram() && !presetFilter.isObtained()) {
            showDialogFreeInstagram(presetFilter);
        }

        if (mFilterItemScrollView.getSelectedItemLayout() != null) {
            mFilterItemScrollView.getSelectedItemLayout().refreshItemBadge();
        }
    }

    /**
     * Checks run in order. An existing favorite is removed even if it is locked; a locked filter
     * only opens the dialog; otherwise it is added while under the cap, or the listener is asked
     * to alert. Every branch then refreshes the scroll view and recomputes offsets and width,
     * because the favorites theme may have changed size.
     */
    public void addOrRemoveFavoriteFilterItem(PresetFilter presetFilter, boolean isJellyAnimatorEnable) {
        if (isExistFavoriteCategory(presetFilter)) {
            removeFavoriteFilterItem(presetFilter);
        } else if (presetFilter.isFreeAfterInstagram() && !presetFilter.isObtained()) {
            showDialogFreeInstagram(presetFilter);
        } else if (isAddFavoriteFilterItem()) {
            addFavoriteFilterToPreference(presetFilter);
            alphaAnimateFavoriteImageView();
            jumpAnimateFavoriteItemLayout(presetFilter);

            if (eventListener != null) {
                eventListener.addedFavoriteFilterItem(this, isJellyAnimatorEnable);
            }
        } else {
            if (eventListener != null) {
                eventListener.alertNotAddFavoriteFilterItem(this);
            }
        }

        mFilterItemScrollView.performRefresh();

        refreshEndItemOffsetXList();
        mFilterItemScrollView.refreshLayoutTotalWidth();
    }

    /**
     * Searches every theme, the favorites theme first, for a name match ignoring case. A clone of
     * the match is inserted at position 0 of the favorites theme and given that theme's name. If
     * cloning fails, the search continues with the next filter. An unknown name inserts nothing.
     */
    private void addFavoriteFilterToPresetGroup(String favoriteFilterName) {
        PresetTheme presetTheme = themes().get(favoriteCategoryIndex());
        boolean isFound = false;

        for (PresetTheme theme : themes()) {
            for (PresetFilter filter : theme.filters) {
                if (filter.name.equalsIgnoreCase(favoriteFilterName)) {
                    try {
                        PresetFilter newFilter = (PresetFilter)filter.clone();
                        presetTheme.insertPresetFilter(0, newFilter);
                        newFilter.themeName = presetTheme.name;
                        isFound = true;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        continue;
                    }

                    break;
                }
            }

            if (isFound) break;
        }
    }

    /**
     * The name goes to the front of the list, and the whole list is saved before the theme insert,
     * so the saved order matches the theme order, newest first. The scroll then moves right by one
     * item width plus padding, the width the front insert adds.
     */
    private void addFavoriteFilterToPreference(PresetFilter presetFilter) {
        String name = presetFilter.name;

        // Add Favorite Filter Item Names
        mFilterItemScrollView.insertFavoriteItemName(0, name);
        ArrayList<String> favoriteItemList = mFilterItemScrollView.getFavoriteItemList();
        arrayListToSharedPreference(getFavoriteKey(), favoriteItemList);

        // PresetFilter insert to Favorite Category
        addFavoriteFilterToPresetGroup(name);

        mFilterItemScrollView.scrollToOffsetX(mFilterItemScrollView.getScrollX() + mFilterItemScrollView.getLayoutWidth() + mFilterItemScrollView.getPaddingWidth(), 0);
    }

    /**
     * Mirrors the add path: removes the name, saves the list, removes the theme entry, and scrolls
     * left by one item width plus padding.
     */
    private void removeFavoriteFilterItem(PresetFilter presetFilter) {
        String name = presetFilter.name;

        // Remove Favorite Filter Item Names
        mFilterItemScrollView.removeFavoriteItemName(name);
        ArrayList<String> favoriteItemList = mFilterItemScrollView.getFavoriteItemList();
        arrayListToSharedPreference(getFavoriteKey(), favoriteItemList);

        // PresetFilter remove from Favorite Category
        removeFavoriteFilterFromPresetGroup(name);

        mFilterItemScrollView.scrollToOffsetX(mFilterItemScrollView.getScrollX() - (mFilterItemScrollView.getLayoutWidth() + mFilterItemScrollView.getPaddingWidth()), 0);
    }

    /**
     * Removes by name from the favorites theme only; other themes keep their filters.
     */
    private void removeFavoriteFilterFromPresetGroup(String removeFilterName) {
        PresetTheme presetTheme = themes().get(favoriteCategoryIndex());
        presetTheme.removePresetFilter(removeFilterName);
    }

    /**
     * Sync
     */

    public void syncMoveScrollToCenter(int totalItemIndex, boolean isAnimate) {
        scrollToCenterWithItemIndex(totalItemIndex, isAnimate);
    }

    /**
     * For sizes 3, 5 and 2, total index 4 selects category 1.
     */
    public void setCategoryBarIndex(int totalItemIndex) {
        int categoryIndex = mItemAdapter.getGroupIndex(totalItemIndex);
        mSelectedCategoryIndex = categoryIndex;
        mCategoryBar.setSelectedIndex(categoryIndex);
    }

    /**
     * Preference
     */

    private void arrayListToSharedPreference(String key, ArrayList<String> favoriteItemList) {
        // Writes the scroll view's list through StoreService.
        StoreService.service().setValue(key, favoriteItemList);
    }

    private ArrayList<String> arrayListFromSharedPreference(String key) {
        // Unchecked double cast; elements are assumed to be strings.
        return (ArrayList<String>)(ArrayList)StoreService.service().getArrayList(key);
    }

    /**
     * Animators
     */

    private void alphaAnimateFavoriteImageView() {
        // Plays in sequence: 50 ms to transparent, 600 ms up to full opacity, 600 ms back to
        // transparent, 1250 ms in all.
        Animator animator = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 0f);
        animator.setDuration(50);

        Animator animator2 = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 1f);
        animator2.setDuration(600);

        Animator animator3 = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 0f);
        animator3.setDuration(600);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator, animator2, animator3);
        animatorSet.start();
    }

    /**
     * Animators : 즐겨찾기 아이템이 생기고 ItemHeader Layer에서 아이템을 가져왔을 때
     */

    public void jumpAnimateFavoriteItemLayout(PresetFilter presetFilter) {
        // Only a layout outside the favorites category jumps; a null layout is ignored.
        mFilterItemScrollView.findItemLayout(presetFilter, presetFilter.getCategoryName(), new FilterItemQuickItemScrollView.ItemRunnable() {
            @Override
            public void run(FilterItemQuickItemLayout itemLayout) {
                String favoriteCategoryName = mFilterItemScrollView.getFavoriteCategoryName();
                if (itemLayout != null) {
                    if (!itemLayout.getCategoryName().equalsIgnoreCase(favoriteCategoryName)) {
                        Animator effectAnimator = mFilterItemScrollView.getJumpAnimatorItemLayout(itemLayout, null);
                        effectAnimator.start();
                    }
                }
            }
        });
    }

    /**
     * InstaGram Free Filter
     */

    public void showDialogFreeInstagram(final PresetFilter presetFilter) {
        String title = GlobalResource.getString("ig_follow_unlock_title");
        String message = GlobalResource.getString("ig_follow_unlock_message");

        String okButtonTitle = GlobalResource.getString("ok");
        String laterButtonTitle = GlobalResource.getString("later");

        // OK logs the choice, marks the filter obtained, opens the profile, redraws the badge of
        // the matching item outside favorites and sets the confirmed flag. Later only logs.
        FragmentBase.showDialog(getContext(), title, message, okButtonTitle, laterButtonTitle, new Runnable() {
            @Override
            public void run() {
                GlobalLog.performSafety(() -> {
                    GlobalLog.logEvent("AskRating", GlobalLog.getParam("FilterAskRating", "OK"));
                });

                presetFilter.setObtained();
                openInstagramUri();

                mFilterItemScrollView.findItemLayout(presetFilter, presetFilter.getCategoryName(), new FilterItemQuickItemScrollView.ItemRunnable() {
                    @Override
                    public void run(FilterItemQuickItemLayout itemLayout) {
                        String favoriteCategoryName = mFilterItemScrollView.getFavoriteCategoryName();
                        if (itemLayout != null) {
                            if (!itemLayout.getCategoryName().equalsIgnoreCase(favoriteCategoryName)) {
                                itemLayout.refreshItemBadge();
                            }
                        }
                    }
                });

                setConfirmedInstagramFilter(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalLog.performSafety(() -> {
                    GlobalLog.logEvent("AskRating", GlobalLog.getParam("FilterAskRating", "Later"));
                });
            }
        });
    }

    private void openInstagramUri() {
        // The first intent is limited to the app's package; both intents are handed to
        // GlobalControl.startActivityCatchIntentExternal.
        Uri uri = Uri.parse("http://instagram.com/_u/example_account");
        Uri likeUri = Uri.parse("http://instagram.com/example_account");

        Intent instragramIntent = new Intent(Intent.ACTION_VIEW, uri);
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, likeUri);

        instragramIntent.setPackage("com.instagram.android");

        GlobalControl.startActivityCatchIntentExternal(instragramIntent, likeIntent);
    }

    public void setConfirmedInstagramFilter(boolean isConfirmedInstagramFilter) {
        mIsConfirmedInstagramFilter = isConfirmedInstagramFilter;
    }

    public boolean isConfirmedInstagramFilter() {
        return mIsConfirmedInstagramFilter;
    }

    /**
     * OnEventListener
     */

    public interface OnEventListener {

        public void onFilterQuickScroll(FilterItemQuickLayout layout);
        public void onFilterQuickCategoryClicked(FilterItemQuickLayout layout, PresetTheme presetTheme);
        public void onFilterQuickItemClicked(FilterItemQuickLayout layout, PresetFilter presetItem);
        public void onFilterQuickItemLongClicked(FilterItemQuickLayout layout, PresetFilter presetItem);

        public void addedFavoriteFilterItem(FilterItemQuickLayout filterItemQuickLayout, boolean isJellyAnimatorEnable);
        public void alertNotAddFavoriteFilterItem(FilterItemQuickLayout filterItemQuickLayout);

    }
}
