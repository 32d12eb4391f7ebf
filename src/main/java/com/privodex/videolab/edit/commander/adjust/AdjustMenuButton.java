/*
 * A menu button that can swap its icon for a circular badge showing a numeric value. init adds a
 * badge image and a value text view, and initConstraintSet stacks both at the button's top margin
 * with the resource height. setValueText switches between icon and badge and records the choice in
 * mValueTextEnabled, so refreshTextView can restore it when selection changes. Selection or a
 * press turns the value and title text an accent color and enlarges the value text, while the
 * parent's pressed visuals run only after setUsingPressed(true).
 */
package com.privodex.videolab.edit.commander.adjust;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.lang.OptionMap;
import com.privodex.ui.text.SingleLineTextView;

public class AdjustMenuButton extends MenuButton {

    protected ImageView mValueBackgroundView;
    protected SingleLineTextView mValueTextView;

    /**
     * True while the value badge is shown; refreshTextView reads it to restore the badge after
     * selection changes.
     */
    protected boolean mValueTextEnabled;

    /**
     * Gates the parent's pressed visuals in refreshButtonPressed; init sets it to false.
     */
    protected boolean mUsingPressed;

    public AdjustMenuButton(Context context) {
        super(context);
    }

    public AdjustMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdjustMenuButton(Context context, MenuItem option, OptionMap userValues) {
        super(context, option, userValues);
    }

    /**
     * 초기화 함수
     */
    @Override
    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);

        // 뷰 생성
        if (mValueBackgroundView == null) {

            mValueBackgroundView = new ImageView(getContext());
            mValueBackgroundView.setId(View.generateViewId());
            mValueBackgroundView.setScaleType(ImageView.ScaleType.CENTER);
            mValueBackgroundView.setImageDrawable(GlobalResource.getDrawable("adjust_button_circle_i_drawable"));

            addView(mValueBackgroundView);
        }

        if (mValueTextView == null) {

            mValueTextView = new SingleLineTextView(getContext());
            mValueTextView.setId(View.generateViewId());
            mValueTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            mValueTextView.setGravity(Gravity.CENTER);
            mValueTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

            addView(mValueTextView);
        }

        // 초기 설정
        setSelected(false);
        setUsingPressed(false);
    }

    /**
     * 오토레이아웃 설정 함수
     */
    @Override
    protected void initConstraintSet() {
        super.initConstraintSet();

        // Both badge views span the full width and share the same top margin and height, so the
        // text sits over the circle.
        mSet.connect(mValueBackgroundView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mValueBackgroundView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mValueBackgroundView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, mTopMargin);
        mSet.constrainHeight(mValueBackgroundView.getId(), mResourceSize.height);

        mSet.connect(mValueTextView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mValueTextView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mValueTextView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, mTopMargin);
        mSet.constrainHeight(mValueTextView.getId(), mResourceSize.height);

        mSet.applyTo(this);
    }

    @Override
    public void setSelected(boolean selected) {
        // Refreshing after super.setSelected makes isSelected() report the new state inside
        // refreshValueTextColor.
        super.setSelected(selected);
        refreshTextView();
        refreshValueTextColor();
    }

    /**
     * 버튼 값 텍스트 설정 함수
     */
    public void setValueText(String text) {
        if (mValueTextView != null) {
            if (text == null) {
                // A null text hides the badge and shows the icon again.
                mImageView.setVisibility(View.VISIBLE);
                mValueTextView.setVisibility(View.GONE);
                mValueBackgroundView.setVisibility(View.GONE);
                this.mValueTextEnabled = false;
            } else {
                // INVISIBLE rather than GONE keeps the icon's layout space, so the button does not
                // change size when the badge appears.
                mImageView.setVisibility(View.INVISIBLE);
                if (!mValueTextView.isShown()) {
                    mValueTextView.setVisibility(View.VISIBLE);
                    mValueBackgroundView.setVisibility(View.VISIBLE);
                }
                mValueTextView.setText(text);
                this.mValueTextEnabled = true;
            }
        }
    }

    /**
     * 클릭 사용 설정 함수
     */
    public void setUsingPressed(boolean usingPressed) {
        this.mUsingPressed = usingPressed;
    }

    /**
     * 클릭 사용 여부 반환 함수
     */
    public boolean isUsingPressed() {
        return mUsingPressed;
    }

    /**
     * 버튼 클릭 반응 갱신 함수
     */
    @Override
    protected void refreshButtonPressed() {
        // The text color is refreshed even when pressed visuals are off, so a press still recolors
        // the value and title text.
        if (isUsingPressed()) {
            super.refreshButtonPressed();
        }
        refreshValueTextColor();
    }

    /**
     * 텍스트 뷰 갱신 함수
     */
    private void refreshTextView() {
        if (mValueTextView != null) {
            if (mValueTextEnabled) {
                mImageView.setVisibility(View.INVISIBLE);
                mValueTextView.setVisibility(View.VISIBLE);
                mValueBackgroundView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
                mValueTextView.setVisibility(View.GONE);
                mValueBackgroundView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 텍스트 색상 갱신 함수
     */
    private void refreshValueTextColor() {

        // The float overload of Color.argb takes each component in the range 0 to 1, hence each
        // channel is divided by 0xff.
        int backgroundEnabledColor = Color.argb(1f, (float) 29 / 0xff, (float) 188 / 0xff, (float) 254 / 0xff);

        if (isSelected() || isPressed()) {

            // Title color is also changed only when the value text view exists.
            if (mValueTextView != null) {
                mValueTextView.setTextColor(backgroundEnabledColor);
                mTitleView.setTextColor(backgroundEnabledColor);
                mValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            }

        } else {

            if (mValueTextView != null) {
                mValueTextView.setTextColor(Color.WHITE);
                mTitleView.setTextColor(Color.WHITE);
                mValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            }
        }
    }

    @Override
    protected int getTitleViewPaddingLeft() {
        // No horizontal padding on either side of the title.
        return 0;
    }

    @Override
    protected int getTitleViewPaddingRight() {
        return 0;
    }
}
