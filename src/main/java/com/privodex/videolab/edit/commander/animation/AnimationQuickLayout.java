/*
 * Shows animation presets as a two-row quick picker: a history button and category bar above a
 * guideline, and a scrolling item bar below it, with a history panel that can take the item bar's
 * place. Both adapters read the preset data from AnimationPresetData.data() and map flat item
 * indices across all groups to (group, index-in-group) pairs and back. A category tap scrolls the
 * item bar to that group's first item and closes history, and an item tap marks the item selected
 * in the item bar; both report to the EventCallback. onFinishInflate must run before
 * setHistoryLayout, onCategory or onItem, because they use the views it looks up.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.preset.animation.AnimationPresetGroup;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefView;
import com.privodex.videolab.R;

import java.util.Iterator;

public class AnimationQuickLayout extends QuickLayout {

    static final String TAG = "AnimationQuickLayout";

    // 이펙트 프리셋 데이터
    AnimationPresetData mPresetData;

    /**
     * Same object as mItemBar, held with its animation-specific type; destroy releases it and
     * clears the field.
     */
    private AnimationQuickItemScrollView mAnimationItemBar;

    /**
     * Panel shown in place of the item bar while history is open; found in onFinishInflate.
     */
    AnimationHistoryQuickLayout mAnimationHistoryQuickLayout;

    /**
     * Its alpha marks the history state: 1.0 while history is open, 0.5 while it is closed.
     */
    ImageView mHistoryImageView;

    /**
     * Underline visible only while history is open.
     */
    RefView mHistoryLineView;

    RefConstraintLayout mHistoryButtonLayout;

    /**
     * Receives category, history and item events; null until setEventCallback and cleared again by
     * destroy, so every use checks for null first.
     */
    EventCallback mEventCallback;

    public AnimationQuickLayout(@NonNull Context context) {
        super(context, null);
    }

    public AnimationQuickLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationQuickLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops the callback before the item bar is torn down, so no later event reaches the listener;
     * the null check means a second call skips the item bar.
     */
    @Override
    public void destroy() {
        super.destroy();
        mEventCallback = null;
        if (mAnimationItemBar != null) {
            mAnimationItemBar.destroy();
            mAnimationItemBar = null;
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // 프리셋 데이터
        mPresetData = AnimationPresetData.data();
        // Called before either adapter is installed, so every lookup the adapters make runs after
        // this refresh.
        mPresetData.refreshGroupIndex();

        // 카테고리 adapter 설정
        setCategoryAdapter(new QuickCategoryAdapter() {

            @Override
            public int getCount() {
                return mPresetData.getGroups().size();
            }

            @Override
            public int indexOf(Object object) {
                return mPresetData.getGroups().indexOf(object);
            }

            @Override
            public Object getCategory(int categoryIndex) {
                return mPresetData.getGroups().get(categoryIndex);
            }
        });

        // 아이템 adapter 설정
        setItemAdapter(new QuickItemAdapter() {

            @Override
            public int getTotalItemCount() {
                return mPresetData.getTotalItemCount();
            }

            @Override
            public int getGroupItemCount(int group) {
                return mPresetData.getGroup(group).getItemCount();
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
            public int getGroupItemIndex(int totalItemIndex) {
                // Subtracts each group's count in order from the flat index and keeps the last
                // non-negative remainder, which is the position inside the owning group. With
                // group sizes 3, 4, 5 and flat index 5: 5-3=2 is kept, while 2-4=-2 and -2-5=-7
                // are not, so 2 is returned (third item of the second group). An index inside the
                // first group, such as 1, never gives a non-negative remainder and is returned
                // unchanged.
                int groupItemIndex = totalItemIndex;
                Iterator<AnimationPresetGroup> iterator = mPresetData.getGroups().iterator();
                while (iterator.hasNext()) {
                    AnimationPresetGroup categoryData = iterator.next();
                    groupItemIndex -= categoryData.getItemCount();
                    if (groupItemIndex >= 0) {
                        // 결과 적용
                        totalItemIndex = groupItemIndex;
                    }
                }
                return totalItemIndex;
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
            public Object getItem(int categoryIndex, int itemIndex) {
                return mPresetData.getItem(categoryIndex, itemIndex);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //애니메이션 이펙트 바
        mAnimationItemBar = (AnimationQuickItemScrollView) mItemBar;

        //애니메이션 히스토리 버튼 정렬
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) (mHistoryButtonLayout = findViewById(R.id.av_animation_history_button)).getLayoutParams();
        // Pins the history button to the parent's top-left corner and ends it at the guideline, so
        // it shares the top row with the category bar.
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToTop = mGuideline.getId();
        mHistoryButtonLayout.setLayoutParams(layoutParams);

        // visible 적용
        mHistoryButtonLayout.setVisibility(VISIBLE);

        // The click only notifies the callback; it does not call setHistoryLayout itself.
        mHistoryButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEventCallback != null)
                    mEventCallback.onHistoryCategory();
            }
        });

        //애니메이션 카테고리 - 히스토리 버튼 사이로 배치
        layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        // Width and height 0 mean MATCH_CONSTRAINT in ConstraintLayout, so the category bar
        // stretches from the history button's end to the parent's end and from the top down to the
        // guideline.
        layoutParams.startToEnd = mHistoryButtonLayout.getId();
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToTop = mGuideline.getId();
        mCategoryBar.setLayoutParams(layoutParams);

        // 아이템 바 margin
        layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        // The item bar fills the row below the guideline, with a top margin of
        // GlobalResource.getPx(6.0f).
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToBottom = mGuideline.getId();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topMargin = (int) GlobalResource.getPx(6.0f);
        mItemBar.setLayoutParams(layoutParams);

        // Needed because three children have just received new layout params.
        requestLayout();

        //애니메이션 히스토리 퀵레이아웃
        mAnimationHistoryQuickLayout = findViewById(R.id.av_animation_history_layout);

        //애니메이션 히스토리 이미지 뷰
        mHistoryImageView = findViewById(R.id.av_animation_history_image);

        //애니메이션 라인 View
        mHistoryLineView = findViewById(R.id.av_animation_history_line);

        // visible 처리
        mHistoryImageView.setAlpha(0.5f);
        // Starts in the history-closed look, the same state setHistoryLayout(false) applies.
        mHistoryLineView.setVisibility(INVISIBLE);
    }

    public AnimationHistoryQuickLayout getAnimationHistoryQuickLayout() {
        return mAnimationHistoryQuickLayout;
    }

    /**
     * Swaps the lower row between the history panel and the item bar and sets the button's alpha
     * and underline to match. On opening, the panel is refreshed and given the item bar's current
     * selected item name. It depends on the views found in onFinishInflate.
     */
    public void setHistoryLayout(boolean isVisible) {
        if (isVisible) {
            //애니메이션 히스토리 퀵레이아웃
            mAnimationHistoryQuickLayout.setVisibility(VISIBLE);

            //애니메이션 히스토리 이미지 뷰
            mHistoryImageView.setAlpha(1.0f);

            //애니메이션 라인 View
            mHistoryLineView.setVisibility(VISIBLE);

            //애니메이션 아이템 리스트
            mItemBar.setVisibility(INVISIBLE);

            //애니메이션 히스토리 UI 및 정보 갱신
            mAnimationHistoryQuickLayout.setRefresh();
            mAnimationHistoryQuickLayout.setSelectedItem(mAnimationItemBar.getSelectedItemName());
            mAnimationHistoryQuickLayout.invalidate();
        } else {
            //애니메이션 히스토리 퀵레이아웃
            mAnimationHistoryQuickLayout.setVisibility(GONE);

            //애니메이션 히스토리 이미지 뷰
            mHistoryImageView.setAlpha(0.5f);

            //애니메이션 라인 View
            mHistoryLineView.setVisibility(INVISIBLE);

            //애니메이션 아이템 리스트
            mItemBar.setVisibility(VISIBLE);
        }
    }


    /**
     * The tap is ignored entirely, with no callback, while the item bar is still animating a
     * scroll or when the tapped group has no items.
     */
    @Override
    public void onCategory(int category, Object categoryObject) {
        AnimationPresetGroup categoryData = (AnimationPresetGroup) categoryObject;

        if(!mItemBar.getAnimationScrolling() && categoryData.getItems().size() > 0) {
            // 아이템 스크롤
            int itemIndex = 0;
            // The flat index of a group's first item is the sum of the sizes of all earlier
            // groups; with sizes 3 and 4, category 1 gives 3 and category 0 gives 0.
            for (int i = 0; i < category; i++) {
                itemIndex += mItemAdapter.getGroupItemCount(i);
            }

            // 카테고리 바 상태 변경
            mCategoryBar.setSelectedIndex(category);

            // The first group scrolls with scrollToCenter, every other group with scrollTo.
            if (itemIndex == 0) {
                mItemBar.scrollToCenter(itemIndex, true);
            } else {
                mItemBar.scrollTo(itemIndex, true);
            }

            // Choosing a category always closes the history panel and brings the item bar back.
            setHistoryLayout(false);

            if(mEventCallback != null)
                mEventCallback.onCategory(category, categoryObject);
        }
    }

    /**
     * Runs the base handling first. When the selected category is a name layout and the item is an
     * animation preset, it looks up the item's view by category name and preset name; the
     * selection change and the callback happen only if that view exists.
     */
    @Override
    public void onItem(Object categoryObject, Object itemObject) {
        super.onItem(categoryObject, itemObject);

        if (mCategoryBar.getSelectedLayout() instanceof QuickCategoryNameLayout && itemObject instanceof AnimationPresetItem) {
            QuickCategoryNameLayout quickLayout = (QuickCategoryNameLayout) mCategoryBar.getSelectedLayout();
            AnimationPresetItem quickItem = (AnimationPresetItem) itemObject;

            // 효과 선택 UI 변경
            if (mItemBar instanceof AnimationQuickItemScrollView) {
                AnimationQuickItemScrollView itemRecyclerView = (AnimationQuickItemScrollView) mItemBar;
                AnimationQuickItemLayout quickItemLayout = itemRecyclerView.getItemLayout(quickLayout.getCategoryName(), quickItem.getName());
                if(quickItemLayout != null) {
                    itemRecyclerView.changedSelectedItem(quickLayout.getCategoryName(), quickItem.getName());
                    if(mEventCallback != null)
                        mEventCallback.onCategoryItem(categoryObject, itemObject, quickItemLayout);
                }
            }
        }
    }

    public AnimationPresetData getPresetData() {
        return mPresetData;
    }

    /**
     * Unchecked cast of the adapter installed in initStyle; the element type is not checked at
     * runtime.
     */
    public QuickItemAdapter<AnimationPresetItem> getItemAdapter() {
        return (QuickItemAdapter<AnimationPresetItem>) mItemAdapter;
    }

    @Override
    public AnimationQuickItemScrollView getItemBar() {
        return (AnimationQuickItemScrollView) super.getItemBar();
    }

    // Animation History 확인
    public boolean isHistoryShown() {
        // View.isShown is true only when the panel and all its ancestors are visible, so this
        // returns false while the whole layout is hidden even if the panel itself is VISIBLE.
        return mAnimationHistoryQuickLayout.isShown();
    }


    /**
     * The history panel receives the callback only if onFinishInflate has already found it; a
     * callback set earlier reaches this layout alone.
     */
    public void setEventCallback(EventCallback eventCallback) {
        mEventCallback = eventCallback;
        if(mAnimationHistoryQuickLayout != null) {
            mAnimationHistoryQuickLayout.setEventCallback(eventCallback);
        }
    }

    /**
     * This class calls onCategory, onHistoryCategory and onCategoryItem itself, and it also hands
     * the same callback to the history panel.
     */
    public interface EventCallback {
        void onCategory(int category, Object object);
        void onHistoryCategory();
        void onCategoryItem(Object categoryObject, Object itemObject, AnimationQuickItemLayout quickItemLayout);
        void onHistoryCategoryItem(Object categoryObject, Object itemObject, AnimationQuickItemLayout quickItemLayout);
    }
}
