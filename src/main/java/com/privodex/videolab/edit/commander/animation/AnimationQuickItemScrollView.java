/*
 * Shows a horizontal quick list of animation items, adds extra width per category group, runs
 * thumbnail animations and marks the selected item. initStyle creates a single-thread executor,
 * and refreshNew hands it to each new item layout. refreshValue starts a layout's animation unless
 * a scroll is under way, and checks its selection again when the layout has received a different
 * item. The first scroll callback stops every pooled animation, and performEventFinish restarts
 * them all and clears the scrolling flag. The selection is stored as upper-cased names and
 * compared case-insensitively with each pooled layout.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.quick.QuickItemScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnimationQuickItemScrollView extends QuickItemScrollView {

    private static final String TAG = AnimationQuickItemScrollView.class.getSimpleName();

    private String mSelectedCategoryName;
    private String mSelectedItemName;

    private AnimationQuickItemLayout mSelectedItemLayout;
    private ExecutorService mExecutorService;

    private boolean mIsScrolling;

    public AnimationQuickItemScrollView(Context context) {
        super(context);
    }
    public AnimationQuickItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AnimationQuickItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void setSelectedCategoryName(String categoryName) {
        mSelectedCategoryName = categoryName.toUpperCase();
    }
    protected String getSelectedCategoryName() {
        return mSelectedCategoryName;
    }

    protected void setSelectedItemName(String itemName) {

        // Null becomes the empty string, which matches only a layout whose item name is empty.
        if (itemName != null)
            mSelectedItemName = itemName.toUpperCase();
        else
            mSelectedItemName = "";
    }
    protected String getSelectedItemName() {
        return mSelectedItemName;
    }

    @Override
    protected int getFrontIndex(int x) {

        // The offset from the start margin is divided by the cell pitch, then two cells are
        // subtracted and the result is clamped at 0. For example, with marginStart 20, width 60
        // and padding 10, x 300 gives floor(280/70) - 2 = 2. Whole cells taken up by the extra
        // padding of earlier groups are then subtracted: group index 1 with extra padding 30 gives
        // floor(30/60) = 0, so the index stays 2.
        int frontNumber = (int) Math.floor((double)(x - getMarginStart()) / (double)(mLayoutWidth + refStyle.paddingWidth)) - 2;
        if (frontNumber < 0) {
            frontNumber = 0;
        }

        if (mAdapter != null) {
            int groupIndex = mAdapter.getGroupIndex(frontNumber);
            int totalPadding = groupIndex * (getExtraCategoryPadding());
            frontNumber = frontNumber - (int) Math.floor((double)totalPadding / (double)mLayoutWidth);

            return frontNumber;
        }
        else {
            return -1;
        }
    }

    @Override
    public int getAdapterTotalWidth() {

        int totalItemCount = mAdapter.getTotalItemCount();
        if (totalItemCount > 0) {
            int groupCount = mAdapter.getGroupIndex(totalItemCount);
            // For example, margins 20 and 20 with 5 items of width 60 and padding 10 give 40 + 350
            // - 10 = 380. Adding groupCount 1 times extra padding 30 makes 410. The gap after the
            // last item is taken off.
            return (getMarginStart() + refStyle.marginEnd) + ((mLayoutWidth + refStyle.paddingWidth) * totalItemCount) - refStyle.paddingWidth + (groupCount * getExtraCategoryPadding());
        }
        else {
            return 0;
        }
    }

    @Override
    public void refreshNew(String title, String name, QuickItemLayout itemLayout, OptionMap optionMap) {
        super.refreshNew(title, name, itemLayout, optionMap);

        if (itemLayout instanceof AnimationQuickItemLayout) {
            AnimationQuickItemLayout aItemLayout = (AnimationQuickItemLayout) itemLayout;
            // Every new layout shares this view's one background thread, so thumbnail loads run
            // one at a time.
            aItemLayout.setExecutorService(mExecutorService);
        }
    }

    @Override
    public void refreshValue(String title, String name, QuickItemLayout itemLayout, OptionMap optionMap) {

        super.refreshValue(title, name, itemLayout, optionMap);

        if (itemLayout instanceof AnimationQuickItemLayout) {
            AnimationQuickItemLayout aItemLayout = (AnimationQuickItemLayout) itemLayout;

            // While scrolling, animations are not started here; performEventFinish starts them
            // afterwards.
            if (!mIsScrolling) {
                aItemLayout.startAnimation();
            }

            // Item layout의 변경으로 인한 경우, 구별 필요
            if (aItemLayout.getIsChanging()) {
                // Only layouts that have just received a different item are checked against the
                // stored selection.
                refreshSelectedLayout(aItemLayout, true, false);
            }
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        setClipChildren(false);
        mExecutorService = Executors.newSingleThreadExecutor();
        mIsScrolling = false;
    }

    public void changedSelectedItem(String categoryName, String itemName) {
        changedSelectedItem(categoryName, itemName, false);
    }
    public void changedSelectedItem(String categoryName, String itemName, boolean setEvent) {

        setSelectedItemName(itemName);
        setSelectedCategoryName(categoryName);

        if (mItemLayoutPool != null) {

            // Every pooled layout, visible or not, has its selected state updated.
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {

                    if (value instanceof AnimationQuickItemLayout) {
                        AnimationQuickItemLayout itemLayout = (AnimationQuickItemLayout) value;
                        refreshSelectedLayout(itemLayout, false, setEvent);
                    }
                }
            });
        }
    }

    public AnimationQuickItemLayout getItemLayout(String categoryName, String itemName) {

        // A one-element array lets the anonymous enumerator write the result. If several layouts
        // match, the last one enumerated wins, and null means none matched.
        AnimationQuickItemLayout itemLayout[] = new AnimationQuickItemLayout[1];
        itemLayout[0] = null;

        if (mItemLayoutPool != null) {

            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {

                    if (value instanceof AnimationQuickItemLayout) {
                        AnimationQuickItemLayout aItemLayout = (AnimationQuickItemLayout) value;
                        // Every pooled layout must already hold an item, because its names are
                        // dereferenced here.
                        if (aItemLayout.getCategoryName().equalsIgnoreCase(categoryName.toUpperCase())
                                && aItemLayout.getItemName().equalsIgnoreCase(itemName)) {
                            itemLayout[0] = aItemLayout;
                        }
                    }
                }
            });
        }
        return itemLayout[0];
    }

    private void refreshSelectedLayout(AnimationQuickItemLayout itemLayout, boolean setEvent, boolean setEventForAnimation) {
        if (itemLayout.getItemName().equalsIgnoreCase(getSelectedItemName()) && itemLayout.getCategoryName().equalsIgnoreCase(getSelectedCategoryName())) {
            itemLayout.setAnimationSelected(true);
        } else {
            itemLayout.setAnimationSelected(false);
        }
    }

    private void setSelectedItemLayout(AnimationQuickItemLayout layout) {
        mSelectedItemLayout = layout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the first scroll callback after a finished gesture walks the pool. Later callbacks
        // skip it until performEventFinish clears the flag.
        if (!mIsScrolling) {
            mIsScrolling = true;
            if (mItemLayoutPool != null) {

                mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                    @Override
                    public void enumerateValue(Object value) {

                        if (value instanceof AnimationQuickItemLayout) {
                            AnimationQuickItemLayout aItemlayout = (AnimationQuickItemLayout) value;
                            aItemlayout.stopAnimation();
                        }
                    }
                });
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void performEventFinish() {
        super.performEventFinish();

        if (mItemLayoutPool != null) {

            // Each startAnimation restarts its cached drawable or queues a load on the shared
            // executor.
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {

                    if (value instanceof AnimationQuickItemLayout) {
                        AnimationQuickItemLayout aItemLayout = (AnimationQuickItemLayout) value;
                        aItemLayout.startAnimation();
                    }
                }
            });
        }
        mIsScrolling = false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }
}
