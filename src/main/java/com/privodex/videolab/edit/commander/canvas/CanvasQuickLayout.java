/*
 * A quick menu with three categories, FORMAT, RESIZE and BACKGROUND, whose content panels are
 * looked up after inflation from the content layout's map under the keys "format", "resize" and
 * "background". It forwards refresh calls and listener registrations to the matching panel. It
 * also owns a color palette overlay that it fades in and out. The listener setters skip a missing
 * panel, while the refresh and select methods assume onFinishInflate has already found the panels.
 */
package com.privodex.videolab.edit.commander.canvas;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.geometry.Ratio;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.color.palette.ColorPaletteWrapLayout;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.videolab.R;

import java.util.ArrayList;
import java.util.List;

public class CanvasQuickLayout extends QuickLayout<CanvasCommand.Type, Object> {

    /**
     * These two dimension ids give the category bar height and content height that
     * defaultGuidelineRatio divides.
     */
    private int mQuickCategoryHeightId = R.dimen.av_canvas_commander_quick_category_height;
    private int mContentHeightId = R.dimen.av_canvas_commander_content_height;

    protected List<CanvasCommand.Type> mCategoryTypeList;

    private CanvasQuickContentLayout mCanvasQuickContentLayout;

    private CanvasContentFormatLayout mFormatContentLayout;
    private CanvasContentResizeLayout mResizeContentLayout;
    private CanvasContentBackgroundLayout mBackgroundContentLayout;

    private ColorPaletteWrapLayout mColorPaletteWrapLayout;

    /* 게터 */

    public CanvasContentFormatLayout getFormatContentLayout() {
        return mFormatContentLayout;
    }

    public CanvasContentResizeLayout getResizeContentLayout() {
        return mResizeContentLayout;
    }

    public CanvasContentBackgroundLayout getBackgroundContentLayout() {
        return mBackgroundContentLayout;
    }

    public CanvasQuickLayout(Context context) {
        super(context, null);
    }

    public CanvasQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    @Override
    protected double defaultGuidelineRatio() {
        // Category height over content height; for example, 40 over 160 gives a ratio of 0.25.
        return GlobalResource.getDimension(mQuickCategoryHeightId) / GlobalResource.getDimension(mContentHeightId);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {

        super.initStyle(context, attrs);

        // 카테고리 항목 목록

        mCategoryTypeList = new ArrayList<>();

        // The insertion order defines the adapter indexes: FORMAT is 0, RESIZE is 1 and BACKGROUND
        // is 2.
        mCategoryTypeList.add(CanvasCommand.Type.FORMAT);
        mCategoryTypeList.add(CanvasCommand.Type.RESIZE);
        mCategoryTypeList.add(CanvasCommand.Type.BACKGROUND);

        // 어댑터. //

        setCategoryAdapter(new QuickCategoryAdapter<CanvasCommand.Type>() {

            @Override
            public int getCount() {

                return mCategoryTypeList.size();

            }

            @Override
            public int indexOf(CanvasCommand.Type object) {

                // Returns -1 for a type not in the list.
                return mCategoryTypeList.indexOf(object);

            }

            @Override
            public CanvasCommand.Type getCategory(int index) {

                return mCategoryTypeList.get(index);

            }

        });

    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Guarded so the lookup runs once. Each map key must map to a view, or the chained
        // findViewById call has nothing to search.
        if (mCanvasQuickContentLayout == null) {

            mCanvasQuickContentLayout = (CanvasQuickContentLayout) findViewById(com.privodex.R.id.ui_quick_content_layout);

            // Category Format
            mFormatContentLayout = (CanvasContentFormatLayout) mCanvasQuickContentLayout.getContentLayoutMap().get("format")
                    .findViewById(R.id.av_canvas_commander_format_content_layout);

            // Category Resize
            mResizeContentLayout = (CanvasContentResizeLayout) mCanvasQuickContentLayout.getContentLayoutMap().get("resize")
                    .findViewById(R.id.av_canvas_commander_resize_content_layout);

            // Category Background
            mBackgroundContentLayout = (CanvasContentBackgroundLayout) mCanvasQuickContentLayout.getContentLayoutMap().get("background")
                    .findViewById(R.id.av_canvas_commander_background_content_layout);

        }

        // The palette starts fully transparent and GONE, so the first show fades alpha from 0 to
        // 1.
        if (mColorPaletteWrapLayout == null) {

            mColorPaletteWrapLayout = (ColorPaletteWrapLayout) findViewById(R.id.av_canvas_background_palette_wrap_layout);
            mColorPaletteWrapLayout.setBackgroundResource(R.drawable.fakeblur_bg);
            mColorPaletteWrapLayout.setAlpha(0f);
            mColorPaletteWrapLayout.setVisibility(GONE);

        }

    }

    /**
     * 처리
     */

    public void showHideColorPalette(boolean isShow) {

        if (isShow) {

            // Made visible before the fade so the alpha animation can be seen.
            mColorPaletteWrapLayout.setVisibility(VISIBLE);

            GlobalAnimator.animateView(mColorPaletteWrapLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {

                    holders.add(GlobalAnimator.getAlphaHolder(1.0f));

                }

            });

        } else {

            // On hide, visibility is set to GONE only in the completion runnable, after alpha
            // reaches 0, so the fade-out stays visible.
            GlobalAnimator.animateView(mColorPaletteWrapLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {

                    holders.add(GlobalAnimator.getAlphaHolder(0.0f));

                }

            }, new Runnable() {

                @Override
                public void run() {

                    mColorPaletteWrapLayout.setVisibility(GONE);

                }

            });

        }

    }

    /**
     * Forwarded to the background panel, which must already be set by onFinishInflate.
     */
    public void selectPaletteItemLayout(boolean isSelect) {

        mBackgroundContentLayout.selectPaletteItemLayout(isSelect);

    }

    public void selectDropperItemLayout(boolean isSelect) {

        mBackgroundContentLayout.selectDropperItemLayout(isSelect);

    }

    /**
     * Delegates to the format panel, which picks the button matching targetAGRatio relative to the
     * track's origin ratio.
     */
    public void refreshFormatCurrentButton(MultiTrack multiTrack, final Ratio targetAGRatio) {

        mFormatContentLayout.refreshCurrentButton(multiTrack, targetAGRatio);

    }

    /**
     * Applies only the keys present. "canvas-transform" must hold a Transform3D and
     * "canvas-preset" a ColorPresetItem, because both values are cast directly.
     */
    public void refreshCommandOptionMap(final OptionMap optionMap) {

        // NOTE. 캔버스 리사이즈 콘텐츠 리프레시
        if (optionMap.containsKey("canvas-transform")) {
            mResizeContentLayout.refreshTransform((Transform3D) optionMap.get("canvas-transform"));
        }

        // NOTE. 캔버스 배경 콘텐츠 리프레시
        if (optionMap.containsKey("canvas-preset")) {

            ColorPresetItem preset = (ColorPresetItem) optionMap.get("canvas-preset");

            mBackgroundContentLayout.refreshItemAndValues(preset);

        }

    }


    /* 메소드 */

    // 색상표 이벤트 등록.
    public void setColorPaletteWrapLayoutEventListener(ColorPaletteWrapLayout.OnEventListener onEventListener) {

        // If the palette has not been found yet, the listener is dropped rather than kept for
        // later; the same holds for the three panel setters below.
        if (mColorPaletteWrapLayout != null) {
            mColorPaletteWrapLayout.setOnEventListener(onEventListener);
        }

    }

    // 배경 퀵 메뉴바 이벤트 등록.
    public void setBackgroundOnEventListener(CanvasContentBackgroundLayout.OnEventListener onEventListener) {

        if (mBackgroundContentLayout != null) {
            mBackgroundContentLayout.setOnEventListener(onEventListener);
        }

    }

    // 포멧 퀵 메뉴바 이벤트 등록.
    public void setFormatOnEventListener(CanvasContentFormatLayout.OnEventListener onEventListener) {

        if (mFormatContentLayout != null) {
            mFormatContentLayout.setOnEventListener(onEventListener);
        }

    }

    // 리사이즈 퀵 메뉴바 이벤트 등록.
    public void setResizeOnEventListener(CanvasContentResizeLayout.OnEventListener onEventListener) {

        if (mResizeContentLayout != null) {
            mResizeContentLayout.setOnEventListener(onEventListener);
        }

    }

}
