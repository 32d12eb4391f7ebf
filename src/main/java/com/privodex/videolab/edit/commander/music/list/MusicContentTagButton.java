/*
 * Draws a square tag tile: an image (a theme icon or a thumbnail), a centered title with a shadow
 * laid over it, and a selection overlay that is hidden until the tile is selected. init stacks the
 * image layers first and the title wrapper last, so the title draws on top. refresh re-reads
 * mSelected to swap the drawable, the font weight and the overlay's visibility. THEME tags get a
 * fixed 12 font size, a heavy weight that does not change, and separate normal and selected icons.
 * Other tags always show their thumbnail and change weight with selection. The tag item must be a
 * MusicTagItem because getButtonDrawable casts it.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.tag.MusicTagItem;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.content.ContentTagButton;
import com.privodex.ui.text.SingleLineTextView;

public class MusicContentTagButton extends ContentTagButton {

    protected RoundedImageView mImageView;
    /**
     * Stacked directly above mImageView with the same radius; refresh only changes its visibility.
     */
    protected MusicContentRoundImageView mSelectedImageView;

    public MusicContentTagButton(Context context, PresetTagItem tagItem) {
        super(context, tagItem);
    }

    @Override
    protected void init(AttributeSet attrs, PresetTagItem tagItem) {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // Must be set before the views are built, because initImageView calls getButtonDrawable
        // and the title setup calls getStyle, and both read mTagItem.
        mTagItem = tagItem;

        Context context = getContext();

        initImageView(context);
        initTitleTextView(context, tagItem);

        // Brings the drawable, font weight and overlay in line with the current mSelected once all
        // views exist.
        refresh();
    }

    @Override
    protected void initTitleTextView(Context context, PresetTagItem tagItem) {

        ViewGroup.LayoutParams textViewWrapLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Applied to the left and right only, which keeps centered text off the tile's side edges.
        int textViewWrapLayoutPadding = GlobalResource.getPxInt(5.0f);

        FrameLayout textViewWrapLayout = new FrameLayout(getContext());
        textViewWrapLayout.setId(View.generateViewId());
        textViewWrapLayout.setLayoutParams(textViewWrapLayoutParams);
        textViewWrapLayout.setPadding(textViewWrapLayoutPadding, 0, textViewWrapLayoutPadding, 0);
        // Clipping is turned off so the title's shadow, with blur radius 9, can spread past the
        // wrapper's bounds.
        textViewWrapLayout.setClipChildren(false);
        textViewWrapLayout.setClipToPadding(false);
        textViewWrapLayout.setClipToOutline(false);

        addView(textViewWrapLayout);

        mTitleTextView = new SingleLineTextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTitleTextView.setTypeface(GlobalFont.getTypeface(getStyle(mSelected)));
        // A black shadow centered on the glyphs keeps the text readable over any image.
        mTitleTextView.setShadowLayer(9f, 0f, 0f, Color.BLACK);
        mTitleTextView.setTextColor(defaultTitleColor());
        mTitleTextView.setText(GlobalResource.getString(tagItem.getLanguageKey()));
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize());
        mTitleTextView.setClipToOutline(false);

        textViewWrapLayout.addView(mTitleTextView);
    }

    @Override
    protected void initImageView(Context context) {
        mImageView = new RoundedImageView(context);
        mImageView.setId(View.generateViewId());
        mImageView.setRadius(getButtonRadius());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The initial drawable; refresh sets it again from the same method.
        mImageView.setImageDrawable(getButtonDrawable());

        addView(mImageView);

        mSelectedImageView = new MusicContentRoundImageView(getContext());
        mSelectedImageView.setId(View.generateViewId());
        mSelectedImageView.setRadius(getButtonRadius());
        mSelectedImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden with INVISIBLE rather than GONE, so the overlay keeps its layout and refresh only
        // has to toggle visibility.
        mSelectedImageView.setVisibility(View.INVISIBLE);

        addView(mSelectedImageView);
    }

    @Override
    protected int defaultFontSize() {
        // THEME tags are fixed at 12, and every other type uses the superclass size.
        if (mTagItem.getType() == PresetTagItem.Type.THEME) {
            return 12;
        } else {
            return super.defaultFontSize();
        }
    }

    @Override
    protected GlobalFont.Style getStyle(boolean selected) {
        // THEME titles are always weight 900, so selection does not change them; other types
        // switch between 900 when selected and 300 when not.
        if (mTagItem.getType() == PresetTagItem.Type.THEME) {
            return GlobalFont.Style.REGULAR_900;
        } else {
            if (selected) {
                return GlobalFont.Style.REGULAR_900;
            } else {
                return GlobalFont.Style.REGULAR_300;
            }
        }
    }

    @Override
    public Size getMeasureSize() {
        // Width and height come from the same value, so the tile is always square.
        int defaultSize = GlobalResource.getPxInt(58f);
        return new Size(defaultSize, defaultSize);
    }

    protected int getButtonRadius() {
        return GlobalResource.getPxInt(7f);
    }

    @Override
    protected GradientDrawable getBackgroundDrawable(boolean selected) {
        // No gradient background drawable is supplied for either selection state.
        return null;
    }

    @Override
    protected int getBackgroundColor(boolean selected) {

        // Opaque pink when selected; otherwise white with alpha 20 of 255, roughly 8% opacity.
        if (selected) {
            return Color.parseColor("#FF4D7B");
        } else {
            return Color.argb(20, 255, 255, 255);
        }
    }


    protected Drawable getButtonDrawable() {

        // Throws ClassCastException if the tag item is not a MusicTagItem.
        MusicTagItem musicTagItem = (MusicTagItem) mTagItem;

        // THEME tags pick between two named resources based on mSelected. Other types always use
        // the thumbnail, whatever the selection.
        if (mTagItem.getType() == PresetTagItem.Type.THEME) {
            if (mSelected) {
                return GlobalResource.getDrawable(musicTagItem.getSelectedResourceName());
            } else {
                return GlobalResource.getDrawable(musicTagItem.getNormalResourceName());
            }
        } else {
            return GlobalResource.getDrawable(musicTagItem.getThumbnailName());
        }
    }


    @Override
    public void refresh() {
        mImageView.setImageDrawable(getButtonDrawable());
        mTitleTextView.setTypeface(GlobalFont.getTypeface(getStyle(mSelected)));

        // The view only shows a new selection after refresh runs.
        if (mSelected) {
            mSelectedImageView.setVisibility(View.VISIBLE);
        } else {
            mSelectedImageView.setVisibility(View.INVISIBLE);
        }
    }

}
