/*
 * A horizontally scrolling strip of filter items that renders a filtered thumbnail for each item,
 * tracks the selected filter and the favorite filters, and adds extra spacing between categories.
 * When the base class refreshes an item layout, refreshValue marks its selection and favorite
 * state and asks for a thumbnail. A cached bitmap from the name-keyed map is used if one exists;
 * otherwise the placeholder is shown while the thumbnail queue renders one with the image engine,
 * and the result is stored on the main thread. putThumbnailBitmap renders on the calling thread
 * and only caches the result. destroy sets the destroyed flag that pending work checks, stops the
 * queue, and recycles the cached bitmaps and the placeholder.
 */
package com.privodex.videolab.edit.commander.filter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.ImageType;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.app.AppThread;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.filter.FilterPresetProcess;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.quick.QuickItemScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class FilterQuickItemScrollView extends QuickItemScrollView {

	/**
	 * Set first in destroy. Relayout and thumbnail rendering that has not yet started are skipped
	 * once it is set.
	 */
	protected boolean mDestroyed;
	/**
	 * Runs thumbnail rendering off the calling thread. It is null after destroy, so later requests
	 * are dropped without calling their completion.
	 */
	protected ThreadPoolExecutor mThumbnailQueue;

	/**
	 * Keyed by filter item name, not category, so the same filter shown in favorites and in its
	 * own category shares one bitmap. Written only inside runAsyncOnMain callbacks, which treat
	 * null (after destroy) as a signal to recycle their bitmap instead.
	 */
	protected HashMap<String, Bitmap> mThumbnailMap;
	/**
	 * Stored upper-cased by its setter and always compared case-insensitively.
	 */
	private String mSelectedCategoryName;
	private String mSelectedItemName;
	/**
	 * The last refreshed layout that matched the selected name and category; cleared in destroy.
	 */
	private FilterQuickItemLayout mSelectedItemLayout;
	/**
	 * Placeholder shown while a thumbnail renders, and the source image filtered for every
	 * non-premium item. Recycled in destroy.
	 */
	protected Bitmap mThumbnailBitmap;
	/**
	 * Null until setFavoriteItemNames runs, so add, insert, remove and refreshFavoriteIconView all
	 * need that call first.
	 */
	private ArrayList<String> mFavoriteFilterNames;
	/**
	 * Consumed by refreshFavoriteIconView, so the favorite icon highlight plays once per change.
	 */
	private String mRecentChangedFavoriteItemName;

	/**
	 * Invoked by findItemLayout for each pooled layout that matches.
	 */
	public interface ItemRunnable {
		void run(FilterQuickItemLayout itemLayout);
	}

	/**
	 * Receives the item name and the rendered bitmap. The bitmap is null when the view was
	 * destroyed before the result could be stored.
	 */
	interface ThumbnailRunnable {
		void run(String itemName, Bitmap bitmap);
	}

	public FilterQuickItemScrollView(Context context) {
		super(context);
	}

	public FilterQuickItemScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterQuickItemScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initStyle(Context context, AttributeSet attrs) {
		super.initStyle(context, attrs);

		// Lets child views draw outside this view's bounds.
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
	public void onRelayLayoutFront(int l, int t, int r, int b, int scrollX, int scrollY, int visibleWidth, int visibleHeight) {
		// After destroy the cache and placeholder may be recycled, so no more layouts are
		// refreshed.
		if (!mDestroyed) {
			super.onRelayLayoutFront(l, t, r, b, scrollX, scrollY, visibleWidth, visibleHeight);
		}
	}

	@Override
	public void destroy() {
		mDestroyed = true;

		super.destroy();

		if (mThumbnailQueue != null) {
			mThumbnailQueue.shutdownNow();
			mThumbnailQueue = null;
		}

		if (mThumbnailMap != null) {
			// The map is detached before its bitmaps are recycled, so a callback already posted to
			// the main thread finds null and recycles its own bitmap instead of storing it.
			HashMap<String, Bitmap> thumbnailMap = mThumbnailMap;
			mThumbnailMap = null;

			Bitmap refBitmap;
			for (String key : thumbnailMap.keySet()) {
				refBitmap = thumbnailMap.get(key);
				if (refBitmap != null) {
					refBitmap.recycle();
				}
			}

			thumbnailMap.clear();
		}

		if (mItemLayoutPool != null) {
			try {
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
			mThumbnailBitmap.recycle();
			mThumbnailBitmap = null;
		}
	}

	@Override
	public void refreshValue(String groupName, String groupItemName, QuickItemLayout itemLayout, OptionMap options) {
		super.refreshValue(groupName, groupItemName, itemLayout, options);

		// groupItemName holds the adapter item index as a decimal string, which the helpers below
		// parse.
		if (itemLayout instanceof FilterQuickItemLayout) {
			// 필터 썸네일 변경
			FilterQuickItemLayout filterItemLayout = (FilterQuickItemLayout) itemLayout;
			if (filterItemLayout.isChanging()) {
				// A layout in the favorites group gets FAVORITES as its category, so the copy in
				// favorites can be told apart from the same filter in its own category.
				if (isFavoriteCategory(groupItemName)) {
					filterItemLayout.setCurrentCategoryName(getFavoriteCategoryName());
				}

				changeFilterLayoutThumbnail(filterItemLayout, groupItemName);

				refreshSelectedFilterLayout(filterItemLayout);
				refreshFavoriteIconView(filterItemLayout);
			}
		}
	}

	protected void refreshSelectedFilterLayout(FilterQuickItemLayout filterLayout) {
		// 현재 선택한 필터 정보 체크하기
		if (filterLayout.getItemName().equalsIgnoreCase(getSelectedItemName()) && filterLayout.getCategoryName().equalsIgnoreCase(getSelectedCategoryName())) {
			filterLayout.setSelected(true);
			filterLayout.refreshDrawableInnerIconView();

			setSelectedItemLayout(filterLayout);
		}

		else {
			filterLayout.setSelected(false);
		}
	}

	protected void refreshFavoriteIconView(FilterQuickItemLayout filterLayout) {
		// 즐겨찾기 아이콘 표시 유무
		boolean isFavoriteFilter = false;
		boolean isHighlights = false;

		// Throws a NullPointerException if setFavoriteItemNames was never called.
		for (String itemName : mFavoriteFilterNames) {
			if (itemName.equalsIgnoreCase(filterLayout.getItemName())) {
				isFavoriteFilter = true;
				break;
			}
		}

		// Every item in the favorites group shows the icon, whether or not it is in the name list.
		if (filterLayout.getCategoryName().equalsIgnoreCase(getFavoriteCategoryName())) {
			isFavoriteFilter = true;
		}

		// Only a layout outside the favorites group highlights. Clearing the name means only the
		// first such refresh highlights. For example, after insertFavoriteItemName(0, "X"), the
		// next refresh of X in its own category highlights and later refreshes do not.
		if (mRecentChangedFavoriteItemName != null && filterLayout.getItemName().equalsIgnoreCase(mRecentChangedFavoriteItemName) && !filterLayout.getCategoryName().equalsIgnoreCase(getFavoriteCategoryName())) {
			setRecentChangedFavoriteItemName(null);
			isHighlights = true;
		}

		filterLayout.showHideFavoriteIconView(isFavoriteFilter, isHighlights);
	}

	public Animator getJumpAnimatorItemLayout(FilterQuickItemLayout itemLayout, final Runnable completion) {
		return itemLayout.getJumpAnimateWithCompletion(completion);
	}

	protected boolean isFavoriteCategory(String groupIndexStr) {
		// 즐겨찾기 탭 Check
		int groupItemIndex = Integer.parseInt(groupIndexStr);
		int groupIndex = mAdapter.getGroupIndex(groupItemIndex);

		// Favorites is the fixed group index returned by getFavoriteCategoryIndex.
		return groupIndex == getFavoriteCategoryIndex();
	}

	protected boolean isFavoriteCategoryEmpty() {
		// 즐겨찾기 탭이 비었는지 여부
		return mAdapter.getGroupItemCount(getFavoriteCategoryIndex()) == 0;
	}

	protected void changeFilterLayoutThumbnail(final FilterQuickItemLayout filterLayout, String groupItemIndexStr) {
		// 필터 썸네일 변경
		int groupItemIndex = Integer.parseInt(groupItemIndexStr);
		final FilterPresetItem item = (FilterPresetItem) mAdapter.getItem(groupItemIndex);

		if (mThumbnailMap != null) {
			Bitmap sourceThumbnail = mThumbnailMap.get(item.getName());

			// A recycled bitmap cannot be drawn, so it is evicted and rendered again.
			if (sourceThumbnail != null && sourceThumbnail.isRecycled()) {
				mThumbnailMap.remove(item.getName());
				sourceThumbnail = null;
			}

			// 썸네일 없을때
			if (sourceThumbnail == null) {
				// The placeholder appears at once. The rendered bitmap replaces it when the queue
				// finishes, and it is passed with the item name it belongs to.
				filterLayout.setThumbnailImage(item.getName(), mThumbnailBitmap);

				waitThumbnailQueueWithCompletion(item, new ThumbnailRunnable() {
					@Override
					public void run(String itemName, Bitmap bitmap) {
						filterLayout.setThumbnailImage(itemName, bitmap);
					}
				});
			} else {
				filterLayout.setThumbnailImage(item.getName(), sourceThumbnail);
			}
		}
	}

	/**
	 * Both names are stored upper-cased, then every pooled layout is re-checked so the old
	 * selection is cleared and the new one is set. A null name throws in toUpperCase.
	 */
	public void changedSelectedItem(final String categoryName, final String itemName) {
		setSelectedItemName(itemName);
		setSelectedCategoryName(categoryName);
		if (mItemLayoutPool != null) {
			mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
				@Override
				public void enumerateValue(Object value) {
					if (value instanceof FilterQuickItemLayout) {
						FilterQuickItemLayout filterLayout = (FilterQuickItemLayout)value;
						refreshSelectedFilterLayout(filterLayout);
					}
				}
			});
		}
	}

	/**
	 * The callback runs once for each pooled layout matching the name and category, which may be
	 * zero times.
	 */
	public void findItemLayout(final FilterPresetItem item, final String categoryName, final ItemRunnable runnable) {
		if (mItemLayoutPool != null) {
			mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
				@Override
				public void enumerateValue(Object value) {
					if (value instanceof FilterQuickItemLayout) {
						FilterQuickItemLayout filterLayout = (FilterQuickItemLayout)value;
						if (filterLayout.getItemName().equalsIgnoreCase(item.getName()) && filterLayout.getCategoryName().equalsIgnoreCase(categoryName)) {
							runnable.run(filterLayout);
						}
					}
				}
			});
		}
	}

	public void setThumbnailBitmap(Bitmap mThumbnailBitmap) {
		this.mThumbnailBitmap = mThumbnailBitmap;
	}

	private void setSelectedCategoryName(String mSelectedCategoryName) {
		// Uses the default locale for upper-casing.
		this.mSelectedCategoryName = mSelectedCategoryName.toUpperCase();
	}

	private void setSelectedItemName(String mSelectedItemName) {
		this.mSelectedItemName = mSelectedItemName.toUpperCase();
	}

	private void setSelectedItemLayout(FilterQuickItemLayout selectedLayout) {
		mSelectedItemLayout = selectedLayout;
	}

	/**
	 * Rendering happens synchronously on the caller's thread. The first bitmap stored for a name
	 * wins, and a later duplicate is recycled.
	 */
	public void putThumbnailBitmap(final FilterPresetItem item) {
		if (item != null) {
			final Bitmap readyBitmap = getCategoryThumbnailBitmap(item.getCategoryName(), item.getName());
			final boolean autoRecycleSourceBitmap = item.getCategoryName().equalsIgnoreCase(getPremiumCategoryName());

			// The filter runs synchronously on the calling thread, and only the store is posted to
			// the main thread. Nothing is made once the view is destroyed.
			if (!mDestroyed) {
				createFilteredBitmap(item, readyBitmap, autoRecycleSourceBitmap, new ThumbnailRunnable() {
					@Override
					public void run(final String itemName, final Bitmap filteredBitmap) {
						// If the view was destroyed before this runs, or the name is already
						// cached, the finished bitmap has no owner and is recycled.
						AppThread.runAsyncOnMain(new Runnable() {
							@Override
							public void run() {
								if (mThumbnailMap != null && !mThumbnailMap.containsKey(itemName)) {
									mThumbnailMap.put(itemName, filteredBitmap);
								} else {
									filteredBitmap.recycle();
								}
							}
						});
					}
				});
			}
		}
	}

	@Override
	public int getAdapterTotalWidth() {
		int adapterItemCount = mAdapter.getTotalItemCount();

		if (adapterItemCount > 0) {
			int maxGroupIndex = mAdapter.getGroupIndex(adapterItemCount);
			return getMarginStart() + refStyle.marginEnd + adapterItemCount * (mLayoutWidth + refStyle.paddingWidth) - refStyle.paddingWidth + maxGroupIndex * getExtraCategoryPadding();
		}

		return 0;
	}

	@Override
	protected int getFrontIndex(int scrollX) {
		// 스크롤 위치 좌측에 위치한 Adapter Index를 가져온다.
		int frontIndex = (int) Math.floor((double) (scrollX - getMarginStart()) / (double) (mLayoutWidth + refStyle.paddingWidth)) - 2;

		if (frontIndex < 0) {
			frontIndex = 0;
		}

		int prevGroupIndex = mAdapter.getGroupIndex(frontIndex);
		// The category padding before that item, counted in whole item widths, is subtracted. For
		// example, group 2 with padding 20 and width 60 gives floor(40 / 60) = 0, so 13 stays.
		// With padding 40 it gives 1, so the result is 12.
		int groupPadding = (int) Math.floor((double) (prevGroupIndex * getExtraCategoryPadding()) / mLayoutWidth);

		return frontIndex - groupPadding;
	}

	@Override
	protected int getPosition(int groupItemIndex) {
		// 인덱스의 위치정보를 가져온다.
		int groupIndex = mAdapter.getGroupIndex(groupItemIndex);
		int groupPadding = getExtraCategoryPadding();

		// An empty favorites group takes no space, so groups after it get one fewer padding. For
		// example, index 5 in group 2 with favorites empty gives 20 + 64 × 5 + 1 × 20 = 360.
		return getMarginStart() + (mLayoutWidth + refStyle.paddingWidth) * groupItemIndex + ((isFavoriteCategoryEmpty() && groupIndex > getFavoriteCategoryIndex()) ? groupIndex - 1 : groupIndex) * groupPadding;
	}

	public String getSelectedCategoryName() {
		return mSelectedCategoryName;
	}

	private String getSelectedItemName() {
		return mSelectedItemName;
	}

	public FilterQuickItemLayout getSelectedItemLayout() {
		return mSelectedItemLayout;
	}

	/**
	 * Premium items use their own resource image; all other items filter the shared placeholder.
	 */
	protected Bitmap getCategoryThumbnailBitmap(String categoryName, String itemName) {
		if (categoryName.equalsIgnoreCase(getPremiumCategoryName())) {
			return getPremiumCategoryThumbnailBitmap(itemName);
		} else {
			return mThumbnailBitmap;
		}
	}

	protected Bitmap getPremiumCategoryThumbnailBitmap(String itemName) {
		final BitmapDrawable drawable;

		// The resource name is the fixed prefix plus the lower-cased filter name. The names below
		// differ from that pattern, so they are mapped explicitly.
		String resourceName = "filter_premium_" + itemName.toLowerCase(Locale.ENGLISH);

		// 리소스 이름과 필터 이름이 다른 항목
		if (itemName.equalsIgnoreCase("la mer")) {
			resourceName = "filter_premium_lamer";
		} else if (itemName.equalsIgnoreCase("5:30 am")) {
			resourceName = "filter_premium_530am";
		} else if (itemName.equalsIgnoreCase("LALA LAND")) {
			resourceName = "filter_premium_lalaland";
		} else if (itemName.equalsIgnoreCase("MILKY WAY")) {
			resourceName = "filter_premium_milkyway";
		} else if (itemName.equalsIgnoreCase("CITY LIGHTS")) {
			resourceName = "filter_premium_citylights";
		}

		// The resource must be a BitmapDrawable, or the cast throws.
		drawable = (BitmapDrawable) GlobalResource.getDrawable(resourceName);

		return drawable.getBitmap();
	}

	public int getCategoryColor(String categoryName, String itemName) {
		return FilterQuickItemLayout.getCategoryColor(categoryName, itemName);
	}

	public String getPremiumCategoryName() {
		return "PREMIUM";
	}

	public String getFavoriteCategoryName() {
		return "FAVORITES";
	}

	public final int getFavoriteCategoryIndex() {
		return 1;
	}

	public boolean isExistItemOnScreen(int groupItemIndex) {
		// The layout pool is keyed by item index as a string, so this is true only while a layout
		// for that index exists.
		String key = String.valueOf(groupItemIndex);

		return mItemLayoutPool != null && mItemLayoutPool.getValue(key) != null;
	}

	/**
	 * Names are appended to any existing ones, with no check for duplicates.
	 */
	public void setFavoriteItemNames(ArrayList<String> list) {
		if (mFavoriteFilterNames == null) {
			mFavoriteFilterNames = new ArrayList<String>();
		}

		for (String itemName : list) {
			addFavoriteItemName(itemName);
		}
	}

	public void setRecentChangedFavoriteItemName(String recentChangedFavoriteItemName) {
		mRecentChangedFavoriteItemName = recentChangedFavoriteItemName;
	}

	public void addFavoriteItemName(String name) {
		mFavoriteFilterNames.add(name);
	}

	/**
	 * Records the name so its next refresh outside favorites highlights the icon.
	 */
	public void insertFavoriteItemName(int index, String name) {
		mFavoriteFilterNames.add(index, name);
		setRecentChangedFavoriteItemName(name);
	}

	public void removeFavoriteItemName(String name) {
		// Removes the first exact, case-sensitive match only.
		mFavoriteFilterNames.remove(name);
		setRecentChangedFavoriteItemName(name);
	}

	public ArrayList<String> getFavoriteItemList() {
		// Returns the live list, so changes by the caller affect this view.
		return mFavoriteFilterNames;
	}

	/**
	 * The completion runs on the same thread before this method returns. When several process
	 * types are present, edge lookup wins over channel swap, then sketch, then a plain LUT. If the
	 * item has none of these, an unfiltered copy is returned.
	 */
	protected void createFilteredBitmap(FilterPresetItem item, final Bitmap readyBitmap, final boolean autoRecycleSourceBitmap, final ThumbnailRunnable completion) {
		Iterator<FilterPresetProcess> iterator;
		FilterPresetProcess process;
		String lutName = null;
		boolean hasSketch = false;
		boolean hasEdgeLookup = false;
		boolean hasChannelSwap = false;
		int channelSwapChannel = 0;

		// Premium thumbnails are already styled resource images, so they are only copied.
		if (item.getCategoryName().equalsIgnoreCase(getPremiumCategoryName())) {
			completion.run(item.getName(), BitmapEngine.copyBitmap(readyBitmap, true));
			return;
		} else {
			// 필터 데이터 검사
			iterator = item.getProcessIterator();
			while (iterator.hasNext()) {
				process = iterator.next();

				if (process.getType() == FilterPresetProcess.Type.LUT || process.getType() == FilterPresetProcess.Type.EDGE_LOOKUP) {
					// If several LUT or edge-lookup steps exist, the last one's lut name is used.
					lutName = process.getData().getString("lut");
				}

				if (process.getType() == FilterPresetProcess.Type.SKETCH) {
					hasSketch = true;
				}

				if (process.getType() == FilterPresetProcess.Type.EDGE_LOOKUP) {
					hasEdgeLookup = true;
				}

				if (process.getType() == FilterPresetProcess.Type.CHANNEL_SWAP) {
					hasChannelSwap = true;
					channelSwapChannel = process.getData().getInt("channel");
				}
			}
		}

		if (hasEdgeLookup) {
			// Each branch takes the bitmap out of its final image, then releases every
			// intermediate image.
			Image refSrcImage = new Image(readyBitmap, true);
			// The edge-lookup path applies contrast 0.25, then the lookup table, then a white
			// overlay blend.
			Image refContrastImage = ImageEngine.createContrast(refSrcImage, 0.25f);

			Image refLookupImage = ImageEngine.createLookup(refContrastImage, lutName);
			Image refBlendImage = ImageEngine.createBlendColor(refLookupImage, Color.WHITE, BlendMode.OVERLAY);
			Bitmap filteredBitmap = refBlendImage.getBitmap(true);

			refSrcImage.release();
			refContrastImage.release();
			refLookupImage.release();
			refBlendImage.release();

			if (autoRecycleSourceBitmap) {
				readyBitmap.recycle();
			}

			completion.run(item.getName(), filteredBitmap);

			return;
		}

		if (hasChannelSwap) {
			Image refSrcImage = new Image(readyBitmap, true);
			Image refSwapImage;

			// Channel 1 swaps red and blue, channel 2 swaps green and red, and any other value
			// swaps green and blue.
			if (channelSwapChannel == 1) {
				refSwapImage = ImageEngine.createChannelSwap(refSrcImage, ImageType.Channel.RED, ImageType.Channel.BLUE);
			} else if (channelSwapChannel == 2) {
				refSwapImage = ImageEngine.createChannelSwap(refSrcImage, ImageType.Channel.GREEN, ImageType.Channel.RED);
			} else {
				refSwapImage = ImageEngine.createChannelSwap(refSrcImage, ImageType.Channel.GREEN, ImageType.Channel.BLUE);
			}

			Bitmap filteredBitmap = refSwapImage.getBitmap(true);

			refSrcImage.release();
			refSwapImage.release();

			if (autoRecycleSourceBitmap) {
				readyBitmap.recycle();
			}

			completion.run(item.getName(), filteredBitmap);

			return;
		}

		if (hasSketch) {
			Image refSrcImage = new Image(readyBitmap, true);
			// The sketch path applies full grayscale, then the color pencil effect.
			Image refGrayImage = ImageEngine.createGrayScale(refSrcImage, 1.0f);
			Image refColorPencilImage = ImageEngine.createColorPencil(refGrayImage);
			Bitmap filteredBitmap = refColorPencilImage.getBitmap(true);

			refSrcImage.release();
			refGrayImage.release();
			refColorPencilImage.release();

			if (autoRecycleSourceBitmap) {
				readyBitmap.recycle();
			}

			completion.run(item.getName(), filteredBitmap);

			return;
		}

		if (lutName != null) {
			Image refSrcImage = new Image(readyBitmap, true);
			Image refLookupImage = ImageEngine.createLookup(refSrcImage, lutName);
			Bitmap filteredBitmap = refLookupImage.getBitmap(true);

			refSrcImage.release();
			refLookupImage.release();

			if (autoRecycleSourceBitmap) {
				readyBitmap.recycle();
			}

			completion.run(item.getName(), filteredBitmap);

			return;
		}

		completion.run(item.getName(), BitmapEngine.copyBitmap(readyBitmap, true));
	}

	protected void waitThumbnailQueueWithCompletion(final FilterPresetItem item, final ThumbnailRunnable completion) {
		if (completion != null) {
			final String categoryName = item.getCategoryName();
			// The source bitmap and the recycle choice are fixed on the caller's thread. The
			// queued task renders, and the result is stored on the main thread.
			final Bitmap readyBitmap = getCategoryThumbnailBitmap(categoryName, item.getName());
			final boolean autoRecycleSourceBitmap = categoryName.equalsIgnoreCase(getPremiumCategoryName());

			if (mThumbnailQueue != null) {
				mThumbnailQueue.execute(new Runnable() {
					@Override
					public void run() {
						// Checked when the task starts, so tasks still queued at destroy render
						// nothing and never call the completion.
						if (!mDestroyed) {
							createFilteredBitmap(item, readyBitmap, autoRecycleSourceBitmap, new ThumbnailRunnable() {
								@Override
								public void run(final String itemName, final Bitmap filteredBitmap) {
									AppThread.runAsyncOnMain(new Runnable() {
										@Override
										public void run() {
											if (mThumbnailMap != null) {
												Bitmap cachedBitmap = mThumbnailMap.get(itemName);

												// If another render already cached a usable bitmap
												// for this name, the new bitmap is discarded and the
												// cached one is handed back, so duplicate requests
												// leave exactly one cached bitmap.
												if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
													filteredBitmap.recycle();

													completion.run(itemName, cachedBitmap);
												} else {
													mThumbnailMap.put(itemName, filteredBitmap);

													completion.run(itemName, filteredBitmap);
												}
											} else {
												// The view was destroyed, so no cache owns the
												// bitmap. It is recycled and the completion receives
												// null.
												filteredBitmap.recycle();

												completion.run(itemName, null);
											}
										}
									});
								}
							});
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		// All click handling is left to the base class.
		super.onClick(view);
	}
}
