/*
 * Builds a format-ratio button as a ConstraintLayout with an icon area at the top and a
 * single-line label at the bottom, both taken from one CanvasFormatRatio. The constructors settle
 * the size fields, and then init creates the child views and wires their constraints through a
 * ConstraintSet applied to this layout. Changes to the pressed or selected state go through
 * setButtonImage, which switches the label color, the icon resource and the border drawable
 * between their off and on variants. The sizing constructor supplies explicit sizes, while the
 * standard View constructors leave them null, so defaults based on MATCH_CONSTRAINT are used.
 */
package com.privodex.videolab.edit.commander.canvas.format;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.videolab.R;

public class CanvasFormatRatioButton extends RefConstraintLayout {

    /**
     * Only the sizing constructor assigns this, so buttons built from the standard View
     * constructors stay ORIGINAL. This class has no setter for it.
     */
    private CanvasFormatRatio mFormatRatio = CanvasFormatRatio.ORIGINAL;
    private Ratio mOriginalRatio;
    private Size mRatioButtonSize;
    private Size mRatioTextViewSize;
    private Size mRatioImageViewSize;
    private Size mRatioImageWrapViewSize;

    private int mOneSideMargin;

    private TextView mRatioTextView;
    private ImageView mRatioIconImageView;
    private ImageView mRatioBackgroundImageView;
    private ConstraintLayout mRatioImageViewWrapLayout;

    /**
     * Created in init and returned by getSet, so callers can reach the constraints built for this
     * button's children.
     */
    private ConstraintSet mSet;

    public CanvasFormatRatioButton(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public CanvasFormatRatioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CanvasFormatRatioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Copies the button size and keeps the text size as passed. It also derives the icon-wrap size
     * before init runs, using the button width and a dimen height, so a 60-wide button gets a
     * 60-wide wrap area. Because these fields are already set, initDefaultSizes leaves them
     * unchanged.
     */
    public CanvasFormatRatioButton(
            Context context,
            Size ratioButtonSize,
            Size ratioTextViewSize,
            int oneSideMargin,
            CanvasFormatRatio formatRatio) {
        super(context);

        mRatioButtonSize = new Size(ratioButtonSize.width, ratioButtonSize.height);
        mRatioTextViewSize = ratioTextViewSize;
        mRatioImageWrapViewSize = new Size(ratioButtonSize.width, GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_height));
        mRatioImageViewSize = new Size(GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_width), GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_height));
        mOneSideMargin = oneSideMargin;
        mFormatRatio = formatRatio;
        init(context, null, 0);
    }


    /**
     * The order matters. Sizes must be settled before the children are built, and both children
     * must be added before initConstraintSet clones this layout, because clone records only the
     * children present at that time and needs every view to have an id. That is why this layout
     * and each child get a generated id.
     */
    void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        initDefaultSizes();
        mSet = new ConstraintSet();

        // Child views
        initRatioImageView(context);
        initRatioTextView(context);

        initConstraintSet();
        mSet.applyTo(this);
    }

    /**
     * Fills only the sizes that are still null, so values from the sizing constructor take
     * priority. A MATCH_CONSTRAINT width stretches between the parent edges connected in
     * initConstraintSet.
     */
    private void initDefaultSizes() {
        if (mRatioImageViewSize == null) {
            mRatioImageViewSize = new Size(GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_width), GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_height));
        }
        if (mRatioImageWrapViewSize == null) {
            mRatioImageWrapViewSize = new Size(ConstraintSet.MATCH_CONSTRAINT, GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_height));
        }
        if (mRatioTextViewSize == null) {
            mRatioTextViewSize = new Size(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT);
        }
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
    }

    private void initRatioImageView(Context context) {
        mRatioImageViewWrapLayout = new ConstraintLayout(context);
        mRatioImageViewWrapLayout.setId(View.generateViewId());
        // Capping the wrap layout at the dimen width and height keeps it within the icon area even
        // when its constraint width is MATCH_CONSTRAINT.
        ConstraintLayout.LayoutParams wrapPar = ConstraintLayoutHelper.getParentSideParams(1);
        wrapPar.topMargin = GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_wrap_layout_margin_top);
        mRatioImageViewWrapLayout.setLayoutParams(wrapPar);
        mRatioImageViewWrapLayout.setMaxWidth(GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_width));
        mRatioImageViewWrapLayout.setMaxHeight(GR.dimenInt(R.dimen.av_canvas_commander_format_ratio_button_image_view_height));

        // The icon size depends on the ratio, and a ratio without a case in
        // formatRatioButtonIconSize gives 0 by 0.
        Size iconSize = mFormatRatio.formatRatioButtonIconSize();
        ConstraintLayout.LayoutParams iconPar =
                ConstraintLayoutHelper.getParentSideParams(iconSize.width,
                iconSize.height,
                4369);
        mRatioIconImageView = new ImageView(context);
        mRatioIconImageView.setId(View.generateViewId());
        mRatioIconImageView.setLayoutParams(iconPar);
        // Starts in the off state, and setButtonImage switches the image later.
        mRatioIconImageView.setImageResource(getNormalImageResource(mFormatRatio));
        mRatioImageViewWrapLayout.addView(mRatioIconImageView);

        // The border is added after the icon, so it draws on top of the icon inside the wrap
        // layout. FIT_CENTER keeps the drawable's aspect ratio within the image-view size.
        ConstraintLayout.LayoutParams par = ConstraintLayoutHelper.getParentFitParams(mRatioImageViewSize.width, mRatioImageViewSize.height);
        mRatioBackgroundImageView = new ImageView(context);
        mRatioBackgroundImageView.setId(View.generateViewId());
        mRatioBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRatioBackgroundImageView.setLayoutParams(par);
        mRatioBackgroundImageView.setImageDrawable(mFormatRatio.formatRatioButtonBorderDrawable());
        mRatioImageViewWrapLayout.addView(mRatioBackgroundImageView);

        addView(mRatioImageViewWrapLayout);
    }

    /**
     * The label text comes from asString and starts in the inactive white. The 10.5 size is in dip
     * units, so the user's font scale does not change it.
     */
    private void initRatioTextView(Context context) {
        mRatioTextView = new SingleLineTextView(context);
        mRatioTextView.setSingleLine();
        mRatioTextView.setId(View.generateViewId());
        mRatioTextView.setText(mFormatRatio.asString());
        mRatioTextView.setTextColor(getButtonColor(false));
        mRatioTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mRatioTextView.setGravity(Gravity.CENTER);
        mRatioTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.5f);
        mRatioTextView.setTypeface(getTypeface());
        addView(mRatioTextView);
    }

    /**
     * Clones the current children into mSet, then pins the wrap layout to the top and both sides,
     * and the label to the bottom and both sides with a bottom margin taken from a named dimen.
     * Widths and heights come from the size fields settled earlier.
     */
    private void initConstraintSet() {
        mSet.clone(this);
        mSet.connect(mRatioImageViewWrapLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mRatioImageViewWrapLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mRatioImageViewWrapLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.constrainWidth(mRatioImageViewWrapLayout.getId(), mRatioImageWrapViewSize.width);
        mSet.constrainHeight(mRatioImageViewWrapLayout.getId(), mRatioImageWrapViewSize.height);

        mSet.connect(mRatioTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mRatioTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mRatioTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.setMargin(mRatioTextView.getId(), ConstraintSet.BOTTOM, GR.dimenInt("av_canvas_commander_format_ratio_button_text_view_margin_bottom"));
        mSet.constrainWidth(mRatioTextView.getId(), this.getRatioTextViewSize().width);
        mSet.constrainHeight(mRatioTextView.getId(), this.getRatioTextViewSize().height);
    }

    /**
     * Changes only the stored field. The background view's layout params were built during init,
     * and this call does not rebuild them.
     */
    public void setRatioImageViewSize(Size ratioImageViewSize) {
        mRatioImageViewSize = ratioImageViewSize;
    }

    public void setOriginalRatio(Ratio originalRatio) {
        mOriginalRatio = originalRatio;
    }

    /**
     * Both state overrides call setButtonImage after super, so the visuals follow the state
     * changes made by the framework.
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

    /**
     * Reads both flags after super has updated them. Pressed while not selected still counts as
     * active, which turns the label blue and shows the on drawables.
     */
    protected void setButtonImage() {
        boolean isCondition = isPressed() || isSelected();
        mRatioTextView.setTextColor(getButtonColor(isCondition));

        int resId;
        Drawable borderDrawable;
        if (isCondition) {
            resId = getSelectedImageResource(mFormatRatio);
            borderDrawable = mFormatRatio.formatRatioButtonSelectedDrawable();
        } else {
            resId = getNormalImageResource(mFormatRatio);
            borderDrawable = mFormatRatio.formatRatioButtonBorderDrawable();
        }

        mRatioIconImageView.setImageResource(resId);
        mRatioBackgroundImageView.setImageDrawable(borderDrawable);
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

    public ConstraintSet getSet() {
        return mSet;
    }

    /**
     * Active color is RGB (29, 188, 254), and inactive is white.
     */
    public int getButtonColor(boolean condition) {
        return condition ? Color.rgb(29, 188, 254) : Color.WHITE;
    }

    /**
     * FIXED_1_1 reuses the 4:5 icon. FIXED_3_4, FIXED_4_3 and FIXED_21_9 have no branch and get 0.
     */
    private int getNormalImageResource(CanvasFormatRatio ratioType) {
        if (ratioType == CanvasFormatRatio.FIXED_4_5 || ratioType == CanvasFormatRatio.FIXED_1_1) {
            return R.drawable.canvas_format_4_5_off;
        } else if (ratioType == CanvasFormatRatio.FIXED_9_16) {
            return R.drawable.canvas_format_story_off;
        } else if (ratioType == CanvasFormatRatio.FIXED_16_9) {
            return R.drawable.canvas_format_youtube_off;
        } else if (ratioType == CanvasFormatRatio.ORIGINAL) {
            return R.drawable.canvas_format_original_off;
        }
        return 0;
    }

    /**
     * Mirrors getNormalImageResource branch for branch with the on resources, so new ratios need a
     * branch in both.
     */
    private int getSelectedImageResource(CanvasFormatRatio ratioType) {
        if (ratioType == CanvasFormatRatio.FIXED_4_5 || ratioType == CanvasFormatRatio.FIXED_1_1) {
            return R.drawable.canvas_format_4_5_on;
        } else if (ratioType == CanvasFormatRatio.FIXED_9_16) {
            return R.drawable.canvas_format_story_on;
        } else if (ratioType == CanvasFormatRatio.FIXED_16_9) {
            return R.drawable.canvas_format_youtube_on;
        } else if (ratioType == CanvasFormatRatio.ORIGINAL) {
            return R.drawable.canvas_format_original_on;
        }
        return 0;
    }

    public CanvasFormatRatio getRatioType() {
        return mFormatRatio;
    }

    /**
     * Protected so a subclass can supply a different label font. It is called once, while the
     * label is built.
     */
    protected Typeface getTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);
    }
}
