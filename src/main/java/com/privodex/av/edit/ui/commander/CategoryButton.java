/*
 * Builds a tab-style button in code: a single-line title centred near the top and a thin line
 * along the bottom that shows only while the button is selected. Each constructor calls init,
 * which creates both views and then places them with a ConstraintSet kept for later width changes.
 * Text size, font, colours, margins and heights come from overridable getters. The title text and
 * initial selection come from the inherited refStyle.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

public class CategoryButton extends RefConstraintLayout {

    /***********************************************************************************************
     * Member variable.
     **********************************************************************************************/

    protected SingleLineTextView mTitle;
    protected View mSelectedLine;

    /**
     * Kept after init so that refreshButton can change one constraint and reapply the rest.
     */
    protected ConstraintSet mSet;

    /***********************************************************************************************
     * Init.
     **********************************************************************************************/

    //***********************************************************
    // Constructor.
    //***********************************************************

    public CategoryButton(Context context) {
        super(context);
        init();
    }

    public CategoryButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryButton(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //***********************************************************
    // Init.
    //***********************************************************

    protected void init() {

        // Views must exist first, because the constraint set refers to their ids. init runs inside
        // the constructor, so style getters overridden in a subclass run before that subclass's
        // own fields are initialized.
        initView();
        initConstraintSet();
    }

    protected void initView() {

        // Title
        mTitle = new SingleLineTextView(getContext());
        // A generated id lets the ConstraintSet address a view built in code.
        mTitle.setId(View.generateViewId());
        mTitle.setText(refStyle.title);
        // The value 13 is read as dp because of COMPLEX_UNIT_DIP.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTitle.setTypeface(getTitleTypeface());
        addView(mTitle);

        // Selected line
        mSelectedLine = new View(getContext());
        mSelectedLine.setId(View.generateViewId());
        mSelectedLine.setBackgroundColor(getSelectedLineColor());
        addView(mSelectedLine);
    }

    protected void initConstraintSet() {

        mSet = new ConstraintSet();
        // Target 0 is ConstraintSet.PARENT_ID. Equal start and end margins plus a fixed width
        // centre the title horizontally.
        mSet.connect(mTitle.getId(), ConstraintSet.START, 0, ConstraintSet.START, getTitleHorizontalMargin());
        mSet.connect(mTitle.getId(), ConstraintSet.END, 0, ConstraintSet.END, getTitleHorizontalMargin());
        mSet.connect(mTitle.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getTitleTopMargin());
        // The title's measured text width, or 0 if the title does not exist yet.
        mSet.constrainWidth(mTitle.getId(), getMeasureTextWidth());
        mSet.constrainHeight(mTitle.getId(), getTitleViewHeight());

        mSet.connect(mSelectedLine.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mSelectedLine.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mSelectedLine.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        // MATCH_CONSTRAINT_SPREAD stretches the line between the parent's start and end, so it
        // spans the whole button.
        mSet.constrainWidth(mSelectedLine.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
        mSet.constrainHeight(mSelectedLine.getId(), getSelectedLineHeight());

        mSet.applyTo(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The initial selection comes from refStyle.enabled. This runs only for XML inflation, so
        // a button built in code keeps its default title colour until setSelected is called.
        setSelected(refStyle.enabled);
    }

    /**
     * Title colour and line visibility follow the selection. INVISIBLE rather than GONE keeps the
     * line's place in the layout.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        mTitle.setTextColor(getTextColor(selected));

        if (selected) {
            mSelectedLine.setVisibility(VISIBLE);
        } else {
            mSelectedLine.setVisibility(INVISIBLE);
        }
    }

    /***********************************************************************************************
     * Style.
     **********************************************************************************************/

    protected int getTextSize() {
        return 13;
    }

    protected Typeface getTitleTypeface() {
        return Typeface.create("Roboto", Typeface.NORMAL);
    }

    protected int getTextColor(boolean selected) {
        if (selected) {
            return Color.argb(255, 255, 255, 255);
        } else {
            // An alpha of 153 out of 255 gives 60% white for unselected titles. The selected line
            // uses the same colour.
            return Color.argb(153, 255, 255, 255);
        }
    }

    protected int getSelectedLineColor() {
        return Color.argb(153, 255, 255, 255);
    }

    protected int getTitleHorizontalMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_content_category_button_title_horizontal_margin);
    }

    protected int getTitleTopMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_content_category_button_title_top_margin);
    }

    protected int getTitleViewHeight() {
        // The title height is fixed here, not derived from the text size.
        return GlobalResource.getPxInt(18.0f);
    }

    protected int getSelectedLineHeight() {
        return GlobalResource.getPxInt(1.0f);
    }

    /***********************************************************************************************
     * Controller.
     **********************************************************************************************/

    public int getMeasureTextWidth() {
        if (mTitle != null) {
            return mTitle.getMeasureText();
        }
        return 0;
    }

    /**
     * Replaces the title's fixed width with the given pixel width. Other constraints are kept
     * because the whole set is reapplied.
     */
    public void refreshButton(int width) {
        mSet.constrainWidth(mTitle.getId(), width);
        mSet.applyTo(this);
    }

}
