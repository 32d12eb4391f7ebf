/*
 * Draws a music addon's whole waveform inside a sub track trimmer. The waveform sits in a
 * FrameLayout that is added as the trimmer's content. updateWaveFormLayoutParent makes it as wide
 * as the full song in ruler points and shifts it left by the played range's start, which lines
 * that moment up with the trimmer's left edge. The played range is cached in mMusicTimeRange: it
 * is read from the addon on setItem and refreshItem and written back by setMusicTimeRange. The
 * layout is redone after each of these, on a size change and on refreshLayout.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.music.MusicWaveformLayout;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;

/**
 * A sub track trimmer for a music addon. It shows the whole song's waveform at the ruler's scale,
 * shifted so that the part of the song that plays lies under the trimmer.
 */
public class TrimmerMusicLayout extends TrimmerLayout {

    private final FrameLayout mWaveFormParent;
    private final MusicWaveformLayout mWaveFormLayout;
    private TimeRange mMusicTimeRange;

    public TrimmerMusicLayout(Context context, int handleWidth) {
        super(context, handleWidth);
        mWaveFormParent = new FrameLayout(context);
        mWaveFormLayout = new MusicWaveformLayout(context);
        mWaveFormLayout.setType(MusicWaveformLayout.Type.TOTAL);
        // The width starts at 0 and is replaced once updateWaveFormLayoutParent has both a ruler
        // and an item.
        mWaveFormParent.addView(mWaveFormLayout, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addContentLayout(mWaveFormParent, false);
    }

    @Override
    public TimelineAddonItem getItem() {
        // The cast is unchecked, so this getter only works after an addon item was set.
        return (TimelineAddonItem) mItem;
    }

    public void setItem(TimelineAddonItem item) {
        super.setItem(item);
        mWaveFormLayout.setMusicAddon(item.getAddon());
        // The addon must be a MusicAddon, or this cast throws ClassCastException.
        mMusicTimeRange = ((MusicAddon) item.getAddon()).getMusicTimeRange();
        updateWaveFormLayoutParent();
    }

    @Override
    public void setItem(TimelineItem item) {
        // Addon items take the overload that also binds the waveform and its range; other items
        // only reach the base trimmer.
        if (item instanceof TimelineAddonItem) {
            setItem((TimelineAddonItem) item);
        } else {
            super.setItem(item);
        }
    }

    public MusicWaveformLayout getMusicWaveFormLayout() {
        return mWaveFormLayout;
    }

    /**
     * The part of the song that plays (the addon's too); its start is shown at the trimmer's left
     * edge.
     */
    public void setMusicTimeRange(TimeRange musicTimeRange) {
        // An item must already be set, because the range is also written into its addon.
        mMusicTimeRange = musicTimeRange;
        ((MusicAddon) getItem().getAddon()).setMusicTimeRange(musicTimeRange);
        updateWaveFormLayoutParent();
    }

    @Override
    public void refreshItem() {
        super.refreshItem();
        // Reads the range from the addon again, so the cached copy follows any change made to the
        // addon.
        if (getItem() != null) mMusicTimeRange = ((MusicAddon) getItem().getAddon()).getMusicTimeRange();
        updateWaveFormLayoutParent();
    }

    /**
     * A new width means a new scale (a zoom), so the waveform is sized and shifted again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so that it runs after the current layout pass; the new layout params then apply
        // on the next pass.
        post(this::updateWaveFormLayoutParent);
    }

    @Override
    public void refreshLayout() {
        updateWaveFormLayoutParent();
    }

    /**
     * Sizes the waveform to the song's length at the ruler's scale and shifts it by the played
     * part's start.
     */
    public void updateWaveFormLayoutParent() {
        // Returns quietly until both a ruler and an item exist, so the earlier calls from the
        // constructor path and from size changes are harmless.
        if (mRuler == null || getItem() == null) return;
        MusicAddon addon = (MusicAddon) getItem().getAddon();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWaveFormLayout.getLayoutParams();
        // Example: for a 30-second song, with a ruler that maps one second to 100 points, the
        // waveform is 3000 px wide.
        params.width = (int) Math.round(mRuler.getPointFromSecond(addon.getTotalSeconds()));
        mWaveFormLayout.setLayoutParams(params);
        // Shifting left by the start's point puts that moment at x = 0. For example, a range
        // starting at 5 s on that ruler moves the waveform by -500 px. With no range, the song
        // starts at the left edge.
        mWaveFormLayout.setTranslationX(mMusicTimeRange != null ? (float) -mRuler.getPointFromTime(mMusicTimeRange.getStart()) : 0f);
    }
}
