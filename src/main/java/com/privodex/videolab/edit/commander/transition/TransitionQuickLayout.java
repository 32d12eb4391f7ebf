/*
 * Transition picker panel that binds the shared TransitionPresetData to the category bar and the
 * item bar, places a history button beside the category bar, and switches between the item bar and
 * a history layout. initStyle installs adapters that answer from the preset groups.
 * onFinishInflate then sets constraints around mGuideline and finds the history views, so the
 * history methods work only after inflation. Category taps scroll the item bar to that group's
 * first item and hide history; item taps flag the matching item layout in the item bar and report
 * it through EventCallback, which setEventCallback also passes to the history layout.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetGroup;
import com.privodex.preset.transition.TransitionPresetItem;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefView;
import com.privodex.videolab.R;

public class TransitionQuickLayout extends QuickLayout {

    final static String TAG = "TransitionQuickLayout";

        /**
         * Receives picks from the panel: onCategory and onCategoryItem from the two bars,
         * onHistoryCategory from the history button; onHistoryCategoryItem is not called in this
         * class, but the same callback is handed to the history layout.
         */
        public interface EventCallback {
        void onCategory(int index, Object value);
        void onCategoryItem(Object category, Object value, TransitionQuickItemLayout itemLayout);
        void onHistoryCategory();
        void onHistoryCategoryItem(Object category, Object value, TransitionQuickItemLayout itemLayout);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Widgets

    EventCallback mEventCallback;
    TransitionHistoryQuickLayout mTransitionHistoryQuickLayout;
    RefConstraintLayout mHistoryButtonLayout;
    ImageView mHistoryImageView;
    RefView mHistoryLineView;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Presets

    TransitionPresetData mPresetData;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor

    public TransitionQuickLayout(Context context) { super(context, null); }
    public TransitionQuickLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public TransitionQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Drops the callback, so the null-guarded taps report nothing afterwards, and destroys the
     * item bar through its typed reference, which is then cleared.
     */
    @Override
    public void destroy() {
        super.destroy();

        mEventCallback = null;

        if(mTransitionItemBar != null) {
            mTransitionItemBar.destroy();
            mTransitionItemBar = null;
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Group indices are refreshed before the adapters below are installed, since they answer
        // getGroupIndex and the item lookups from this data.
        mPresetData = TransitionPresetData.data();
        mPresetData.refreshGroupIndex();

        setCategoryAdapter(new QuickCategoryAdapter() {
            @Override
            public int getCount() { return mPresetData.getGroups().size(); }

            @Override
            public int indexOf(Object category) { return mPresetData.getGroups().indexOf(category);}

            @Override
            public Object getCategory(int index) { return mPresetData.getGroups().get(index); }
        });

        setItemAdapter(new QuickItemAdapter() {

            @Override
            public int getTotalItemCount() { return mPresetData.getTotalItemCount(); }

            @Override
            public int getGroupItemCount(int index) { return mPresetData.getGroup(index).getItemCount(); }

            @Override
            public int groupItemIndexOf(Object item) { return mPresetData.groupItemIndexOf(item); }

            @Override
            public int totalItemIndexOf(Object item) { return mPresetData.totalItemIndexOf(item); }

            // Subtracts group sizes while the rest stays non-negative. With groups [3, 4, 5], position
            // 5 gives 2 and position 8 gives 1. A position inside the first group comes back
            // unchanged.
            @Override
            public int getGroupItemIndex(int position) {
                int remains = position;
                int result = position;
                for (TransitionPresetGroup group : mPresetData.getGroups()) {
                    remains = remains - group.getItemCount();
                    // A position at or past the total count ends at the last rest that stayed
                    // non-negative; with groups [3, 4, 5], position 12 leaves 9, 5, 0 and gives 0.
                    if (remains >= 0) result = remains;
                }

                return result;
            }

            @Override
            public int getGroupIndex(int position) { return mPresetData.getGroupIndex(position); }

            @Override
            public Object getItem(int index) { return mPresetData.getItem(index); }

            @Override
            public Object getItem(int categoryIndex, int index) { return mPresetData.getItem(categoryIndex, index); }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated item bar must be a TransitionQuickItemScrollView, or this cast throws; the
        // typed reference is used by setHistoryLayout and destroy.
        mTransitionItemBar = (TransitionQuickItemScrollView) mItemBar;

        mHistoryButtonLayout = findViewById(R.id.av_transition_history_button);
        // The history button is pinned to the parent's top-start corner, bounded below by the
        // guideline, and shown.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mHistoryButtonLayout.getLayoutParams();
        params.startToStart = ConstraintSet.PARENT_ID;
        params.topToTop = ConstraintSet.PARENT_ID;
        params.bottomToTop = mGuideline.getId();
        mHistoryButtonLayout.setLayoutParams(params);
        mHistoryButtonLayout.setVisibility(VISIBLE);

        mHistoryButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEventCallback != null){ mEventCallback.onHistoryCategory(); }
            }
        });

        // Zero width and height with constraints on both sides make the category bar fill from the
        // history button's end to the parent's end, above the guideline.
        params = new ConstraintLayout.LayoutParams(0, 0);
        params.startToEnd = mHistoryButtonLayout.getId();
        params.endToEnd = ConstraintSet.PARENT_ID;
        params.topToTop = ConstraintSet.PARENT_ID;
        params.bottomToTop = mGuideline.getId();
        mCategoryBar.setLayoutParams(params);

        // The item bar fills the full width below the guideline, with a top margin of
        // GlobalResource.getPx(6f).
        params = new ConstraintLayout.LayoutParams(0, 0);
        params.startToStart = ConstraintSet.PARENT_ID;
        params.endToEnd = ConstraintSet.PARENT_ID;
        params.topToBottom = mGuideline.getId();
        params.bottomToBottom = ConstraintSet.PARENT_ID;
        params.topMargin = (int) GlobalResource.getPx(6f);
        mItemBar.setLayoutParams(params);

        requestLayout();

        mTransitionHistoryQuickLayout = findViewById(R.id.av_transition_history_layout);

        mHistoryImageView = findViewById(R.id.av_transition_history_image);
        mHistoryLineView = findViewById(R.id.av_transition_history_line);

        // The history controls start in the same look that setHistoryLayout(false) gives them: a
        // dimmed icon and no underline.
        mHistoryImageView.setAlpha(0.5f);
        mHistoryLineView.setVisibility(INVISIBLE);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // About HistoryView

    public TransitionHistoryQuickLayout getTransitionHistoryQuickLayout(){ return mTransitionHistoryQuickLayout; }

    /**
     * Showing makes the history layout and underline visible, sets the icon to full alpha and
     * makes the item bar INVISIBLE, so it keeps its place; the history list is refreshed and given
     * the item bar's selected name, which is upper case, or null before any selection. Hiding
     * reverses this and removes the history layout with GONE. Both need onFinishInflate to have
     * run.
     */
    public void setHistoryLayout(boolean isShown){

        if(isShown){
            mTransitionHistoryQuickLayout.setVisibility(VISIBLE);
            mHistoryImageView.setAlpha(1f);
            mHistoryLineView.setVisibility(VISIBLE);
            mItemBar.setVisibility(INVISIBLE);
            mTransitionHistoryQuickLayout.setRefresh();
            mTransitionHistoryQuickLayout.setSelectedItem(mTransitionItemBar.getSelectedItemName());
            mTransitionHistoryQuickLayout.invalidate();
        }else{
            mTransitionHistoryQuickLayout.setVisibility(GONE);
            mHistoryImageView.setAlpha(0.5f);
            mHistoryLineView.setVisibility(INVISIBLE);
            mItemBar.setVisibility(VISIBLE);
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Category / Item Events

    @Override
    public void onCategory(int index, Object value) {
        TransitionPresetGroup category = (TransitionPresetGroup) value;

        // Taps are ignored while getAnimationScrolling reports true and for a group with no items.
        if (!mItemBar.getAnimationScrolling() && category.getItems().size() > 0) {

            // position is the overall index of the group's first item, the sum of the earlier
            // group sizes; with groups [3, 4, 5], index 2 gives 7.
            int position = 0;
            for (int i = 0; i < index; i++) {
                position += (mItemAdapter.getGroupItemCount(i));
            }

            // The tapped category is the selected one, whose items a tap then picks (onItem).
            mCategoryBar.setSelectedIndex(index);
            scrollToCenterCategory(index, true);
            // Only position 0, the very first item, goes through scrollToCenter; any other start
            // goes through scrollTo.
            if (position == 0) {
                mItemBar.scrollToCenter(position, true);
            } else {
                mItemBar.scrollTo(position, true);
            }

            // A category tap always returns to the item bar, even when history was showing.
            setHistoryLayout(false);

            if(mEventCallback != null){ mEventCallback.onCategory(index, value); }
        }
    }

    @Override
    public void onItem(Object category, Object value) {
        super.onItem(category, value);

        // The item is looked up by the category bar's selected name, not the category argument.
        // The selection changes, with connected false, and the callback fires only when a pooled
        // layout matches that category and preset name.
        if(mCategoryBar.getSelectedLayout() instanceof QuickCategoryNameLayout
                && value instanceof TransitionPresetItem){
            QuickCategoryNameLayout categoryNameLayout =  (QuickCategoryNameLayout) mCategoryBar.getSelectedLayout();
            TransitionPresetItem preset = (TransitionPresetItem) value;

            if(mItemBar instanceof TransitionQuickItemScrollView){
                TransitionQuickItemScrollView transitionQuickScrollView = (TransitionQuickItemScrollView) mItemBar;
                TransitionQuickItemLayout layout = transitionQuickScrollView.getItemLayout(categoryNameLayout.getCategoryName(), preset.getName());

                if(layout != null){
                    transitionQuickScrollView.changedSelectedItem(categoryNameLayout.getCategoryName(), preset.getName());
                    if(mEventCallback != null){
                        mEventCallback.onCategoryItem(category, value, layout);
                    }

                }
            }
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Methods

    public TransitionPresetData getPresetData(){ return mPresetData; }
    public QuickItemAdapter<TransitionPresetItem> getItemAdapter(){ return mItemAdapter; }
    @Override
    public TransitionQuickItemScrollView getItemBar() { return (TransitionQuickItemScrollView) super.getItemBar(); }

    /**
     * View.isShown is also false when an ancestor is hidden or the view is detached, not only when
     * history is closed.
     */
    public boolean isHistoryShown() { return  mTransitionHistoryQuickLayout.isShown(); }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private TransitionQuickItemScrollView mTransitionItemBar;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // about EventListener

    public void setEventCallback(final EventCallback callback){
        // The history layout gets the callback only once onFinishInflate has found it; a callback
        // set before then is not passed on later.
        mEventCallback = callback;

        if(mTransitionHistoryQuickLayout != null){
            mTransitionHistoryQuickLayout.setEventCallback(callback);
        }
    }


}
