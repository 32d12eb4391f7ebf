/*
 * Builds an arrange panel as a ConstraintLayout with a rounded category header, a coloured content
 * area beneath it, a centred row of arrange buttons and a confirm button near the bottom. The
 * constructors create the header, content area and confirm button. The guideline row and its
 * buttons are built lazily once animateShown(true) posts past the next layout pass, because their
 * spacing needs the row's measured width. Button taps are mapped to an ArrangeType and, like
 * confirm taps, reported through the OnArrangeLayoutClickedListener given to setOnClickListener.
 */
package com.privodex.videolab.edit.commander.design.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.geometry.Size;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.lang.OptionMap;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.content.ContentCategoryButton;

import java.util.ArrayList;
import java.util.List;

public class DesignArrangeLayout extends ConstraintLayout {

    protected ContentCategoryButton mCategoryButton;
    /**
     * mContentLayout is the coloured background below the header; mContentItemLayout is the
     * narrower row that owns the guidelines and the arrange buttons.
     */
    protected ConstraintLayout mContentLayout, mContentItemLayout;
    /**
     * arrangeButtons and guidelines are filled in step, so index i of one pairs with index i of
     * the other; a non-empty list also marks that part of the row as already built.
     */
    protected ArrayList<MenuButton> arrangeButtons;
    protected ArrayList<Guideline> guidelines;
    protected OnArrangeLayoutClickedListener mListener;
    protected SelectedImageView mConfirmButton;

    public enum ArrangeType {
        FRONT,
        FORWARD,
        BACKWARD,
        BACK;

        @Override
        public String toString() {
            return this == FRONT ? "FRONT" : this == FORWARD ? "FORWARD" : this == BACKWARD ? "BACKWARD" : "BACK";
        }

        /**
         * Inverse of toString, which returns the same text as name(); any unrecognised string
         * falls back to BACK rather than failing, while a null string throws NullPointerException.
         */
        public static ArrangeType fromString(String string) {
            return string.equals("FRONT") ? FRONT : string.equals("FORWARD") ? FORWARD : string.equals("BACKWARD") ? BACKWARD : BACK;
        }
    }

    public interface OnArrangeLayoutClickedListener {
        void onArrangeConfirmClicked(DesignArrangeLayout layout, View touchView);
        void onArrangeItemClicked(DesignArrangeLayout layout, View touchView, ArrangeType arrangeType);
    }

    public DesignArrangeLayout(Context context) {
        super(context);

        init(context, null);
    }

    public DesignArrangeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public DesignArrangeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Order matters: the content and item layouts constrain their tops to the category button, so
     * it must be added first.
     */
    public void init(Context context, @Nullable AttributeSet attrs) {

        arrangeButtons = new ArrayList<>();
        guidelines = new ArrayList<>();

        initCategoryButton(context);
        initContentLayout(context);
        initContentItemLayout(context);
        initConfirmButton(context);
    }

    /**
     * Drops the listener and view references and nulls both lists. After this, a later
     * animateShown(true) would make the posted builders throw NullPointerException on the null
     * lists.
     */
    public void destroy() {

        mListener = null;
        mCategoryButton = null;
        mContentLayout = null;
        mConfirmButton = null;
        mContentItemLayout = null;
        if (arrangeButtons != null) {
            arrangeButtons.clear();
            arrangeButtons = null;
        }
        if (guidelines != null) {
            guidelines.clear();
            guidelines = null;
        }
    }

    public void initCategoryButton(Context context) {

        mCategoryButton = new ContentCategoryButton(context, getCategoryOption());
        mCategoryButton.setBackground(getCategoryBackground());
        mCategoryButton.setSelected(true);

        // The header spans the full width at a fixed 44dp height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(44f));
        mCategoryButton.setLayoutParams(lp);

        this.addView(mCategoryButton);
    }

    public void initContentLayout(Context context) {

        mContentLayout = new ConstraintLayout(context);
        mContentLayout.setBackgroundColor(getContentBackgroundColor());
        mContentLayout.setId(generateViewId());
        this.addView(mContentLayout);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mContentLayout.getId(), ConstraintSet.TOP, mCategoryButton.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mContentLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mContentLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mContentLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }

    public void initContentItemLayout(Context context) {

        mContentItemLayout = new ConstraintLayout(context);
        mContentItemLayout.setId(generateViewId());
        this.addView(mContentItemLayout);

        ConstraintSet constraintSet = new ConstraintSet();
        // The item row starts 60dp below the header, takes 80% of the parent width, is 54dp tall
        // and is centred horizontally by its start and end constraints.
        constraintSet.connect(mContentItemLayout.getId(), ConstraintSet.TOP, mCategoryButton.getId(), ConstraintSet.BOTTOM, GlobalResource.getPxInt(60f));
        constraintSet.connect(mContentItemLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mContentItemLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.constrainPercentWidth(mContentItemLayout.getId(), 0.8f);
        constraintSet.constrainHeight(mContentItemLayout.getId(), GlobalResource.getPxInt(54f));
        constraintSet.applyTo(this);
    }

    protected void initConfirmButton(Context context) {

        mConfirmButton = new SelectedImageView(context);
        mConfirmButton.setBackgroundColor(Color.TRANSPARENT);
        mConfirmButton.setId(generateViewId());
        mConfirmButton.setImageDrawable(getConfirmDrawable());
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onArrangeConfirmClicked(DesignArrangeLayout.this, v);
                }
            }
        });
        this.addView(mConfirmButton);

        int confirmButtonLength = getConfirmButtonLength();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mConfirmButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mConfirmButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The confirm button is centred horizontally, sits 48dp above the bottom edge and is
        // square at getConfirmButtonLength.
        constraintSet.connect(mConfirmButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalResource.getPxInt(48f));
        constraintSet.constrainWidth(mConfirmButton.getId(), confirmButtonLength);
        constraintSet.constrainHeight(mConfirmButton.getId(), confirmButtonLength);
        constraintSet.applyTo(this);
    }

    /**
     * Builds one vertical guideline per menu item, only once. It needs mContentItemLayout to be
     * laid out, since a zero width makes the percentages non-finite. It also needs at least two
     * items, because the gap is divided by count minus one.
     */
    public void initContentGuideLines(Context context) {

        if (guidelines.size() <= 0) {

            int count = getMenuItems().length;

            float width = mContentItemLayout.getWidth();
            float menuButtonWidth = getMenuButtonWidth();
            // The gap is the leftover width shared between the buttons, and interval is one gap
            // plus one button. E.g. an 800 px row with four 168 px buttons gives (800-672)/3 =
            // 42.67, so interval 210.67 and step 0.263. The guidelines sit at 0, 0.263, 0.527 and
            // 0.790, and the last button ends at 632 + 168 = 800, flush with the right edge.
            float interval = ((width - count * menuButtonWidth) / (count - 1))  + menuButtonWidth;
            float step = interval / width;

            for (int i = 0; i < count; i++) {

                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.orientation = ConstraintSet.VERTICAL;
                lp.guidePercent = step * i;

                Guideline guideline = new Guideline(context);
                guideline.setId(generateViewId());
                guideline.setLayoutParams(lp);
                mContentItemLayout.addView(guideline);
                guidelines.add(guideline);
            }
        }
    }

    /**
     * Runs once and needs initContentGuideLines to have built at least as many guidelines as menu
     * items, because button i attaches to guideline i; with fewer, guidelines.get throws
     * IndexOutOfBoundsException.
     */
    public void initContentItems(Context context) {

        if (arrangeButtons.size() > 0) { return; }

        Size iconSize = new Size(GlobalResource.getPxInt(34f), GlobalResource.getPxInt(34f));

        ConstraintSet constraintSet = new ConstraintSet();

        int index = 0;
        for (MenuItem menuItem : getMenuItems()) {

            OptionMap options = new OptionMap();
            options.put("resource_size", iconSize);
            options.put("text_color", Color.WHITE);
            options.put("text_size", 11f);
            options.put("text_font", GlobalFont.Style.REGULAR_100);
            options.put("bottom_margin",GlobalResource.getPxInt(4f));

            MenuButton menuButton = new MenuButton(getContext(), menuItem, options);
            // All buttons share mOnClickListener, which tells them apart by their menu item's tag
            // name.
            menuButton.setOnClickListener(mOnClickListener);
            mContentItemLayout.addView(menuButton);
            arrangeButtons.add(menuButton);

            Guideline guideline = guidelines.get(index++);
            // Attaching the button's start to its guideline puts the button's left edge at that
            // guideline's percentage of the row width.
            constraintSet.connect(menuButton.getId(), ConstraintSet.START, guideline.getId(), ConstraintSet.END);
            constraintSet.connect(menuButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(menuButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.constrainWidth(menuButton.getId(), (int) getMenuButtonWidth());
            constraintSet.constrainHeight(menuButton.getId(), (int) getMenuButtonHeight());
            int buttonId = menuButton.getId();
        }

        constraintSet.applyTo(mContentItemLayout);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so this listener is
     * separate from the view's own click listener.
     */
    public void setOnClickListener(OnArrangeLayoutClickedListener listener) {

        this.mListener = listener;
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the layout is disabled.
            if (getBlockThis().isEnabled()) {

                ArrangeType arrangeType = null;
                // A view that is not a MenuButton reaches the listener with a null ArrangeType.
                if (v instanceof MenuButton) {
                    arrangeType = ArrangeType.fromString(((MenuButton) v).getItem().getTagName());
                }

                if (mListener != null) {
                    mListener.onArrangeItemClicked(getBlockThis(), v, arrangeType);
                }
            }
        }
    };

    protected boolean mShown = false;

    /**
     * mShown changes at once, before the 280 ms alpha fade finishes.
     */
    public void animateShown(boolean shown) {

        mShown = shown;
        float alpha = shown ? 1f : 0f;

        if (shown) {
            setVisibility(VISIBLE);
            // Posting defers building until after the now-visible layout is measured, so getWidth
            // returns the row's real width. Both builders return early once built, so showing the
            // panel again adds no duplicate buttons.
            post(() -> {
                initContentGuideLines(getContext());
                initContentItems(getContext());
            });
        }


        List<Animator> animators = new ArrayList<>();
        animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(280);
        animatorSet.playTogether(animators);
        animatorSet.start();

        if (!shown) {
            // INVISIBLE is applied 5 ms after the fade ends, so the panel stops drawing only once
            // it is fully transparent.
            postDelayed(() -> setVisibility(INVISIBLE), 285);
        }
    }

    protected OptionMap getCategoryOption() {

        OptionMap option = new OptionMap();
        option.put("normal_icon_name", "sticker_edit_arrange_i");
        option.put("selected_icon_name", "sticker_edit_arrange_i");
        option.put("normal_title_color", Color.argb(123, 255, 255, 255));
        option.put("selected_title_color", Color.WHITE);
        option.put("title_text", GlobalResource.getString("general_arrange"));
        option.put("font_style", GlobalFont.Style.REGULAR_300);
        option.put("font_size", 15);
        return option;
    }

    protected MenuItem[] getMenuItems() {

        int FRONT_RES_ID = R.drawable.av_design_arrange_front;
        int FORWARD_RES_ID = R.drawable.av_design_arrange_forward;
        int BACKWARD_RES_ID = R.drawable.av_design_arrange_backward;
        int BACK_RES_ID = R.drawable.av_design_arrange_back;

        Size resourceSize = getMenuButtonSize();

        // Each item carries its ArrangeType's toString text, which fromString turns back into the
        // same type when the button is tapped.
        return new MenuItem[] {
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("general_arrange_front"), "FRONT", ArrangeType.FRONT.toString(), FRONT_RES_ID, resourceSize, GlobalResource.getPxInt(0f)),
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("general_arrange_forward"), "FORWARD", ArrangeType.FORWARD.toString(), FORWARD_RES_ID, resourceSize, GlobalResource.getPxInt(22f)),
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("general_arrange_backward"), "BACKWARD", ArrangeType.BACKWARD.toString(), BACKWARD_RES_ID, resourceSize, GlobalResource.getPxInt(22f)),
                new MenuItem(MenuItem.Type.KEY, GlobalResource.getString("general_arrange_back"), "BACK", ArrangeType.BACK.toString(), BACK_RES_ID, resourceSize, GlobalResource.getPxInt(22f))
        };
    }

    protected Size getMenuButtonSize() {

        return new Size((int) getMenuButtonWidth(), (int) getMenuButtonHeight());
    }

    /**
     * Width and height are both 56dp. Width also feeds the guideline spacing, so changing it moves
     * every button in the row.
     */
    protected float getMenuButtonWidth() {

        return GlobalResource.getPxInt(56f);
    }

    protected float getMenuButtonHeight() {

        return GlobalResource.getPxInt(56f);
    }

    protected int getConfirmButtonLength() {

        return GlobalResource.getPxInt(35f);
    }

    public int getContentBackgroundColor() {

        return GlobalResource.getColor("av_sticker_edit_content_background_color");
    }

    public Drawable getConfirmDrawable() {

        return GlobalResource.getDrawable("sticker_edit_arrange_ok");
    }

    protected GradientDrawable getCategoryBackground() {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(GlobalResource.getColor("av_sticker_edit_category_background_color"));
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded and the bottom stays square against the content area.
        gradientDrawable.setCornerRadii(new float[] { getCornerRadius(), getCornerRadius(), getCornerRadius(), getCornerRadius(), 0f, 0f, 0f, 0f });
        return gradientDrawable;
    }

    protected float getCornerRadius() {

        return GlobalResource.getPxInt(8f);
    }

    /**
     * Consumes every touch that reaches the panel, so touches do not fall through to views behind
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return true;
    }

    public boolean getShown() {

        return mShown;
    }

    /**
     * Returns this so the anonymous click listener can pass the outer layout; subclasses may
     * override it.
     */
    protected DesignArrangeLayout getBlockThis() {

        return this;
    }
}
