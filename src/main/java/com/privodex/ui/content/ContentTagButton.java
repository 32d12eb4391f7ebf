/*
 * Builds a tag pill in init: an optional image hook, then a centred single-line title with the
 * tag's localized string, then refresh sets the background and font for the current selection.
 * Subclasses change the look by overriding the protected hooks for image, font size, title colour,
 * font style and background colour. getMeasureSize gives the pill's size, which the tag list uses
 * for layout params and refresh uses for the corner radius.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.ui.text.SingleLineTextView;

/**
 * A pill-shaped tag button showing a preset tag's localized name. Selection changes its
 * background colour and title weight.
 */
public class ContentTagButton extends FrameLayout {

    protected PresetTagItem mTagItem;
    /**
     * Mirrors the View's selected flag; refresh reads this field, not isSelected().
     */
    protected boolean mSelected;
    protected SingleLineTextView mTitleTextView;

    public ContentTagButton(Context context, PresetTagItem tagItem) {
        super(context);
        // init calls overridable hooks from this constructor, so subclass overrides run before the
        // subclass's own field initializers.
        init(null, tagItem);
    }

    protected void init(AttributeSet attrs, PresetTagItem tagItem) {
        // An id set beforehand is kept; one is generated only when none exists.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mTagItem = tagItem;

        // The image hook runs before the title, so a subclass's image is added first and lies
        // under the title.
        initImageView(getContext());
        initTitleTextView(getContext(), tagItem);

        refresh();
    }

    /**
     * Plain tags have no image.
     */
    protected void initImageView(Context context) {
    }

    protected void initTitleTextView(Context context, PresetTagItem tagItem) {
        mTitleTextView = new SingleLineTextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setTextColor(defaultTitleColor());
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize());
        mTitleTextView.setText(GlobalResource.getString(tagItem.getLanguageKey()));
        addView(mTitleTextView);
    }

    protected int defaultFontSize() {
        return 13;
    }

    protected int defaultTitleColor() {
        return Color.WHITE;
    }

    protected GlobalFont.Style getStyle(boolean selected) {
        return selected ? GlobalFont.Style.REGULAR_700 : GlobalFont.Style.REGULAR_300;
    }

    protected int getBackgroundColor(boolean selected) {
        return selected ? Color.parseColor("#FF4D7B") : Color.argb(20, 255, 255, 255);
    }

    protected GradientDrawable getBackgroundDrawable(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getBackgroundColor(selected));
        // A corner radius of half the height gives half-circle ends; it needs the title to exist,
        // since getMeasureSize measures it.
        drawable.setCornerRadius(getMeasureSize().getHeight() / 2f);
        return drawable;
    }

    /**
     * The size the tag list gives this button: the title's width plus 14dp on each side, 27dp
     * high.
     */
    public Size getMeasureSize() {
        // If the title measures 60 px and getPxInt(28f) is 28, the width is 88; the height is
        // always getPxInt(27f).
        return new Size(mTitleTextView.getMeasureText() + GlobalResource.getPxInt(28f), GlobalResource.getPxInt(27f));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Stored before refresh so the new state is the one drawn.
        mSelected = selected;
        refresh();
    }

    public void refresh() {
        // A new background drawable is built on every call, measuring the title again for the
        // radius.
        setBackground(getBackgroundDrawable(mSelected));
        mTitleTextView.setTypeface(GlobalFont.getTypeface(getStyle(mSelected)));
    }

}
