/*
 * Builds a horizontally scrolling row, padded at both ends, with one button per tag. Each button
 * is made by reflection from getContentTagButtonClass and sized from its own getMeasureSize. A
 * click passes the button and its tag to the listener, and selection changes only through
 * setSelectedTagButton, which keeps at most one button selected. mTagButtons keeps the buttons in
 * tag order for selection by index.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.util.Size;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;

import java.util.ArrayList;

/**
 * A horizontally scrolling row with one tag button per tag, of the class getContentTagButtonClass
 * gives. Taps are only reported; the listener decides what gets selected.
 */
public class ContentTagListLayout<T extends PresetTagItem> extends HorizontalScrollView {

    public interface OnTagClickListener {
        void onTagClick(ContentTagButton tagButton, PresetTagItem presetTagItem);
    }

    protected ArrayList<ContentTagButton> mTagButtons = new ArrayList<>();
    protected ContentTagButton mSelectedTagButton;
    protected OnTagClickListener mTagClickListener;

    public ContentTagListLayout(Context context, ArrayList<T> tagList) {
        super(context);

        setHorizontalScrollBarEnabled(false);
        setClipToPadding(false);

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The padding is on the row, not on the scroll view, so the end gaps scroll with the
        // buttons.
        int layoutMargin = defaultTagLayoutHorizontalMargin();
        rowLayout.setPadding(layoutMargin, 0, layoutMargin, 0);
        addView(rowLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        for (int i = 0; i < tagList.size(); i++) {
            T tagItem = tagList.get(i);
            ContentTagButton tagButton = createTagButton(context, tagItem);

            Size size = tagButton.getMeasureSize();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.getWidth(), size.getHeight());
            // The gap goes only before the second and later buttons, so n buttons have n - 1 gaps;
            // three buttons with a 6 px gap add 12 px.
            if (i > 0) {
                params.setMarginStart(defaultTagButtonHorizontalMargin());
            }
            tagButton.setLayoutParams(params);
            // Each iteration captures its own tagButton and tagItem, so a click reports its own
            // pair; the listener is read at click time.
            tagButton.setOnClickListener(view -> {
                if (mTagClickListener != null) {
                    mTagClickListener.onTagClick(tagButton, tagItem);
                }
            });

            rowLayout.addView(tagButton);
            mTagButtons.add(tagButton);
        }
    }

    private ContentTagButton createTagButton(Context context, T tagItem) {
        try {
            // This runs from the constructor, so an override of getContentTagButtonClass runs
            // before its subclass's fields are set. getConstructor finds only a public constructor
            // declared exactly as (Context, PresetTagItem). Any failure, including an exception
            // thrown inside that constructor, comes out as IllegalStateException.
            return (ContentTagButton) getContentTagButtonClass().getConstructor(Context.class, PresetTagItem.class).newInstance(context, tagItem);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The button class; it needs a (Context, PresetTagItem) constructor.
     */
    public Class getContentTagButtonClass() {
        return ContentTagButton.class;
    }

    /** Padding at both ends of the row. */
    protected int defaultTagLayoutHorizontalMargin() {
        return GlobalResource.getPxInt(15f);
    }

    /** Gap between neighbouring buttons. */
    protected int defaultTagButtonHorizontalMargin() {
        return GlobalResource.getPxInt(6f);
    }

    public void setTagClickListener(OnTagClickListener listener) {
        mTagClickListener = listener;
    }

    public ContentTagButton getSelectedTagButton() {
        return mSelectedTagButton;
    }

    /**
     * Selects the button (null leaves none selected) and deselects the previous one.
     */
    public void setSelectedTagButton(ContentTagButton tagButton) {
        // The old button is deselected first; passing the current button deselects it and then
        // selects it again.
        if (mSelectedTagButton != null) {
            mSelectedTagButton.setSelected(false);
        }
        mSelectedTagButton = tagButton;
        if (tagButton != null) {
            tagButton.setSelected(true);
        }
    }

    public void setSelectedTagButton(int index) {
        // An index out of range throws from ArrayList.get before any selection changes.
        setSelectedTagButton(mTagButtons.get(index));
    }

}
