/*
 * Shows filter presets as a horizontal scroll of item layouts grouped into categories, with a
 * favorites group at adapter index 0 and a premium group with its own artwork. When an item layout
 * is refreshed, the filter is looked up by the numeric key, and the layout gets a thumbnail from a
 * name-keyed cache, or the default bitmap followed by a queued load. The layout's selected state
 * and favorite icon are then updated from the stored selection and the favorite name list. Cache
 * writes happen only inside runnables posted to the main thread, which check whether destroy has
 * already nulled the map. setFavoriteItemNames must run before any refresh or favorite edit,
 * because those read the list without a null check.
 */
package com.privodex.ui.filter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.quick.QuickItemScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class FilterItemQuickItemScrollView extends QuickItemScrollView<PresetTheme, PresetFilter> {

    // Destroy
    protected boolean mDestroyed;

    // Favorite item ordered list
    private ArrayList<String> mFavoriteFilterNames;
    /**
     * Name of the last favorite inserted or removed; refreshFavoriteIconView consumes it once to
     * animate that item's icon, then clears it.
     */
    private String mRecentChangedFavoriteItemName;

    // Selected item info
    private String mSelectedCategoryName;
    /**
     * Both selection names are stored uppercase by their setters and compared ignoring case, so
     * the stored case never matters.
     */
    private String mSelectedItemName;
    private FilterItemQuickItemLayout mSelectedItemLayout;

    // Thumbnail
    protected Bitmap mThumbnailBitmap;
    /**
     * Keyed by filter name only, so a filter shown both under FAVORITES and under its own theme
     * shares one bitmap. Null after destroy; pending main-thread runnables check for that and
     * recycle their bitmap instead of caching it.
     */
    protected HashMap<String, Bitmap> mThumbnailMap;
    protected ThreadPoolExecutor mThumbnailQueue;
    /**
     * Completion for a queued thumbnail; it receives the cached bitmap, or null if the view was
     * destroyed before the result arrived.
     */
    interface ThumbnailRunnable {
        void run(String name, Bitmap bitmap);
    }


    // Constructor
    public FilterItemQuickItemScrollView(Context context) {
        super(context);
    }

    public FilterItemQuickItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickItemScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        setClipChildren(false);

        mThumbnailMap = new HashMap<>();
        mThumbnailQueue = AppThread.getSingleThreadPool(30, 100);

        mDestroyed = false;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onRelayLayoutFront(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
        if (!mDestroyed) {
            super.onRelayLayoutFront(l, t, r, b, oldl, oldt, oldr, oldb);
        }
    }

    @Override
    public void destroy() {

        // Set before the rest of teardown so any front relayout that reaches onRelayLayoutFront
        // from here on is skipped.
        mDestroyed = true;

        super.destroy();

        if (mThumbnailQueue != null) {
            // shutdownNow drops tasks that have not started; runnables already posted to the main
            // thread still run later and then find the map null.
            mThumbnailQueue.shutdownNow();
            mThumbnailQueue = null;
        }

        if (mThumbnailMap != null) {

            HashMap<String, Bitmap> thumbnailMap = mThumbnailMap;
            // The field is nulled before the bitmaps are recycled, so late main-thread runnables
            // recycle their own bitmap rather than adding it to a map whose entries are being
            // recycled.
            mThumbnailMap = null;

            Bitmap bitmap;
            for (String key : thumbnailMap.keySet()) {
                bitmap = thumbnailMap.get(key);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            thumbnailMap.clear();

        }

        if (mItemLayoutPool != null) {
            try {
                // Any exception is printed and swallowed so the remaining cleanup still runs.
                mItemLayoutPool.refreshKeys(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mSelectedItemLayout = null;

        if (mFavoriteFilterNames != null) {
            mFavoriteFilterNames.clear();
            mFavoriteFilterNames = null;
        }

        if (mThumbnailBitmap != null) {
            // The default thumbnail given to setThumbnailBitmap is recycled here, so the caller
            // must not use it after destroy.
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }

    }


    @Override
    public void refreshValue(String refresedKey, String valueKey, QuickItemLayout itemLayout, OptionMap option) {
        super.refreshValue(refresedKey, valueKey, itemLayout, option);

        if (itemLayout instanceof FilterItemQuickItemLayout) {

            FilterItemQuickItemLayout filterQuickItemLayout = ((FilterItemQuickItemLayout) itemLayout);
            // Only layouts reporting isChanging are rebound; the rest keep their current
            // thumbnail, selection and icon.
            if (!filterQuickItemLayout.isChanging()) return;

            // Check category is favorite
            if (isFavoriteCategory(valueKey)) {
                // Copies in the favorites group take the FAVORITES category name, so selection
                // matching treats them separately from the same filter under its own theme.
                filterQuickItemLayout.setCurrentCategoryName(getFavoriteCategoryName());
            }

            // Change or create thumbnail bitmap
            changeFilterLayoutThumbnail(filterQuickItemLayout, valueKey);

            // Refresh selected state and favorite icon
            refreshSelectedFilterLayout(filterQuickItemLayout);
            refreshFavoriteIconView(filterQuickItemLayout);
        }

    }

    /**
     * Selected only when both the item name and the category name match. For example, selecting
     * MILKY WAY under PREMIUM leaves its copy under FAVORITES unselected. Before
     * changedSelectedItem runs, the stored names are null and equalsIgnoreCase returns false, so
     * nothing is selected.
     */
    protected void refreshSelectedFilterLayout(final FilterItemQuickItemLayout filterLayout) {

        if (filterLayout.getItemName().equalsIgnoreCase(getSelectedItemName())
                && filterLayout.getCategoryName().equalsIgnoreCase(getSelectedCategoryName())) {

            filterLayout.setSelected(true);
            filterLayout.refreshDrawableInnerIconView();

            setSelectedItemLayout(filterLayout);

        } else {
            filterLayout.setSelected(false);
        }

    }

    protected void refreshFavoriteIconView(final FilterItemQuickItemLayout filterLayout) {

        boolean addAnimation = false;

        boolean isFavoriteItem = false;
        // Throws NullPointerException if setFavoriteItemNames has not been called yet.
        for (String favoritedName : mFavoriteFilterNames) {
            if (favoritedName.equalsIgnoreCase(filterLayout.getItemName())) {
                isFavoriteItem = true;
                break;
            }
        }

        // Every layout in the favorites group shows the icon, even if its name is not in the list.
        if (filterLayout.getCategoryName().equalsIgnoreCase(getFavoriteCategoryName())) {
            isFavoriteItem = true;
        }

        // Only the copy outside the favorites group animates, and clearing the name means only the
        // first such layout refreshed afterwards gets the animation.
        if (mRecentChangedFavoriteItemName != null &&
                filterLayout.getItemName().equalsIgnoreCase(mRecentChangedFavoriteItemName) &&
                !filterLayout.getCategoryName().equalsIgnoreCase(getFavoriteCategoryName())) {
            addAnimation = true;
            setRecentChangedFavoriteItemName(null);
        }

        filterLayout.showHideFavoriteIconView(isFavoriteItem, addAnimation);

    }

    public Animator getJumpAnimatorItemLayout(FilterItemQuickItemLayout filterLayout, Runnable runnable) {
        return filterLayout.getJumpAnimateWithCompletion(runnable);
    }


    protected boolean isFavoriteCategory(String refreshedKey) {

        // A key that is not a decimal integer throws NumberFormatException.
        int index = Integer.parseInt(refreshedKey);
        int groupIndex = mAdapter.getGroupIndex(index);

        return groupIndex == getFavoriteCategoryIndex();

    }

    protected boolean isFavoriteCategoryEmpty() {
        return mAdapter.getGroupItemCount(getFavoriteCategoryIndex()) == 0;
    }


    protected void changeFilterLayoutThumbnail(final FilterItemQuickItemLayout filterLayout, String refreshedKey) {

        int index = Integer.parseInt(refreshedKey);

        final PresetFilter filterItem = mAdapter.getItem(index);

        Bitmap bitmap = null;
        if (mThumbnailMap != null) {
            bitmap = mThumbnailMap.get(filterItem.name);

            // A recycled bitmap cannot be drawn, so it is evicted and reloaded as if it were never
            // cached.
            if (bitmap != null && bitmap.isRecycled()) {
                mThumbnailMap.remove(filterItem.name);
                bitmap = null;
            }

            if (bitmap == null) {

                // Place default thumbnail
                filterLayout.setThumbnailImage(filterItem.name, mThumbnailBitmap);

                // Wait thumbnail queue with completion handler.
                waitThumbnailQueueWithCompletion(filterItem, new ThumbnailRunnable() {
                    @Override
                    public void run(String name, Bitmap bitmap) {
                        filterLayout.setThumbnailImage(name, bitmap);
                    }
                });

            } else {
                // Place cached bitmap
                filterLayout.setThumbnailImage(filterItem.name, bitmap);
            }
        }
    }

    public void changedSelectedItem(String categName, String itemName) {

        // The setters call toUpperCase, so a null name throws here.
        setSelectedItemName(itemName);
        setSelectedCategoryName(categName);

        if (mItemLayoutPool != null) {

            // Walks every layout the pool holds and recomputes its selected state.
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {

                @Override
                public void enumerateValue(Object object) {

                    if (object instanceof FilterItemQuickItemLayout){
                        FilterItemQuickItemLayout filterLayout = (FilterItemQuickItemLayout) object;

                        refreshSelectedFilterLayout(filterLayout);
                    }

                }

            });
        }

    }

    /**
     * Calls the runnable once for each pooled layout matching both names ignoring case, which may
     * be zero times or more than once.
     */
    public void findItemLayout(final PresetFilter item, final String itemCategoryName, final ItemRunnable runnable) {

        if (mItemLayoutPool != null) {

            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {

                @Override
                public void enumerateValue(Object object) {

                    if (object instanceof FilterItemQuickItemLayout){
                        FilterItemQuickItemLayout filterLayout = (FilterItemQuickItemLayout) object;
                        if (filterLayout.getItemName().equalsIgnoreCase(item.name) &&
                                filterLayout.getCategoryName().equalsIgnoreCase(itemCategoryName)) {

                            runnable.run(filterLayout);
                        }
                    }

                }

            });
        }

    }

    public interface ItemRunnable {
        void run(FilterItemQuickItemLayout filterLayout);
    }


    // Setter

    public void setThumbnailBitmap(Bitmap bitmap) {
        mThumbnailBitmap = bitmap;
    }

    private void setSelectedCategoryName(String categoryName) {
        mSelectedCategoryName = categoryName.toUpperCase();
    }

    private void setSelectedItemName(String itemName) {
        mSelectedItemName = itemName.toUpperCase();
    }

    private void setSelectedItemLayout(FilterItemQuickItemLayout itemLayout) {
        mSelectedItemLayout = itemLayout;
    }


    // Quick thumbnail cache

    public void putThumbnailBitmap(final PresetFilter filterItem) {

        if (filterItem != null) {

            // The bitmap is loaded on the calling thread; only the map check and the write are
            // moved to the main thread.
            final Bitmap thumbnailBitmap = getCategoryThumbnailBitmap(filterItem.theme.name, filterItem);

            // The map is checked and written on the main thread. If the view was destroyed first,
            // the new bitmap is recycled instead.
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    if (mThumbnailMap != null) {
                        // If the name is already cached, the existing entry is kept and this
                        // bitmap is not stored.
                        if (!mThumbnailMap.containsKey(filterItem.name)) {
                            mThumbnailMap.put(filterItem.name, thumbnailBitmap);
                        }
                    } else {
                        thumbnailBitmap.recycle();
                    }
                }
            });

        }
    }

    @Override
    public int getAdapterTotalWidth() {
        // Items plus gaps plus per-category padding. For example, with margins of 16 and 16, count
        // 3, width 60, padding 8, one category step and extra padding 20: 16 + 16 + 3*68 - 8 + 20
        // = 248.
        int count = mAdapter.getTotalItemCount();

        if (count > 0) {
            int categoryCount = mAdapter.getGroupIndex(count);
            return getMarginStart() + refStyle.marginEnd + (count * (mLayoutWidth + refStyle.paddingWidth)) - refStyle.paddingWidth + (categoryCount * getExtraCategoryPadding());
        }

        return 0;
    }

    @Override
    protected int getFrontIndex(int position) {
        // Item index at a scroll position, started two items early and clamped at zero. For
        // example, position 500, margin 16, width 60, padding 8: floor(484/68) = 7, minus 2 gives
        // 5.
        int index = (int) Math.floor((position - getMarginStart()) / (double) (mLayoutWidth + refStyle.paddingWidth)) - 2;
        if (index < 0) {
            index = 0;
        }

        // Category offset
        int groupIndex = mAdapter.getGroupIndex(index);
        // Backs off by the number of whole item widths that category padding occupies. For
        // example, group 3 with extra padding 20 and width 60 gives floor(60/60) = 1, so 5 becomes
        // 4.
        index -= (int) Math.floor(groupIndex * getExtraCategoryPadding() / (double) mLayoutWidth);

        return index;
    }

    @Override
    protected int getPosition(int index) {
        // Left edge of an item. For example, index 5 in group 2 with favorites empty counts one
        // padding step: 16 + 5*68 + 20 = 376.
        int categoryOffsetCount = mAdapter.getGroupIndex(index);

        // An empty favorite category takes no extra padding
        if (isFavoriteCategoryEmpty()
                && categoryOffsetCount > getFavoriteCategoryIndex()) {
            --categoryOffsetCount;
        }

        int categoryOffset = (categoryOffsetCount) * getExtraCategoryPadding();
        return getMarginStart() + (index * (mLayoutWidth + refStyle.paddingWidth)) + categoryOffset;
    }

    public String getSelectedCategoryName() {
        return mSelectedCategoryName;
    }
    private String getSelectedItemName() {
        return mSelectedItemName;
    }
    public FilterItemQuickItemLayout getSelectedItemLayout() { return mSelectedItemLayout; }


    protected Bitmap getCategoryThumbnailBitmap(String categoryName, PresetFilter filterItem) {

        Bitmap bitmap;

        // The category name comes from the filter's theme name, compared ignoring case with
        // PREMIUM.
        if (categoryName.equalsIgnoreCase(getPremiumCategoryName())) {
            bitmap = getPremiumCategoryThumbnailBitmap(filterItem.name);
        } else {
            bitmap = getCategoryThumbnailBitmap(filterItem);
        }

        return bitmap;
    }

    protected Bitmap getPremiumCategoryThumbnailBitmap(String filterItemName) {

        BitmapDrawable drawable;

        // Lowercased with Locale.ENGLISH so the resource name does not depend on the device
        // locale. The names checked below get explicit resource names; every other name is
        // appended to the prefix as lowercased.
        String thumbnailFileName = filterItemName.toLowerCase(Locale.ENGLISH);

        if (filterItemName.equalsIgnoreCase("la mer")) {
            drawable = (BitmapDrawable) GlobalResource.getDrawable("filter_premium_lamer");
        } else if (filterItemName.equalsIgnoreCase("5:30 am")) {
            drawable = (BitmapDrawable) GlobalResource.getDrawable("filter_premium_530am");
        } else if (filterItemName.equalsIgnoreCase("LALA LAND")) {
            drawable = (BitmapDrawable) GlobalResource.getDrawable("filter_premium_lalaland");
        } else if (filterItemName.equalsIgnoreCase("MILKY WAY")) {
            drawable = (BitmapDrawable) GlobalResource.getDrawable("filter_premium_milkyway");
        } else if (filterItemName.equalsIgnoreCase("CITY LIGHTS")) {
            drawable = (BitmapDrawable) GlobalResource.getDrawable("filter_premium_citylights");
        } else {
            drawable = (BitmapDrawable) GlobalResource.getDrawable("filter_premium_" + thumbnailFileName);
        }

        // Throws ClassCastException if the resource is not a BitmapDrawable.
        return drawable.getBitmap();
    }

    protected Bitmap getCategoryThumbnailBitmap(PresetFilter filterItem) {
        return ((BitmapDrawable) GlobalResource.getDrawable(filterItem.getImageName())).getBitmap();
    }

    public int getCategoryColor(final String themeName, final String filterItemName) {
        return FilterItemQuickItemLayout.getCategoryColor(themeName, filterItemName);
    }

    public String getPremiumCategoryName() {
        return "PREMIUM";
    }
    public String getFavoriteCategoryName() {
        return "FAVORITES";
    }

    public boolean isExistItemOnScreen(int index) {

        String refreshedKey = String.valueOf(index);

        // True only when the pool holds a layout under the index's decimal string, the same key
        // form refreshValue receives.
        if (mItemLayoutPool != null && mItemLayoutPool.getValue(refreshedKey) != null) {
            return true;
        } else {
            return false;
        }
    }


    public void setFavoriteItemNames(ArrayList<String> itemNames) {

        // Existing names are kept and new ones appended, so calling twice can leave duplicates.
        if (mFavoriteFilterNames == null) {
            mFavoriteFilterNames = new ArrayList<>();
        }

        for (String itemName : itemNames) {
            addFavoriteItemName(itemName);
        }

    }


    public void setRecentChangedFavoriteItemName(String itemName) {
        mRecentChangedFavoriteItemName = itemName;
    }


    public void addFavoriteItemName(String itemName) {
        mFavoriteFilterNames.add(itemName);
    }

    public void insertFavoriteItemName(int index, String itemName) {
        // Recording the name makes the next refresh of that filter's non-favorites layout animate
        // its icon.
        mFavoriteFilterNames.add(index, itemName);
        setRecentChangedFavoriteItemName(itemName);
    }

    public void removeFavoriteItemName(String itemName) {
        // remove(Object) drops only the first entry whose case matches exactly, while every other
        // comparison in this class ignores case.
        mFavoriteFilterNames.remove(itemName);
        setRecentChangedFavoriteItemName(itemName);
    }

    public ArrayList<String> getFavoriteItemList() {
        return mFavoriteFilterNames;
    }

    /**
     * The favorites group is fixed at adapter group 0; getPosition and isFavoriteCategory both
     * rely on this.
     */
    public int getFavoriteCategoryIndex() {
        return 0;
    }

    protected void waitThumbnailQueueWithCompletion(final PresetFilter filterItem, final ThumbnailRunnable completion) {

        if (completion != null) {
            // The bitmap is loaded on the calling thread. The queue only hands the result to the
            // main thread, where the cache is checked and written.
            final Bitmap thumbnailBitmap = getCategoryThumbnailBitmap(filterItem.theme.name, filterItem);
            final String itemName = filterItem.name;

            if (mThumbnailQueue != null) {

                mThumbnailQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The cache is checked on the main thread. A name cached in the meantime
                        // keeps its cached bitmap, which the completion then receives.
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (mThumbnailMap != null) {

                                    if (!mThumbnailMap.containsKey(itemName)) {
                                        mThumbnailMap.put(itemName, thumbnailBitmap);
                                    }
                                    // The completion receives whatever is cached under the name,
                                    // which may be an earlier bitmap rather than the one just
                                    // loaded.
                                    completion.run(itemName, mThumbnailMap.get(itemName));

                                } else {
                                    thumbnailBitmap.recycle();
                                    // After destroy, the completion receives null.
                                    completion.run(itemName, null);
                                }

                            }
                        });
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
