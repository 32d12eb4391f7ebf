package com.privodex.av.edit.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

/**
 * A menu button: the item's icon with its title under it. Made from a MenuItem, or in a layout
 * from the MenuButton attributes (commander class name or command key, title, icon) with the tag
 * name as android:tag. Selected or pressed, the title turns blue.
 */
public class MenuButton extends RefConstraintLayout {

    protected static final int SELECTED_COLOR = Color.rgb(29, 188, 254);

    protected MenuItem mItem;
    protected OptionMap mUserValues;

    protected ImageView mImageView;
    protected SingleLineTextView mTitleView;
    protected ImageView mBadgeView;

    protected Size mResourceSize;
    protected int mTopMargin;
    protected ConstraintSet mSet;
    private boolean mConstraintSetInitialized;

    public MenuButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MenuButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MenuButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public MenuButton(Context context, MenuItem menuItem, OptionMap userValues) {
        super(context);
        mItem = menuItem;
        mUserValues = userValues;
        init(context, null, 0);
    }

    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        if (mItem == null && attrs != null) {
            mItem = itemFromAttributes(context, attrs);
        }
        if (mItem == null) {
            mItem = new MenuItem(MenuItem.Type.KEY, "", "", "", 0, new Size(GlobalResource.getPxInt(24), GlobalResource.getPxInt(24)), 0);
        }
        setTag(mItem.getTagName());

        mResourceSize = mItem.getResourceSize();
        mTopMargin = mItem.getTopMargin();

        mImageView = new ImageView(context);
        mImageView.setId(View.generateViewId());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (mItem.getResourceId() != 0) {
            mImageView.setImageResource(mItem.getResourceId());
        }
        addView(mImageView);

        mTitleView = new SingleLineTextView(context);
        mTitleView.setId(View.generateViewId());
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setPadding(getTitleViewPaddingLeft(), 0, getTitleViewPaddingRight(), 0);
        mTitleView.setText(mItem.getName());
        addView(mTitleView);

        mSet = new ConstraintSet();
    }

    /** The constraints are made once the button (and a subclass's own views) exist. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!mConstraintSetInitialized) {
            mConstraintSetInitialized = true;
            initConstraintSet();
            if (mItem.isBadgeEnabled()) {
                setBadgeEnabled(true);
            }
        }
    }

    private static MenuItem itemFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuButton);
        try {
            String commander = a.getString(R.styleable.MenuButton_menuCommander);
            String commandKey = a.getString(R.styleable.MenuButton_menuCommandKey);
            String title = a.getString(R.styleable.MenuButton_menuTitle);
            int icon = a.getResourceId(R.styleable.MenuButton_menuIcon, 0);
            int iconLength = a.getDimensionPixelSize(R.styleable.MenuButton_menuIconLength, GlobalResource.getPxInt(24));
            int topMargin = a.getDimensionPixelSize(R.styleable.MenuButton_menuIconTopMargin, 0);
            String tagName = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
            Size size = new Size(iconLength, iconLength);

            if (commander != null) {
                return new MenuItem(Class.forName(commander), title, tagName, icon, size, topMargin);
            }
            return new MenuItem(MenuItem.Type.KEY, title, commandKey, tagName, icon, size, topMargin);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } finally {
            a.recycle();
        }
    }

    /** The icon on top, the title under it. */
    protected void initConstraintSet() {
        mSet.clone(this);

        mSet.connect(mImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mTopMargin);
        mSet.constrainWidth(mImageView.getId(), mResourceSize.width);
        mSet.constrainHeight(mImageView.getId(), mResourceSize.height);

        mSet.connect(mTitleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mTitleView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mTitleView.getId(), ConstraintSet.TOP, mImageView.getId(), ConstraintSet.BOTTOM, GlobalResource.getPxInt(4));
        mSet.constrainWidth(mTitleView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        mSet.constrainHeight(mTitleView.getId(), ConstraintSet.WRAP_CONTENT);

        mSet.applyTo(this);
    }

    protected int getTitleViewPaddingLeft() {
        return GlobalResource.getPxInt(2);
    }

    protected int getTitleViewPaddingRight() {
        return GlobalResource.getPxInt(2);
    }

    public MenuItem getItem() {
        return mItem;
    }

    /** Replaces the icon (the format button shows the track's ratio). */
    public void changeInnerFormatIcon(int resourceId) {
        mImageView.setImageResource(resourceId);
    }

    /** Shows or hides a dot at the icon's top end. */
    public void setBadgeEnabled(boolean enabled) {
        if (mBadgeView == null && enabled) {
            android.graphics.drawable.GradientDrawable dot = new android.graphics.drawable.GradientDrawable();
            dot.setShape(android.graphics.drawable.GradientDrawable.OVAL);
            dot.setColor(getBadgeColor());
            dot.setSize(getBadgeLength(), getBadgeLength());

            mBadgeView = new ImageView(getContext());
            mBadgeView.setId(View.generateViewId());
            mBadgeView.setImageDrawable(dot);
            addView(mBadgeView);

            mSet.connect(mBadgeView.getId(), ConstraintSet.TOP, mImageView.getId(), ConstraintSet.TOP);
            mSet.connect(mBadgeView.getId(), ConstraintSet.START, mImageView.getId(), ConstraintSet.END);
            mSet.constrainWidth(mBadgeView.getId(), getBadgeLength());
            mSet.constrainHeight(mBadgeView.getId(), getBadgeLength());
            mSet.applyTo(this);
        } else if (mBadgeView != null && !enabled) {
            removeView(mBadgeView);
            mBadgeView = null;
        }
    }

    protected int getBadgeColor() {
        return Color.rgb(255, 69, 58);
    }

    protected int getBadgeLength() {
        return GlobalResource.getPxInt(6);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshButtonPressed();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        refreshButtonPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        refreshButtonPressed();
        return handled;
    }

    /** Selected or pressed, the icon and title show the selected colour. */
    protected void refreshButtonPressed() {
        boolean highlighted = isSelected() || isPressed();
        mTitleView.setTextColor(highlighted ? SELECTED_COLOR : Color.WHITE);
        if (highlighted) {
            mImageView.setColorFilter(SELECTED_COLOR);
        } else {
            mImageView.clearColorFilter();
        }
    }
}
