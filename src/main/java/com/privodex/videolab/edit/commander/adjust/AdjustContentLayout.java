/*
 * Builds a horizontally scrolling row of adjustment menu buttons, with thin line views between
 * some of them, and labels each button with its current value. onFinishInflate finds the scroll
 * view and its inner layout by id, registers every child of the inner layout and wires button
 * clicks, then positions the children left to right with a ConstraintSet whose running offset also
 * becomes the inner layout's width. setMenuButtonValues reads each option from an OptionMap,
 * falling back to AdjustOption defaults, and decides per button whether a value label is shown. A
 * click centers the button in the scroll view and is then forwarded to the registered
 * OnEventListener.
 */
package com.privodex.videolab.edit.commander.adjust;

import static com.privodex.videolab.edit.commander.adjust.AdjustOption.BRIGHTNESS;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.COLOR_TEMP;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.CONTRAST;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.FADE;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.HIGHLIGHTS;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.HUE;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.RESET;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.SATURATION;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.SHADOWS;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.SHARPEN;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.TINT;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.VIBRANCE;
import static com.privodex.videolab.edit.commander.adjust.AdjustOption.VIGNETTING;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.ui.commander.ContentLayout;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.lang.OptionMap;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AdjustContentLayout extends ContentLayout {

    /**
     * Inner layout holding the menu children; found by id in onFinishInflate and needed by both
     * initMenuButton and refreshConstraintSet.
     */
    protected ConstraintLayout mMenuScrollLayout;
    /**
     * Rebuilt from scratch on each refreshConstraintSet call.
     */
    protected ConstraintSet mMenuScrollLayoutSet;
    protected HorizontalScrollView mMenuScrollView;
    /**
     * Only the MenuButton children, in child order; getMenuButton searches this list by tag.
     */
    protected List<MenuButton> mMenuButtons;
    /**
     * Every child of the inner layout, buttons and line views alike, in child order; this order
     * decides the left-to-right positions.
     */
    protected List<View> mMenuViews;

    // 이벤트 리스너
    private OnEventListener mEventListener;

    public AdjustContentLayout(@NonNull Context context) {
        super(context, null);
    }

    public AdjustContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 스타일 초기화 함수
     */
    @Override
    protected void initStyle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super.initStyle(context, attrs);

        // 자식 클리핑 해제
        setClipChildren(false);
    }

    /**
     * 자체 초기화 함수
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final AdjustContentLayout layout = this;

        mMenuButtons = new ArrayList<>();
        mMenuViews = new ArrayList<>();

        // 자식 순환
        UIUtil.enumerateChild(this, (child, childID, childName) -> {

            // 메뉴 스크롤 뷰
            if (child instanceof HorizontalScrollView && layout.mMenuScrollView == null) {
                if (childID == R.id.av_menu_scroll_view) {
                    layout.mMenuScrollView = (HorizontalScrollView) child;
                    layout.mMenuScrollView.setHorizontalScrollBarEnabled(false);
                    layout.mMenuScrollView.setVerticalScrollBarEnabled(false);
                }
            }
            // 메뉴 스크롤 레이아웃
            else if (child instanceof RefConstraintLayout && layout.mMenuScrollLayout == null) {
                if (childID == R.id.av_menu_scroll_layout) {
                    layout.mMenuScrollLayout = (ConstraintLayout) child;
                }
            }
        });

        // initMenuButton must run first: it assigns the ids and fills mMenuViews that
        // refreshConstraintSet connects.
        initMenuButton();
        refreshConstraintSet();
    }

    /**
     * 메뉴 버튼 초기화 함수
     */
    private void initMenuButton() {
        // 메뉴 뷰들 아이디 설정
        for (int i=0; i<mMenuScrollLayout.getChildCount(); i++) {
            View child = mMenuScrollLayout.getChildAt(i);
            // Each child gets a freshly generated id, replacing any id from XML, so the
            // ConstraintSet can address every child.
            child.setId(View.generateViewId());

            if (child instanceof MenuButton) {

                MenuButton button = (MenuButton) child;

                // 버튼 클릭 리스너 설정
                button.setOnClickListener(v -> {
                    onMenuButtonClicked(button);
                });

                mMenuButtons.add(button);
            }

            mMenuViews.add(child);
        }

        // 리셋 버튼 설정
        AdjustMenuButton initialItem = (AdjustMenuButton) getMenuButton(RESET);
        initialItem.setSelected(false);
        initialItem.setUsingPressed(true);
    }

    /**
     * 메뉴 버튼 리스너 설정 함수
     */
    public void setOnEventListener(OnEventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * 메뉴 버튼 값 설정 함수
     */
    public void setMenuButtonValues(AdjustOption activeOption, OptionMap valueMap) {

        // Defaults come per layer, and list index matters: for "light", indexes 0 to 4 feed
        // brightness, contrast, fade, highlights and shadows; any key missing from valueMap takes
        // the default at the matching index.
        List<Double> defaultLightValues = (ArrayList<Double>) AdjustOption.asLayerValues(null, "light", true);

        double brightness = valueMap.containsKey(BRIGHTNESS.asString()) ? valueMap.getDouble(BRIGHTNESS.asString()) : defaultLightValues.get(0);
        double contrast = valueMap.containsKey(CONTRAST.asString()) ? valueMap.getDouble(CONTRAST.asString()) : defaultLightValues.get(1);
        double fade = valueMap.containsKey(FADE.asString()) ? valueMap.getDouble(FADE.asString()) : defaultLightValues.get(2);
        double highlights = valueMap.containsKey(HIGHLIGHTS.asString()) ? valueMap.getDouble(HIGHLIGHTS.asString()) : defaultLightValues.get(3);
        double shadows = valueMap.containsKey(SHADOWS.asString()) ? valueMap.getDouble(SHADOWS.asString()) : defaultLightValues.get(4);

        List<Double> defaultColorValues = (ArrayList<Double>) AdjustOption.asLayerValues(null, "color", true);

        double hue = valueMap.containsKey(HUE.asString()) ? valueMap.getDouble(HUE.asString()) : defaultColorValues.get(0);
        double saturation = valueMap.containsKey(SATURATION.asString()) ? valueMap.getDouble(SATURATION.asString()) : defaultColorValues.get(1);
        double vibrance = valueMap.containsKey(VIBRANCE.asString()) ? valueMap.getDouble(VIBRANCE.asString()) : defaultColorValues.get(2);
        double colorTemp = valueMap.containsKey(COLOR_TEMP.asString()) ? valueMap.getDouble(COLOR_TEMP.asString()) : defaultColorValues.get(3);
        double tint = valueMap.containsKey(TINT.asString()) ? valueMap.getDouble(TINT.asString()) : defaultColorValues.get(4);

        List<Double> defaultSharpenValues = (ArrayList<Double>) AdjustOption.asLayerValues(null, "sharpen", true);
        double sharpen = valueMap.containsKey(SHARPEN.asString()) ? valueMap.getDouble(SHARPEN.asString()) : defaultSharpenValues.get(0);

        List<Double> defaultVignettingValues = (ArrayList<Double>) AdjustOption.asLayerValues(null, "vignetting", true);
        double vignetting = valueMap.containsKey(VIGNETTING.asString()) ? valueMap.getDouble(VIGNETTING.asString()) : defaultVignettingValues.get(0);

        boolean isLast = valueMap.getBoolean("isLast");

        // Every option is updated, so a button whose value is no longer changed loses its label.
        setMenuButtonValue(activeOption, BRIGHTNESS, brightness, isLast);
        setMenuButtonValue(activeOption, CONTRAST, contrast, isLast);
        setMenuButtonValue(activeOption, FADE, fade, isLast);
        setMenuButtonValue(activeOption, HIGHLIGHTS, highlights, isLast);
        setMenuButtonValue(activeOption, SHADOWS, shadows, isLast);
        setMenuButtonValue(activeOption, HUE, hue, isLast);
        setMenuButtonValue(activeOption, SATURATION, saturation, isLast);
        setMenuButtonValue(activeOption, VIBRANCE, vibrance, isLast);
        setMenuButtonValue(activeOption, COLOR_TEMP, colorTemp, isLast);
        setMenuButtonValue(activeOption, TINT, tint, isLast);
        setMenuButtonValue(activeOption, SHARPEN, sharpen, isLast);
        setMenuButtonValue(activeOption, VIGNETTING, vignetting, isLast);
    }

    /**
     * 메뉴 버튼 값 설정 함수
     */
    private void setMenuButtonValue(AdjustOption activeOption, AdjustOption currentOption, double value, boolean isLast) {
        // A label shows when currentOption.isChanged(value) is true; when isLast is false the
        // active option is also labeled even if unchanged. For example, with HUE active and an
        // unchanged hue, the label appears when isLast is false and is hidden when isLast is true.
        AdjustMenuButton button = (AdjustMenuButton) getMenuButton(currentOption);
        if (isLast && !currentOption.isChanged(value)) {
            // 값이 변경된 경우에만 보이도록 설정
            button.setValueText(null);
            return;
        } else {
            if (activeOption != currentOption && !currentOption.isChanged(value)) {
                button.setValueText(null);
                return;
            } else {
                button.setValueText(currentOption.asSeekBarValueString((float) value, false));
            }
        }
    }

    /**
     * 메뉴 스크롤 뷰 중심 이동 처리 함수
     */
    public void scrollToMenuButtonCenter(MenuButton button) {
        // The null check lets this be called before onFinishInflate has found the scroll view.
        if (mMenuScrollView != null) {
            mMenuScrollView.scrollToCenter(button);
        }
    }

    /**
     * 메뉴 버튼 갯수 반환 함수
     */
    public int getMenuButtonSize() {
        // Returns 0 until onFinishInflate has created the list.
        return mMenuButtons != null ? mMenuButtons.size() : 0;
    }

    /**
     * 메뉴 버튼 반환 함수
     */
    public MenuButton getMenuButton(AdjustOption option) {
        // Linear search that converts each button's tag with AdjustOption.fromString and returns
        // the first button matching option, or null if none does.
        for (MenuButton button : mMenuButtons) {
            if (AdjustOption.fromString((String) button.getTag()) == option) {
                return button;
            }
        }
        return null;
    }

    // <editor-fold desc="LineView Properties">

    public int getLineViewWidth() {
        // Line view sizes in pixels, converted by GlobalResource.getPxInt; refreshConstraintSet
        // applies them to every non-button child.
        return GlobalResource.getPxInt(1f);
    }

    public int getLineViewHeight() {
        return GlobalResource.getPxInt(16f);
    }

    public int getLineViewTopMargin() {
        return GlobalResource.getPxInt(1f);
    }

    public int getLineViewHorizontalMargin() {
        return GlobalResource.getPxInt(6f);
    }

    // </editor-fold>

    /**
     * 오토레이아웃 갱신 함수
     */
    protected void refreshConstraintSet() {

        // Cloning from the live layout keeps any constraints not touched below; the menu views'
        // constraints are then overwritten.
        mMenuScrollLayoutSet = new ConstraintSet();
        mMenuScrollLayoutSet.clone(mMenuScrollLayout);

        // Running x offset: each child's start is pinned to the parent's start at the current
        // offset, then the offset grows by that child's width plus its trailing gap. For example,
        // with horizontal 16, button width 56, paddingWidth 8 and line margin 6, a button at 16
        // followed by another button moves the offset to 80; that second button, followed by a
        // line, moves it to 142.
        AtomicReference<Integer> horizontalMargin = new AtomicReference<>(refStyle.horizontal);

        for (int i=0; i<mMenuViews.size(); i++) {

            View menuView = mMenuViews.get(i);
            mMenuScrollLayoutSet.connect(menuView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
            mMenuScrollLayoutSet.connect(menuView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);

            mMenuScrollLayoutSet.connect(menuView.getId(), ConstraintSet.START, 0, ConstraintSet.START, horizontalMargin.get());

            // The last view is also pinned to the parent's end with the same side margin that
            // began the row.
            if (i == mMenuViews.size()-1) {
                mMenuScrollLayoutSet.connect(menuView.getId(), ConstraintSet.END, 0, ConstraintSet.END, refStyle.horizontal);
            }

            if (menuView instanceof MenuButton) {

                MenuButton button = (MenuButton) menuView;

                mMenuScrollLayoutSet.constrainWidth(button.getId(), refStyle.width);
                // When called from onFinishInflate no measure pass has run, so this is 0, which
                // ConstraintSet treats as MATCH_CONSTRAINT and lets the top and bottom connections
                // decide the height.
                mMenuScrollLayoutSet.constrainHeight(button.getId(), getMeasuredHeight());

                int paddingWidth = refStyle.paddingWidth;

                // A button followed by a line view uses the line margin as its gap, so a line has
                // the same space on both sides; the last button keeps paddingWidth.
                if (i+1 <= mMenuViews.size()-1) {
                    if (!(mMenuViews.get(i+1) instanceof MenuButton)) {
                        paddingWidth = getLineViewHorizontalMargin();
                    }
                }

                horizontalMargin.set(horizontalMargin.get() + refStyle.width + paddingWidth);
            }
            else {

                // Replaces the top connection made above, offsetting the line from the top by
                // getLineViewTopMargin.
                mMenuScrollLayoutSet.connect(menuView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getLineViewTopMargin());
                mMenuScrollLayoutSet.constrainWidth(menuView.getId(), getLineViewWidth());
                mMenuScrollLayoutSet.constrainHeight(menuView.getId(), getLineViewHeight());

                horizontalMargin.set(horizontalMargin.get() + getLineViewWidth() + getLineViewHorizontalMargin());
            }
        }

        // The inner layout's width becomes the final offset, trailing gap of the last child
        // included, so the scroll view can reach every child.
        mMenuScrollLayoutSet.constrainWidth(mMenuScrollLayout.getId(), horizontalMargin.get());

        mMenuScrollLayoutSet.applyTo(mMenuScrollLayout);
    }

    /**
     * 메뉴 아이템 클릭 처리 함수
     */
    protected void onMenuButtonClicked(MenuButton button) {
        // Centering happens before the listener is notified.
        mMenuScrollView.scrollToCenter(button);

        if (mEventListener != null) {
            mEventListener.onButtonClicked(button);
        }
    }

    /**
     * 이벤트 리스너 인터페이스
     */
    public interface OnEventListener {

        // 버튼 클릭 이벤트 리스너
        void onButtonClicked(MenuButton button);
    }
}
