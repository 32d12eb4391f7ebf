/*
 * Shows a text addon's name as a single white line inside a sub track trimmer. The title view sits
 * in a FrameLayout that is both the trimmer's content and the inherited mTitleContentLayout.
 * refreshTitle writes the name after setItem and after refreshItem.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;

/**
 * A sub track trimmer for a text addon: it shows the text's name.
 */
public class TrimmerTextLayout extends TrimmerLayout {

    private final TextView mTitleView;

    public TrimmerTextLayout(Context context, int handleWidth) {
        super(context, handleWidth);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        // Ten scaled pixels, since setTextSize(float) uses sp units.
        mTitleView.setTextSize(10);
        mTitleView.setSingleLine(true);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout titleLayout = new FrameLayout(context);
        titleLayout.addView(mTitleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The same FrameLayout is stored in the inherited title field and is also added as content
        // below.
        mTitleContentLayout = titleLayout;
        addContentLayout(titleLayout, false);
    }

    @Override
    public void setItem(TimelineItem timelineItem) {
        super.setItem(timelineItem);
        refreshTitle();
    }

    @Override
    public void refreshItem() {
        super.refreshItem();
        refreshTitle();
    }

    private void refreshTitle() {
        // For any item that is not a text addon, the previous text stays in place and is never
        // cleared.
        if (mItem instanceof TimelineAddonItem && ((TimelineAddonItem) mItem).getAddon() instanceof TextAddon) {
            mTitleView.setText(((TextAddon) ((TimelineAddonItem) mItem).getAddon()).getLetterTextName());
        }
    }
}
