/*
 * A quick-menu panel that builds one button per CanvasFormatRatio value inside a tagged constraint
 * layout, chains them left to right inside a tagged horizontal scroll view, and moves a single
 * selection among them. onFinishInflate finds both tagged views, and finding the layout triggers
 * button creation, which selects the first button and keeps it as the fallback "original". A tap
 * goes through onFormatRatioButton, which moves the selection, animates the scroll to center the
 * button and then notifies the listener. refreshCurrentButton instead selects the button whose
 * ratio matches one supplied from outside. mCurrentButton, mButtonList and mOriginalButton are the
 * state these paths share.
 */
package com.privodex.videolab.edit.commander.canvas;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefHorizontalScrollView;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.commander.canvas.format.CanvasFormatRatio;
import com.privodex.videolab.edit.commander.canvas.format.CanvasFormatRatioButton;

import java.util.ArrayList;
import java.util.List;

public class CanvasContentFormatLayout extends CanvasQuickContentLayout {


    private RefConstraintLayout mFormatScrollLayout;
    private RefHorizontalScrollView mFormatScrollView;

    /**
     * Buttons in creation order, which is CanvasFormatRatio.values() order; refreshCurrentButton
     * scans this list rather than the layout's children.
     */
    private List<CanvasFormatRatioButton> mButtonList;
    /**
     * The first button created (values()[0]); refreshCurrentButton falls back to it when no
     * button's ratio matches.
     */
    private CanvasFormatRatioButton mOriginalButton;
    /**
     * Stays null until initFormatScrollLayout has built the buttons; onFormatRatioButton ignores
     * taps while it is null.
     */
    private CanvasFormatRatioButton mCurrentButton;

    /**
     * Reassigned on every loop iteration with the same dimension values, so it ends up holding the
     * shared button size.
     */
    private Size mFormatButtonSize;

    private ConstraintSet mSet;


    public interface OnEventListener {
        void onFormatButtonClicked(CanvasContentFormatLayout layout, View button, CanvasFormatRatio type);
    }

    private OnEventListener mOnEventListener;

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mOnEventListener = onEventListener;
    }


    public CanvasContentFormatLayout(Context context) {
        this(context, null, -1);
    }

    public CanvasContentFormatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CanvasContentFormatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // initFormatScrollLayout adds to this list, so the list has to exist before that runs.
        this.mButtonList = new ArrayList<CanvasFormatRatioButton>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are matched by their style tag, compared case-insensitively, and both type
        // checks run for each enumerated view.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewTagEnumerable() {


            @Override
            public void enumerateView(View view, int index, String viewTag) {

                // 하위 레이아웃
                if (view instanceof RefHorizontalScrollView) {

                    RefHorizontalScrollView scrollView = ((RefHorizontalScrollView) view);

                    String tag = scrollView.getStyle().tag;

                    if (tag != null && !tag.isEmpty()) {

                        if (tag.equalsIgnoreCase("FormatHorizontalScrollView")) {
                            mFormatScrollView = scrollView;
                            mFormatScrollView.setHorizontalScrollBarEnabled(false);
                            mFormatScrollView.setVerticalScrollBarEnabled(false);
                        }

                    }

                }

                // 하위 레이아웃
                if (view instanceof RefConstraintLayout) {

                    RefConstraintLayout constraintLayout = ((RefConstraintLayout) view);

                    String tag = constraintLayout.getStyle().tag;

                    if (tag != null && !tag.isEmpty()) {

                        if (tag.equalsIgnoreCase("FormatConstraintLayout")) {
                            mFormatScrollLayout = constraintLayout;
                            // Building the buttons here needs only the layout; mFormatScrollView
                            // may still be null at this point, depending on enumeration order.
                            initFormatScrollLayout();
                        }

                    }

                }

            }

        });
    }

    private void initFormatScrollLayout() {

        // 초기화
        if (mFormatScrollLayout.getChildCount() == 0) {

            // 버튼 추가
            for (int i = 0; i < CanvasFormatRatio.values().length; i++) {

                int ratioButtonSideMargin = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_side_margin);

                int ratioButtonWidth = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_width);
                int ratioButtonHeight = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_height);
                mFormatButtonSize = new Size(ratioButtonWidth, ratioButtonHeight);

                int ratioButtonImageWidth = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_width);
                int ratioButtonTextHeight = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_text_view_height);

                Size btnSubLayoutSize = new Size(ratioButtonImageWidth, ratioButtonTextHeight);

                // Every button gets the same outer size, a sub-layout size of image width by text
                // height, the side margin and its own ratio value.
                CanvasFormatRatioButton button = new CanvasFormatRatioButton(getContext(), mFormatButtonSize, btnSubLayoutSize, ratioButtonSideMargin, CanvasFormatRatio.values()[i]);
                button.setOnClickListener((View view) -> {

                    onFormatRatioButton(view);

                });

                mButtonList.add(button);

                mFormatScrollLayout.addView(button);

                // 원본
                if (mOriginalButton == null) {
                    mOriginalButton = button;
                }

            }

            // 로드 시 초기 선택 버튼
            CanvasFormatRatioButton firstButton = (CanvasFormatRatioButton) mFormatScrollLayout.getChildAt(0);
            firstButton.setSelected(true);
            mCurrentButton = firstButton;

            // 제약 목록
            mSet = new ConstraintSet();

            // 제약 설정
            initConstraintSet();

            // 제약 적용
            mSet.applyTo(mFormatScrollLayout);

        }

    }

    /**
     * Jumps the scroll view to center the current button, using a zero-length animation. It reads
     * getX and getWidth, so it only gives a useful offset after layout, and it needs
     * mCurrentButton and mFormatScrollView to be non-null.
     */
    public void initSelectedButtonScrolled() {

        int formatScrollLeftX = mFormatScrollView.getScrollOffsetXToDisplayCenter((int) mCurrentButton.getX(), mCurrentButton.getWidth());

        GlobalAnimator.animateView(mFormatScrollView, 0.0f, new GlobalAnimator.AnimatorCallback() {

            @Override
            public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getScrollXHolder(formatScrollLeftX));
            }

        });

    }

    /**
     * Builds a horizontal chain. The first child's start is tied to the parent start, and each
     * later child's start is tied to the previous child's end using the side margin. Only the last
     * child's end is tied to the parent end. With 4 children: 0 goes to the parent start, 1 and 2
     * go to the end of the previous child, and 3 goes to the end of child 2 and to the parent end.
     * With a single child only the i == 0 branch runs.
     */
    private void initConstraintSet() {

        mSet.clone(mFormatScrollLayout);

        int buttonSideMargin = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_side_margin);
        int buttonFirstEndMargin = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_first_end_margin);

        int childCount = mFormatScrollLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {

            int connectedId = mFormatScrollLayout.getChildAt(i).getId();

            // Start / End
            if (i == 0) {
                mSet.connect(connectedId,
                        ConstraintSet.START, ConstraintSet.PARENT_ID,
                        ConstraintSet.START, buttonFirstEndMargin);
            } else if (i == childCount - 1) {
                int connectId = mFormatScrollLayout.getChildAt(i - 1).getId();
                mSet.connect(connectedId,
                        ConstraintSet.START, connectId,
                        ConstraintSet.END, buttonSideMargin);
                mSet.connect(connectedId,
                        ConstraintSet.END, ConstraintSet.PARENT_ID,
                        ConstraintSet.END, buttonFirstEndMargin);
            } else {
                int connectId = mFormatScrollLayout.getChildAt(i - 1).getId();
                mSet.connect(connectedId,
                        ConstraintSet.START, connectId,
                        ConstraintSet.END, buttonSideMargin);
            }

            // Top
            mSet.connect(connectedId,
                    ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP);

            // Bottom
            mSet.connect(connectedId,
                    ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM);

            // Width
            mSet.constrainWidth(connectedId, ((CanvasFormatRatioButton) mFormatScrollLayout.getChildAt(i)).getRatioButtonSize().width);

            // Height
            mSet.constrainHeight(connectedId, GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_height));

        }

    }


    /**
     * Maps each button's ratio type to a concrete Ratio relative to the track's origin ratio and
     * compares it by value with targetAGRatio. Because the loop does not break, the last matching
     * button in list order wins. If nothing matches, the original button is selected. The listener
     * is not notified.
     */
    public void refreshCurrentButton(MultiTrack multiTrack, final Ratio targetAGRatio) {

        if (mCurrentButton != null) {
            mCurrentButton.setSelected(false);
        }

        // Cleared so that "no match" can be detected after the loop.
        mCurrentButton = null;

        Ratio originRatio = multiTrack.getOriginRatio();

        for (CanvasFormatRatioButton button : mButtonList) {

            Ratio buttonAGRatio = button.getRatioType().asRatio(originRatio);

            if (buttonAGRatio.valueEquals(targetAGRatio)) {
                mCurrentButton = button;
            }

        }

        if (mCurrentButton == null) {
            mCurrentButton = mOriginalButton;
        }

        mCurrentButton.setSelected(true);

        mFormatScrollView.scrollToCenter(mCurrentButton, false);

    }

    /**
     * Handles button taps: moves the selection, scrolls the tapped button to the center over 0.3
     * s, then reports its ratio type.
     */
    public void onFormatRatioButton(View currentButton) {

        // Taps that arrive before the buttons have been set up are ignored.
        if (mCurrentButton == null) {
            return;
        }

        // Tapping the already-selected button does nothing, so the listener fires only on a real
        // change.
        if (currentButton == mCurrentButton) {
            return;
        }

        // 선택 상태 변경
        mCurrentButton.setSelected(false);
        currentButton.setSelected(true);
        mCurrentButton = (CanvasFormatRatioButton) currentButton;

        // 버튼 위치 설정
        Rect buttonRect = PositionUtil.getRectOnParent(currentButton);
        int formatScrollLeftX = mFormatScrollView.getScrollOffsetXToDisplayCenter(buttonRect.left, currentButton.getWidth());

        // 버튼 스크롤
        GlobalAnimator.animateView(mFormatScrollView, 0.3f, new GlobalAnimator.AnimatorCallback() {

            @Override
            public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getScrollXHolder(formatScrollLeftX));
            }

        });

        // Called after the selection and scroll have started, with the ratio type of the newly
        // current button.
        if (mOnEventListener != null) {
            mOnEventListener.onFormatButtonClicked(this, currentButton, mCurrentButton.getRatioType());
        }


    }


}
