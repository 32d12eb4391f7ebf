/*
 * Horizontal strip of transition item layouts that keeps the selected category and item names,
 * widens the gaps between category groups by an extra padding, and drives per-item animation and
 * selection. A single-thread executor made in initStyle is handed to each
 * TransitionQuickItemLayout as refreshNew binds it. The first scroll change stops the animation of
 * every pooled layout once, and performEventFinish restarts them; mIsScrolling links the two, and
 * refreshValue also skips starting animation while it is set. Selection walks the whole layout
 * pool and flags the layout whose names equal the stored upper-case names.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.quick.QuickItemScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransitionQuickItemScrollView extends QuickItemScrollView {
    private static final String TAG = "TransitionQuickItemScrollView";

    /**
     * Both names are stored upper case by their setters and compared case-sensitively in
     * refreshSelectedTransitionLayout.
     */
    private String mSelectedCategoryName;
    private String mSelectedItemName;

    /**
     * Set on the first scroll change and cleared in performEventFinish; while set, refreshValue
     * does not start animations.
     */
    private boolean mIsScrolling;

    private ExecutorService mExecutorService;

    public TransitionQuickItemScrollView(Context context) { super(context); }
    public TransitionQuickItemScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
    public TransitionQuickItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * toUpperCase uses the default locale and throws on a null name.
     */
    protected void setSelectedCategoryName(String mSelectedCategoryName){ this.mSelectedCategoryName = mSelectedCategoryName.toUpperCase(); }
    protected String getSelectedCategoryName(){ return mSelectedCategoryName; }

    protected void setSelectedItemName(String selectedItemName){ this.mSelectedItemName = selectedItemName.toUpperCase(); }
    protected String getSelectedItemName(){ return mSelectedItemName; }

    @Override
    protected int getFrontIndex(int scrollX) {
        // Takes the slot index at scrollX minus two, clamps it at zero, then moves back by how
        // many item widths the group gaps before it fill. With margin 0, width 100, padding 10 and
        // scrollX 550, floor(550/110) - 2 = 3; if item 3 is in group 2 and the extra padding is
        // 60, floor(120/100) = 1, giving 2.
        int frontIndex = (int) Math.floor((double) (scrollX - getMarginStart()) / (mLayoutWidth + refStyle.paddingWidth)) - 2;
        if (frontIndex < 0) frontIndex = 0;
        if(mAdapter != null) {
            return frontIndex - (int) Math.floor((double) (mAdapter.getGroupIndex(frontIndex) * getExtraCategoryPadding()) / mLayoutWidth);
        }

        // Without an adapter there is no group data to correct by, so -1 is returned.
        return -1;
    }

    @Override
    public int getAdapterTotalWidth() {
        int count = mAdapter.getTotalItemCount();
        if (count > 0) {
            int groupCount = mAdapter.getGroupIndex(count);
            // Each item takes its width plus padding, the padding after the last item is dropped,
            // and each gap counted by getGroupIndex(count) adds the extra category padding. With
            // margins 20 and 20, 10 items of width 100, padding 10, a group count of 2 and extra
            // padding 30: 40 + 1100 - 10 + 60 = 1190.
            return getMarginStart() + refStyle.marginEnd + count * (mLayoutWidth + refStyle.paddingWidth) - refStyle.paddingWidth + groupCount * getExtraCategoryPadding();
        } else {
            return 0;
        }
    }



    @Override
    public void refreshNew(String refreshCategory, String refreshValue, QuickItemLayout layout, OptionMap valueMap) {
        super.refreshNew(refreshCategory, refreshValue, layout, valueMap);

        // Every transition layout gets this view's one executor, so any work they submit to it
        // runs one task at a time.
        if(layout instanceof TransitionQuickItemLayout){
            ((TransitionQuickItemLayout) layout).setExecutorService(mExecutorService);
        }
    }

    @Override
    public void refreshValue(final String refreshCategory, final String refreshValue, QuickItemLayout layout, OptionMap valueMap){
        super.refreshValue(refreshCategory,refreshValue,layout,valueMap);

        if(layout instanceof TransitionQuickItemLayout){
            TransitionQuickItemLayout transitionItemLayout = (TransitionQuickItemLayout) layout;
            // Layouts refreshed during a scroll start animating later, when performEventFinish
            // walks the pool.
            if(!mIsScrolling) transitionItemLayout.startAnimation();
            // A layout whose value is changing is treated as the centre value, so if its names
            // match it becomes SELECTED and redraws its selection views.
            if(transitionItemLayout.getIsChanging()){ refreshSelectedTransitionLayout(transitionItemLayout, true, false); }
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet set) {
        super.initStyle(context, set);

        setClipChildren(false);
        // One executor per view, shared by all its item layouts through refreshNew.
        mExecutorService = Executors.newSingleThreadExecutor();
        mIsScrolling = false;

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }


    /**
     * With connected false and the walk passing isCenterValue false, a matching layout is flagged
     * selected and remembered in mSelectedItemLayout.
     */
    public void changedSelectedItem(String name, String itemName){
        changedSelectedItem(name,itemName,false);
    }

    /**
     * The names must be stored before the walk, because refreshSelectedTransitionLayout reads
     * them. The play flag compares only the item name, ignoring case, with refreshValue as
     * passed in.
     */
    public void changedSelectedItem(String refreshCategory, final String refreshValue, boolean connected){
        setSelectedItemName(refreshValue);
        setSelectedCategoryName(refreshCategory);

        if(mItemLayoutPool != null){
            final boolean finalConnected = connected;
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {
                    if(value instanceof TransitionQuickItemLayout){
                        final TransitionQuickItemLayout layout = (TransitionQuickItemLayout) value;
                        refreshSelectedTransitionLayout(layout, false, finalConnected);
                        if(layout.getItemName().equalsIgnoreCase(refreshValue)){
                            layout.setPlayTransition(true);
                        }else{
                            layout.setPlayTransition(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks the whole pool with no early exit, so when several layouts match, the last one visited
     * is returned; null when none match or there is no pool. The one-element array lets the
     * anonymous callback write the result.
     */
    public TransitionQuickItemLayout getItemLayout(final String category, final String itemName){

        final TransitionQuickItemLayout[] retItemLayout = {null};

        if(mItemLayoutPool != null){
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {
                    if(value instanceof TransitionQuickItemLayout){
                        final TransitionQuickItemLayout layout = (TransitionQuickItemLayout) value;
                        if(layout.getCategoryName().equalsIgnoreCase(category.toUpperCase())
                                && layout.getItemName().equalsIgnoreCase(itemName)){
                            retItemLayout[0] = layout;
                        }
                    }
                }
            });
        }

        return retItemLayout[0];
    }

    private void refreshSelectedTransitionLayout(TransitionQuickItemLayout layout, boolean isCenterValue, boolean connected){
        // Matching uses equals, so a layout's names must equal the stored upper-case names
        // exactly.
        if(layout.getItemName().equals(getSelectedItemName())
                && layout.getCategoryName().equals(getSelectedCategoryName())
        ){
            // A match has three outcomes: a layout already in SELECT during a connected change
            // only redraws; a centre value becomes SELECTED and redraws; any other match is
            // flagged selected and kept in mSelectedItemLayout. Layouts that do not match are
            // unflagged.
            if(layout.getSelectState() == TransitionQuickItemLayout.SelectType.SELECT && connected){
                layout.refreshSelectedViews();
            }else if(isCenterValue){
                layout.setSelectState(TransitionQuickItemLayout.SelectType.SELECTED);
                layout.refreshSelectedViews();
            }else{
                layout.setTransitionSelected(true);
                setSelectedItemLayout(layout);
            }
        }else {
            layout.setTransitionSelected(false);
        }
    }

    /**
     * Written only on the plain-selection branch of refreshSelectedTransitionLayout.
     */
    private TransitionQuickItemLayout mSelectedItemLayout;

    private void setSelectedItemLayout(TransitionQuickItemLayout layout){
        mSelectedItemLayout = layout;
    }

    @Override
    public void performEventFinish(){
        super.performEventFinish();
        // Restarts the animation of every pooled layout, including those stopped when the scroll
        // began, then clears the flag so refreshValue starts animations again.
        if(mItemLayoutPool != null){
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {
                    if(value instanceof TransitionQuickItemLayout){
                        ((TransitionQuickItemLayout) value).startAnimation();
                    }
                }
            });
        }
        mIsScrolling = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // Only the first scroll change after a finish walks the pool; later ticks of the same
        // scroll skip the walk until performEventFinish clears the flag.
        if(!mIsScrolling){
            mIsScrolling = true;
            if(mItemLayoutPool != null){
                mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                    @Override
                    public void enumerateValue(Object value) {
                        if(value instanceof TransitionQuickItemLayout){
                            ((TransitionQuickItemLayout) value).stopAnimation();
                        }
                    }
                });
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
