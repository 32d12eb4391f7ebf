/*
 * Builds a selectable aspect-ratio button: an outlined rectangle shaped to the button's ratio,
 * with an icon above a single-line label. Construction runs init, which sets sizes, builds the
 * image block and the label, then pins both children with one ConstraintSet and applies it to this
 * layout. resizeRatioImageView must run before the outline view's layout params are built, because
 * it replaces mRatioImageViewSize with the size that fits the ratio. After construction,
 * setPressed and setSelected both call setButtonImage, which recolors the outline, the label and
 * the icon.
 */
package com.privodex.videolab.edit.commander.format;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.videolab.R;

public class FormatRatioButton extends RefConstraintLayout {
    private ImageView mRatioBackgroundImageView;
    private ImageView mRatioIconImageView;
    private TextView mRatioTextView;
    private ConstraintLayout mRatioImageViewWrapLayout;
    private ConstraintSet mSet;

    /**
     * The one drawable used as the outline's background; setButtonImage changes its stroke color
     * in place and sets it again as the background.
     */
    private GradientDrawable mDrawableBorderRect;

    // Size
    private Size mRatioButtonSize;
    /**
     * Held as the passed reference, not copied, and used by initConstraintSet for the label's
     * width and height.
     */
    private Size mRatioTextViewSize;
    private Size mRatioImageViewSize;
    /**
     * Size of the wrapper that holds the icon and the outline; it is read only when the
     * constraints are built.
     */
    private Size mRatioImageWrapViewSize;
    private int mOneSideMargin;

    /**
     * Passed to RatioType.asRatio, so the ORIGINAL type can draw its outline from the source
     * ratio.
     */
    private Ratio mOriginalRatio;

    private FormatCommander.RatioType mRatioType = FormatCommander.RatioType.RATIO_ORIGINAL;

    public FormatRatioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public FormatRatioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FormatRatioButton(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    /**
     * Both the wrap size and the starting image size use the button's width and the ratio image
     * height dimension, so the outline is fitted into that box minus padding.
     */
    public FormatRatioButton(
            Context context,
            Size ratioButtonSize,
            Size ratioTextViewSize,
            int oneSideMargin,
            FormatCommander.RatioType ratioType,
            Ratio originRatio) {

        super(context);

        // A fresh Size, so later changes to the caller's object don't reach this button.
        mRatioButtonSize = new Size(
                ratioButtonSize.width,
                ratioButtonSize.height);

        mRatioTextViewSize = ratioTextViewSize;

        mRatioImageWrapViewSize = new Size(
                ratioButtonSize.width,
                GR.dimenInt(R.dimen.av_format_ratio_image_view_height));

        mRatioImageViewSize = new Size(
                ratioButtonSize.width,
                GR.dimenInt(R.dimen.av_format_ratio_image_view_height));

        mOriginalRatio = originRatio;

        mOneSideMargin = oneSideMargin;

        mRatioType = ratioType;

        init(context, null, 0);
    }

    void init(Context context, AttributeSet attrs, int defStyle) {

        // An id is needed because the parent's ConstraintSet or other siblings may connect to this
        // view.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // Fills in only the sizes still null, which happens when an XML or context-only
        // constructor ran.
        initDefaultSizes();
        mSet = new ConstraintSet();

        initRatioImageView(context);
        initRatioTextView(context);

        // Must run after both children are added, since the set clones the current children's
        // layout params.
        initConstraintSet();

        mSet.applyTo(this);

    }

    private void initDefaultSizes() {
        if (mRatioImageViewSize == null) {
            // Without a passed button size, the image box is a square whose side is the ratio
            // image height dimension.
            mRatioImageViewSize = new Size(GR.dimenInt(R.dimen.av_format_ratio_image_view_height), GR.dimenInt(R.dimen.av_format_ratio_image_view_height));
        }
        if (mRatioImageWrapViewSize == null) {
            // MATCH_CONSTRAINT lets the wrapper's width follow its start and end connections to
            // the parent.
            mRatioImageWrapViewSize = new Size(ConstraintSet.MATCH_CONSTRAINT, GR.dimenInt(R.dimen.av_format_ratio_image_view_height));
        }
    }

    @Override
    protected void onFinishInflate () {

        super.onFinishInflate();
    }

    private void initRatioImageView(Context context) {

        mRatioImageViewWrapLayout = new ConstraintLayout(context);
        mRatioImageViewWrapLayout.setId(View.generateViewId());
        // side flags are passed as the helper's raw values
        mRatioImageViewWrapLayout.setLayoutParams(
                ConstraintLayoutHelper.getParentSideParams(1));

        ConstraintLayout.LayoutParams ratioIconLp = ConstraintLayoutHelper.getParentSideParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                4369);

        mRatioIconImageView = new ImageView(context);
        mRatioIconImageView.setId(View.generateViewId());
        mRatioIconImageView.setLayoutParams(ratioIconLp);
        mRatioImageViewWrapLayout.addView(mRatioIconImageView);

        // Padding is taken off both sides of each dimension, so for a 120 by 120 box with padding
        // 10, the outline is fitted into 100 by 100.
        int padding = GR.dimenInt(R.dimen.av_format_ratio_button_padding_long_border_to_edge);

        // resize image
        resizeRatioImageView(new Size(
                mRatioImageViewSize.width - padding * 2,
                mRatioImageViewSize.height - padding * 2),
                mOriginalRatio,
                mRatioType);

        // Reads mRatioImageViewSize after resizeRatioImageView has replaced it, so the outline
        // view gets the ratio-fitted size and not the box size.
        ConstraintLayout.LayoutParams ratioLp = ConstraintLayoutHelper.getParentFitParams(
                mRatioImageViewSize.width,
                mRatioImageViewSize.height);

        mRatioBackgroundImageView = new ImageView(context);
        mRatioBackgroundImageView.setId(View.generateViewId());
        mRatioBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRatioBackgroundImageView.setLayoutParams(ratioLp);
        mRatioImageViewWrapLayout.addView(mRatioBackgroundImageView);

        // draw rect border
        mDrawableBorderRect = new GradientDrawable();
        mDrawableBorderRect.setShape(GradientDrawable.RECTANGLE);
        // The stroke starts white, the unselected color, so a new button draws as not selected.
        mDrawableBorderRect.setStroke(
                GR.dimenInt(R.dimen.av_format_ratio_button_border_stroke_size),
                getButtonColor(false));
        mRatioBackgroundImageView.setBackground(mDrawableBorderRect);

        mRatioIconImageView.setImageResource(getNormalImageResource(mRatioType));

        addView(mRatioImageViewWrapLayout);
    }

    /**
     * Fits the type's ratio into maxSize: a wider-than-tall ratio fills the width, and any other
     * ratio, square included, fills the height.
     */
    private void resizeRatioImageView(Size maxSize, Ratio originRatio, FormatCommander.RatioType type) {

        Ratio typeRatio = type.asRatio(originRatio);
        float actualWidth;
        float actualHeight;
        boolean isWidthFix = typeRatio.horizontal > typeRatio.vertical;

        if (isWidthFix) {

            actualWidth = maxSize.width;
            // Example with maxSize 100 by 100 and 16:9: width 100, height 100 times 9 over 16,
            // that is 56.25, cut to 56 by the int cast below.
            actualHeight = (float) maxSize.width * typeRatio.vertical / typeRatio.horizontal;

        } else {

            // Example with 9:16: height 100, width 100 times 9 over 16, that is 56 after the cast;
            // a 1:1 ratio gives 100 by 100.
            actualWidth = (float) maxSize.height * typeRatio.horizontal / typeRatio.vertical;
            actualHeight = maxSize.height;
        }

        // Only the ORIGINAL type gets GlobalResource.getPxInt(2.0f) pixels added to its width,
        // after the fit is computed.
        if (type == FormatCommander.RatioType.RATIO_ORIGINAL) {
            actualWidth += GlobalResource.getPxInt(2.0f);
        }

        // This writes into the existing mRatioImageViewSize object. The constructor gives it its
        // own Size, so the wrap size stays unchanged.
        mRatioImageViewSize.width = (int) actualWidth;
        mRatioImageViewSize.height = (int) actualHeight;

        // Swaps the field for a new Size with the same values, so the object written just above no
        // longer backs the field.
        setRatioImageViewSize(new Size(
                mRatioImageViewSize.width,
                mRatioImageViewSize.height));
    }

    private void initRatioTextView(Context context) {

        mRatioTextView = new SingleLineTextView(context);
        mRatioTextView.setSingleLine();
        mRatioTextView.setId(View.generateViewId());
        // The label text comes from the ratio type itself, so each type shows its own name.
        mRatioTextView.setText(mRatioType.asString());
        mRatioTextView.setTextColor(getButtonColor(false));
        mRatioTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mRatioTextView.setGravity(Gravity.CENTER);
        // The size is in dip, so the label keeps one size when the user's font scale changes.
        mRatioTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.5f);
        mRatioTextView.setTypeface(getTypeface());

        addView(mRatioTextView);
    }

    private void initConstraintSet() {

        // Cloning first keeps the layout params already set on the children, and the connections
        // below add to them.
        mSet.clone(this);

        // RatioImage
        mSet.connect(mRatioImageViewWrapLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mRatioImageViewWrapLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mRatioImageViewWrapLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        mSet.constrainWidth(mRatioImageViewWrapLayout.getId(), mRatioImageWrapViewSize.width);
        mSet.constrainHeight(mRatioImageViewWrapLayout.getId(), mRatioImageWrapViewSize.height);

        // RatioText
        mSet.connect(mRatioTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mRatioTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mRatioTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // getRatioTextViewSize returns the field as set by the sizing constructor.
        mSet.constrainWidth(mRatioTextView.getId(), getRatioTextViewSize().width);
        mSet.constrainHeight(mRatioTextView.getId(), getRatioTextViewSize().height);

    }

    /**
     * Replaces the stored size only; the outline view's layout params stay as they were.
     */
    public void setRatioImageViewSize(Size size) {

        mRatioImageViewSize = size;
    }

    public Size getRatioButtonSize() {
        return mRatioButtonSize;
    }

    public Size getRatioImageViewSize() {
        return mRatioImageViewSize;
    }

    public int getOneSideMargin() {
        return mOneSideMargin;
    }

    public Size getRatioTextViewSize() {
        return mRatioTextViewSize;
    }

    /**
     * Returns the live set used at build time, not a copy.
     */
    public ConstraintSet getSet() {
        return mSet;
    }

    public int getButtonColor(boolean selected) {
        // Selected or pressed uses the light blue rgb(29, 188, 254); any other state is white.
        return selected ? Color.rgb(29, 188, 254) : Color.WHITE;
    }

    /**
     * Refreshes the look on every press change, so the highlight follows the touch as well as
     * selection.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setButtonImage();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setButtonImage();
    }

    protected void setButtonImage() {

        // Pressed and selected look the same, so a tap shows the selected colors before the
        // selection takes effect.
        boolean selected = isPressed() || isSelected();

        mDrawableBorderRect.setStroke(
                GR.dimenInt(R.dimen.av_format_ratio_button_border_stroke_size),
                getButtonColor(selected)
        );

        // Setting the background again after the stroke change makes the view draw the updated
        // outline.
        mRatioBackgroundImageView.setBackground(mDrawableBorderRect);

        mRatioTextView.setTextColor(getButtonColor(selected));

        // The icon follows the same state as the outline and label, picking the on or off drawable
        // for this type.
        int iconImageProvider = selected ?
                getSelectedImageResource(mRatioType) :
                getNormalImageResource(mRatioType);

        mRatioIconImageView.setImageResource(iconImageProvider);
    }

    /**
     * RATIO_4_5 and RATIO_1_1 share one drawable, so those two buttons show the same icon.
     */
    private int getNormalImageResource(FormatCommander.RatioType type) {

        if (type == FormatCommander.RatioType.RATIO_4_5 || type == FormatCommander.RatioType.RATIO_1_1) {

            return R.drawable.format_4_5_off;

        } else if (type == FormatCommander.RatioType.RATIO_9_16) {

            return R.drawable.format_story_off;

        } else if (type == FormatCommander.RatioType.RATIO_16_9) {

            return R.drawable.format_youtube_off;

        } else if (type == FormatCommander.RatioType.RATIO_ORIGINAL) {

            return R.drawable.format_original_off;
        }

        // Any type not listed above gets resource id 0.
        return 0;
    }


    private int getSelectedImageResource(FormatCommander.RatioType type) {

        if (type == FormatCommander.RatioType.RATIO_4_5 || type == FormatCommander.RatioType.RATIO_1_1) {

            return R.drawable.format_4_5_on;

        } else if (type == FormatCommander.RatioType.RATIO_9_16) {

            return R.drawable.format_story_on;

        } else if (type == FormatCommander.RatioType.RATIO_16_9) {

            return R.drawable.format_youtube_on;

        } else if (type == FormatCommander.RatioType.RATIO_ORIGINAL) {

            return R.drawable.format_original_on;
        }

        return 0;
    }

    public FormatCommander.RatioType getRatioType() {
        return mRatioType;
    }

    /**
     * Protected so a subclass can change the label font; initRatioTextView calls it once while the
     * button is built.
     */
    protected Typeface getTypeface() {

        return GlobalFont.getTypeface(
                GlobalFont.Style.REGULAR_300
        );
    }

}
