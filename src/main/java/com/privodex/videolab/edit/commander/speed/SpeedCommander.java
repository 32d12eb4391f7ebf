/*
 * Shows a speed seek bar with a label that follows its thumb, mapping positions from -1 to 1 onto
 * speeds from 0.2x to 20x, with 1.0x at 0. initChildView picks out each view by type and id and
 * configures it, initFinalizeBack reads the layout's left edge and places the label, and the seek
 * bar listener sends changes through updateSpeedValue. That method recomputes mSpeedValue,
 * rewrites the label and recenters it over the thumb, using the label width stored by
 * refreshSeekBarTextView and the left edge stored at finalize.
 */
package com.privodex.videolab.edit.commander.speed;

import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.TrackCommander;

public class SpeedCommander extends TrackCommander {

    /* Layout */

    private SpeedSeekBarLayout mSeekBarLayout;
    private SpeedSeekBar mSeekBar;
    private RefTextView mSpeedTextView;
    /**
     * Label width from the last refreshSeekBarTextView, used to center the label on a given x.
     */
    private int mSpeedTextViewWidth;
    /**
     * Left edge of the seek bar layout, read once in initFinalizeBack and added to the thumb's
     * center x.
     */
    private int mSeekBarLayoutLeft;
    private RefImageView mOriginalPitchRadioImageView;
    private SelectedImageView mApplyAllButton;

    /* Variables */

    private boolean mIsSpeedSeekBarProgressing;
    /**
     * These two flags drive label visibility in onProgressChanged: after a touch starts, the first
     * progress event hides the label and later events show it; after a stop or reset the label
     * stays shown.
     */
    private boolean mIsSpeedSeekBarVisible;
    /**
     * Current speed; every value assigned here comes from calculateSeekBarValue, so it is rounded
     * to one decimal.
     */
    private float mSpeedValue = 0f;
    private float mMaxSpeedSeekValue = 0f;
    /**
     * Range and starting position passed to updateSeekBarValue; position 0 maps to 1.0x, and the
     * default 0.334 maps to 1 + 0.334 × 19 = 7.346, shown as 7.3x.
     */
    float SPEED_SEEK_BAR_DEFAULT_VALUE = 0.334f;
    float SPEED_SEEK_BAR_MINIMUM_VALUE = -1.0f;
    float SPEED_SEEK_BAR_MAXIMUM_VALUE = 1.0f;

    float MAX_SPEED_VALUE = 20f;
    float MINIMUM_CLIP_DURATION = 0.1f;



    //region CommanderInterface ///////////////////////////////////////////////////////////////////

    @Override
    public String defaultTitle() {
        return "Speed";
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_speed_commander;
    }

    @Override
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.NO_HANDLE;
    }

    @Override
    public void initChildView(View childView) {
        super.initChildView(childView);

        // Each branch matches by type and then by id, so a view of another type that carries one
        // of these ids is not captured.
        if (childView instanceof SpeedSeekBarLayout) {

            int viewId = childView.getId();
            if (viewId == R.id.av_speed_seekbar_layout) {
                mSeekBarLayout = (SpeedSeekBarLayout) childView;

            }

        }
        if (childView instanceof SpeedSeekBar) {

            int viewId = childView.getId();
            if (viewId == R.id.av_speed_seekbar) {
                mSeekBar = (SpeedSeekBar) childView;
                // The range is set before the listener, and mSpeedValue starts from the default
                // position, 7.3 for 0.334.
                mSeekBar.updateSeekBarValue(SPEED_SEEK_BAR_MINIMUM_VALUE, SPEED_SEEK_BAR_MAXIMUM_VALUE, SPEED_SEEK_BAR_DEFAULT_VALUE);
                mSeekBar.setOnEventListener(seekBarEventListener);
                mSpeedValue = calculateSeekBarValue(SPEED_SEEK_BAR_DEFAULT_VALUE);

            }
        }
        if (childView instanceof RefTextView) {

            int viewId = childView.getId();
            if (viewId == R.id.av_speed_seekbar_speed_text_view) {
                mSpeedTextView = (RefTextView) childView;
                // Placeholder text; initFinalizeBack replaces it with the formatted mSpeedValue.
                mSpeedTextView.setText("1.0x");
            }
        }
        if (childView instanceof RefImageView) {

            int viewId = childView.getId();
            if (viewId == R.id.av_speed_original_pitch_radio_image_view) {
                mOriginalPitchRadioImageView = (RefImageView) childView;
                // The selected state is read before it is flipped, so the checked drawable appears
                // when going from unselected to selected.
                mOriginalPitchRadioImageView.setOnClickListener(view -> {
                    boolean isSelected = view.isSelected();
                    mOriginalPitchRadioImageView.setSelected(!isSelected);
                    // 버튼 이미지 변경
                    if (!isSelected) {
                        mOriginalPitchRadioImageView.setImageResource(R.drawable.speed_original_pitch_checked_drawable);
                    } else {
                        mOriginalPitchRadioImageView.setImageResource(R.drawable.speed_original_pitch_default_drawable);
                    }
                });
            }
        }
        if (childView.getId() == R.id.av_speed_apply_all_button) {
            // Cast without a type check: the view with this id must be a SelectedImageView, or
            // ClassCastException is thrown.
            mApplyAllButton = (SelectedImageView) childView;
            mApplyAllButton.setOnClickListener(view -> {
            });
        }
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // Needs mSeekBarLayout and mSeekBar captured in initChildView; getLeft gives the laid-out
        // position.
        mSeekBarLayoutLeft = mSeekBarLayout.getLeft();
        // Text and stored width are refreshed before centering, which reads mSpeedTextViewWidth.
        refreshSeekBarTextView();
        refreshSpeedTextViewCenter(mSeekBar);
    }

    @Override
    public void destroy() {
        // Base teardown runs first; then the layout, seek bar and label references are cleared.
        super.destroy();

        if (mSeekBarLayout != null) {
            mSeekBarLayout = null;
        }
        if (mSeekBar != null) {
            mSeekBar = null;
        }
        if (mSpeedTextView != null) {
            mSpeedTextView = null;
        }
    }
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region Base Event ///////////////////////////////////////////////////////////////////////////

    /**
     * SeekBar Event
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Clearing both flags makes the first progress event of this touch hide the label.
            mIsSpeedSeekBarVisible = false;
            mIsSpeedSeekBarProgressing = false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float min, int progress, boolean fromUser) {

            // First event after a start, stop or reset: hide the label, then show it again only if
            // a stop or reset set mIsSpeedSeekBarVisible.
            if (!mIsSpeedSeekBarProgressing) {
                mIsSpeedSeekBarProgressing = true;

                mSpeedTextView.setVisibility(View.INVISIBLE);
                if (mIsSpeedSeekBarVisible) {
                    mSpeedTextView.setVisibility(View.VISIBLE);
                }
            } else {
                mSpeedTextView.setVisibility(View.VISIBLE);
            }

            updateSpeedValue(seekBar.getValue());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isTouchEnded) {
            mIsSpeedSeekBarVisible = true;
            mIsSpeedSeekBarProgressing = false;

            // The final position is applied again on release.
            updateSpeedValue(seekBar.getValue());
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {

            mIsSpeedSeekBarVisible = true;
            mIsSpeedSeekBarProgressing = false;
            // Position 0 gives 1 + 0 × 19 = 1.0x.
            mSeekBar.setValue(0f);
            mSpeedValue = calculateSeekBarValue(mSeekBar.getValue());

            refreshSeekBarTextView();

            // screenWidth holds half the display width, so the label is centered on the screen
            // rather than over the thumb; e.g. 1080 px gives 540, and a 100 px label lands at x =
            // 490.
            int screenWidth = (int) (GlobalFeature.getDisplaySize().width / 2f);
            int screenCenterX = (int) (screenWidth - mSpeedTextViewWidth / 2f);
            mSpeedTextView.setX(screenCenterX);
            mSpeedTextView.setVisibility(View.VISIBLE);

        }

    };

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region Custom Event ////////////////////////////////////////////////////////////////////////

    private void updateSpeedValue(float progressValue) {

        // Called on every progress change and on release; recomputes the value, then the text and
        // width, then the position, in that order.
        mSpeedValue = calculateSeekBarValue(progressValue);
        refreshSeekBarTextView();
        refreshSpeedTextViewCenter(mSeekBar);

        // 전체 스피드바 조작에 따라 조작되는 View 들은 여기서 처리한다.

    }

    /*
     * 실제 표현되는 스피드 바 값과 태스크에 넣어야 하는 값이 다르기 때문에 수치 계산함
     */
    private float calculateSeekBarValue(float progressValue) {

        // Two linear pieces meet at 1.0x: positive progress scales by 19 and negative by 0.8, e.g.
        // 0.5 gives 10.5 and -0.5 gives 0.6, while -1 and 1 reach 0.2 and 20.
        float SPEED_DELTA = progressValue >= 0 ? defaultSpeed() + progressValue * seekBarAugmenter(): defaultSpeed() + progressValue * seekBarMinAugmenter();

        // 0.1 단위임으로 10 을 곱하고 반올림을 통해 0.1 로 만들고, 다시 나눠준다.
        return (float)Math.round(SPEED_DELTA * 10) / 10f;
    }

    private void refreshSpeedTextViewCenter(SpeedSeekBar seekBar) {

        int thumbLayoutCenterX = seekBar.getThumbLayoutRect().centerX();
        // Example: layout left 40, thumb center 300 and label width 80 give x = 40 + 300 - 40 =
        // 300.
        int textViewCenterX = (int) (mSeekBarLayoutLeft + thumbLayoutCenterX - mSpeedTextViewWidth / 2f);
        mSpeedTextView.setX(textViewCenterX);
    }

    private void refreshSeekBarTextView() {

        // Formats with the default locale, e.g. 7.3 becomes "7.3x" where the decimal separator is
        // a dot.
        String value = String.format("%.1fx", mSpeedValue);

        mSpeedTextView.setText(value);
        mSpeedTextViewWidth = mSpeedTextView.getMeasuredWidth();
    }

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region Seekbar 조작 관련 ////////////////////////////////////////////////////////////////////

    private float seekBarAugmenter() {
        // Upper slope: 20 - 1 = 19 speed units per unit of positive progress.
        return defaultMaximumSpeed() - defaultSpeed();
    }
    private float seekBarMinAugmenter() {
        // Lower slope: 1 - 0.2 = 0.8, so progress -1 lands exactly on 0.2x.
        return defaultSpeed() - defaultMinimumSpeed();
    }
    private float defaultMaximumSpeed() {
        // Changing a bound changes only its own slope; changing defaultSpeed changes both slopes
        // and the speed at position 0.
        return 20f;
    }
    private float defaultMinimumSpeed() {
        return 0.2f;
    }
    private float defaultSpeed() {
        return 1.0f;
    }

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

}
