/*
 * Builds the sticker picker in code. It has a navigation bar carrying a Giphy toggle, a scrollable
 * strip of tag buttons, and a content frame holding a four-column grid, with an optional Giphy
 * page on top. The static preset list must be registered before construction, since the
 * constructor reads it once to build the tags and fill the adapter. A tap on a tag brightens that
 * tag and replaces the adapter's items with the tag's presets. presentLayout adds the view to a
 * parent and slides it up; dismissLayout slides it down and removes it.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.privodex.GlobalResource;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagItem;
import com.privodex.ui.content.ContentNavigationBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker picker that slides up over the editor: a navigation bar, a row of tags (all, the
 * history, each tag of the stickers) and a grid of the chosen tag's stickers, all registered
 * presets first. A button on the bar switches between the grid and the Giphy page.
 */
public class StickerContentListLayout extends LinearLayout {

    private static final int COLUMN_COUNT = 4;
    /**
     * Shared by every instance; registerAllPresets replaces its contents in place.
     */
    private static final List<StickerPresetItem> sPresets = new ArrayList<>();

    /**
     * The presets every list shows, in order.
     */
    public static void registerAllPresets(List<StickerPresetItem> presets) {
        // The list is cleared and refilled rather than replaced. The "All" tag holds this very
        // list, so an existing picker shows the latest registration when "All" is tapped.
        sPresets.clear();
        sPresets.addAll(presets);
    }

    private final ContentNavigationBarLayout mNavigationBar;
    private final StickerListRecyclerView mListView;
    private final StickerListAdapter mAdapter;
    private final FrameLayout mContentLayout;
    private final ImageView mGiphyButton;
    private StickerGiphyBaseLayout mGiphyLayout;
    private LinearLayout mTagLayout;

    public StickerContentListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(28, 28, 35));
        // A clickable view consumes taps, so touches on the picker do not reach the views beneath
        // it.
        setClickable(true);

        mNavigationBar = new ContentNavigationBarLayout(context);
        mNavigationBar.setTitle(GlobalResource.getString("stickers"));
        mNavigationBar.setLeftButtonDrawable(GlobalResource.getDrawable("list_view_back"));
        addView(mNavigationBar, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(48)));

        mGiphyButton = new ImageView(context);
        mGiphyButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mGiphyButton.setImageDrawable(GlobalResource.getDrawable("sticker_list_giphy_i_off"));
        // Shows the Giphy page when one has been added and is not visible, and hides it otherwise.
        // Without a page, showGiphyLayout does nothing.
        mGiphyButton.setOnClickListener(v -> showGiphyLayout(mGiphyLayout != null && mGiphyLayout.getVisibility() != VISIBLE));
        int buttonSize = GlobalResource.getPxInt(44);
        mNavigationBar.addView(mGiphyButton, new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.END | Gravity.CENTER_VERTICAL));

        // The tags: all stickers, the history, then each tag the stickers have.
        HorizontalScrollView tagScrollView = new HorizontalScrollView(context);
        mTagLayout = new LinearLayout(context);
        tagScrollView.addView(mTagLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(tagScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(36)));
        // "All" is added first, and the first button added starts at full alpha, so it begins
        // highlighted.
        addTagButton("All", "All", sPresets);
        StickerTagItem historyTag = StickerManager.manager().getHistoryTag();
        // The history tag is added only when the manager returns one, and its preset list is
        // captured as it is now.
        if (historyTag != null) addTagButton("History", "History", historyTag.getPresets());
        for (StickerPresetItem preset : sPresets) {
            for (StickerTagItem tag : preset.getTags()) {
                // A tag is added once, by name: findViewWithTag finds the button already tagged
                // with that name. Later presets carrying the same tag are skipped, and the tag
                // object met first supplies the preset list.
                if (mTagLayout.findViewWithTag(tag.getName()) == null) {
                    addTagButton(tag.getName(), GlobalResource.getString(tag.getLanguageKey()), tag.getPresets());
                }
            }
        }

        mContentLayout = new FrameLayout(context);
        // The content frame takes all the height left below the bar and the tag strip.
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mListView = new StickerListRecyclerView(context);
        mListView.setLayoutManager(new GridLayoutManager(context, COLUMN_COUNT));
        // The grid starts with all registered presets, matching the highlighted "All" tag.
        mAdapter = new StickerListAdapter(sPresets);
        mListView.setAdapter(mAdapter);
        mContentLayout.addView(mListView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addTagButton(String name, String title, List<StickerPresetItem> presets) {
        TextView button = new TextView(getContext());
        button.setTag(name);
        button.setText(title);
        button.setTextColor(Color.WHITE);
        // Only the first button added is fully opaque; the rest start at 0.5.
        button.setAlpha(mTagLayout.getChildCount() == 0 ? 1f : 0.5f);
        button.setGravity(Gravity.CENTER);
        button.setPadding(GlobalResource.getPxInt(12), 0, GlobalResource.getPxInt(12), 0);
        button.setOnClickListener(v -> {
            // Exactly the tapped button becomes opaque and every other tag goes to 0.5.
            for (int i = 0; i < mTagLayout.getChildCount(); i++) {
                mTagLayout.getChildAt(i).setAlpha(mTagLayout.getChildAt(i) == v ? 1f : 0.5f);
            }
            // The adapter copies the presets into its own list at tap time.
            mAdapter.setItems(presets);
        });
        mTagLayout.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnNavigationClickListener(ContentNavigationBarLayout.OnButtonClickListener listener) {
        mNavigationBar.setOnButtonClickListener(listener);
    }

    public void setOnStickerListAdapterListener(StickerListAdapter.OnStickerListAdapterListener listener) {
        mAdapter.setOnStickerListAdapterListener(listener);
    }

    /**
     * Puts the Giphy page over the grid; the Giphy button shows and hides it.
     */
    public void addGiphyListLayout(StickerGiphyBaseLayout giphyLayout) {
        mGiphyLayout = giphyLayout;
        mContentLayout.addView(giphyLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the Giphy page instead of the grid, or the grid again.
     */
    public void showGiphyLayout(boolean show) {
        // Before a Giphy page is added, this does nothing and the button icon does not change.
        if (mGiphyLayout == null) return;
        mGiphyLayout.setVisibility(show ? VISIBLE : GONE);
        // The grid is made INVISIBLE rather than GONE, so it keeps its layout while the page
        // covers it.
        mListView.setVisibility(show ? INVISIBLE : VISIBLE);
        mGiphyButton.setImageDrawable(GlobalResource.getDrawable(show ? "sticker_list_giphy_i_on" : "sticker_list_giphy_i_off"));
    }

    /**
     * Adds this to parent, filling it, and slides it up from the bottom.
     */
    public void presentLayout(ViewGroup parent) {
        // Already attached: the call does nothing, so presenting twice never adds the view twice.
        if (getParent() != null) return;
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Posted so the height is measured first. The view is moved down by its full height, then
        // animated back to 0 over 250 ms.
        post(() -> {
            setTranslationY(getHeight());
            animate().translationY(0).setDuration(250).start();
        });
    }

    /**
     * Slides down (when animated) and leaves its parent.
     */
    public void dismissLayout(boolean animated) {
        // A view without a ViewGroup parent is left alone.
        if (!(getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) getParent();
        if (animated) {
            // The view leaves its parent only when the 250 ms slide ends.
            animate().translationY(getHeight()).setDuration(250).withEndAction(() -> parent.removeView(this)).start();
        } else {
            parent.removeView(this);
        }
    }
}
