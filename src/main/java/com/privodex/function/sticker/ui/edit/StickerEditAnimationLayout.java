/*
 * Builds In/Out tabs, a row of animation items, a duration bar and a speed bar, and reports each
 * change to one listener. mInOut is the shared state: the tabs set it, and item clicks and
 * duration events carry it. setAddon stores the sticker. refreshAnimation then loads the animation
 * for the current side into the item row and the duration bar, and it does nothing until a sticker
 * is set. Durations are reported as Time values built from the bar's seconds; speed is reported as
 * a plain float.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.ui.SeekBar;

/**
 * The sticker editor's animation page: In and Out tabs, the row of animations for the chosen
 * side, a bar for that animation's duration (seconds) and a bar for the sticker's speed.
 */
public class StickerEditAnimationLayout extends LinearLayout {

    public interface OnAnimationEventListener {
        /**
         * duration is the duration bar's value at the moment of the tap, not the stored duration
         * of the animation.
         */
        void onAnimationItemClicked(StickerEditAnimationLayout layout, Transform3DAnimation.AnimationType type, Transform3DAnimation.InOutType inOut, Time duration);

        void onAnimationSpeedChangeBegin(StickerEditAnimationLayout layout);

        /**
         * defaultValue is true only after a reset. A reset is followed directly by the end call,
         * with no Changing call in between.
         */
        void onAnimationDurationChangeBegin(StickerEditAnimationLayout layout, boolean defaultValue);

        void onAnimationDurationChanging(StickerEditAnimationLayout layout, Transform3DAnimation.InOutType inOut, Time duration, boolean defaultValue);

        void onAnimationDurationChangeEnded(StickerEditAnimationLayout layout, Transform3DAnimation.InOutType inOut, Time duration, boolean defaultValue);

        void onAnimationSpeedChanging(StickerEditAnimationLayout layout, float speed, boolean defaultValue);

        void onAnimationSpeedChangeEnded(StickerEditAnimationLayout layout, float speed);

        /**
         * A speed reset sends only this call; there are no Begin or Ended calls around it.
         */
        void onAnimationSpeedReset(StickerEditAnimationLayout layout, float speed);
    }

    /**
     * Used when the current side has no animation and when the duration bar is reset.
     */
    public static final float DEFAULT_DURATION_SECONDS = 1.0f;
    public static final float DEFAULT_SPEED = 1.0f;

    private final TextView mInTab;
    private final TextView mOutTab;
    private final StickerEditAnimationScrollView mScrollView;
    private final SeekBar mDurationSeekBar;
    private final SeekBar mSpeedSeekBar;
    /**
     * Starts on IN, and the constructor calls selectInOut(IN) again so the tab alphas match.
     */
    private Transform3DAnimation.InOutType mInOut = Transform3DAnimation.InOutType.IN;
    /**
     * Null until setAddon; refreshAnimation returns early while it is null.
     */
    private StickerAddon mAddon;
    private OnAnimationEventListener mListener;

    public StickerEditAnimationLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout tabs = new LinearLayout(context);
        tabs.setGravity(Gravity.CENTER);
        mInTab = createTab(GlobalResource.getString("stickers_animation_in"), Transform3DAnimation.InOutType.IN);
        mOutTab = createTab(GlobalResource.getString("stickers_animation_out"), Transform3DAnimation.InOutType.OUT);
        tabs.addView(mInTab);
        tabs.addView(mOutTab);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(28)));

        mScrollView = new StickerEditAnimationScrollView(context);
        mScrollView.setAnimationClickListener((view, item) -> {
            if (mListener != null) {
                // The item's identifier is read as an AnimationType int. refreshAnimation selects
                // items with type.toInt(), so the same number links both directions.
                mListener.onAnimationItemClicked(this, Transform3DAnimation.AnimationType.fromInt(item.getIdentifier()), mInOut, getDuration());
            }
        });
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(48)));

        // The bar holds seconds: refreshAnimation fills it from getSeconds(), and its events are
        // turned back into Time with new Time(value).
        mDurationSeekBar = new SeekBar(context, 0.1f, 3.0f, DEFAULT_DURATION_SECONDS);
        mDurationSeekBar.setOnEventListener(new SeekBar.OnEventListener() {
            @Override
            public void onProgressChanged(SeekBar view, float value, int intValue, boolean complete) {
                // Sent on every progress event; complete is ignored, so the final value also comes
                // through here before the end call.
                if (mListener != null) mListener.onAnimationDurationChanging(StickerEditAnimationLayout.this, mInOut, new Time(value), false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onAnimationDurationChangeBegin(StickerEditAnimationLayout.this, false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean enabledFirstTap) {
                // The end value is read back from the bar through getDuration rather than taken
                // from the event.
                if (mListener != null) mListener.onAnimationDurationChangeEnded(StickerEditAnimationLayout.this, mInOut, getDuration(), false);
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
                if (mListener == null) return;
                // A reset sends Begin and Ended with the fixed default, whatever the bar shows.
                mListener.onAnimationDurationChangeBegin(StickerEditAnimationLayout.this, true);
                mListener.onAnimationDurationChangeEnded(StickerEditAnimationLayout.this, mInOut, new Time(DEFAULT_DURATION_SECONDS), true);
            }
        });
        addView(mDurationSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(36)));

        mSpeedSeekBar = new SeekBar(context, 0.5f, 2.0f, DEFAULT_SPEED);
        mSpeedSeekBar.setOnEventListener(new SeekBar.OnEventListener() {
            @Override
            public void onProgressChanged(SeekBar view, float value, int intValue, boolean complete) {
                if (mListener != null) mListener.onAnimationSpeedChanging(StickerEditAnimationLayout.this, value, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onAnimationSpeedChangeBegin(StickerEditAnimationLayout.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean enabledFirstTap) {
                // The final speed is read from the bar itself.
                if (mListener != null) mListener.onAnimationSpeedChangeEnded(StickerEditAnimationLayout.this, seekBar.getValue());
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
                if (mListener != null) mListener.onAnimationSpeedReset(StickerEditAnimationLayout.this, DEFAULT_SPEED);
            }
        });
        addView(mSpeedSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(36)));

        // At construction there is no sticker yet, so this only marks the IN tab.
        selectInOut(Transform3DAnimation.InOutType.IN);
    }

    private TextView createTab(String title, Transform3DAnimation.InOutType inOut) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextColor(Color.WHITE);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(GlobalResource.getPxInt(16), 0, GlobalResource.getPxInt(16), 0);
        // Switching tabs sends no listener call; only the UI follows the new side.
        tab.setOnClickListener(v -> selectInOut(inOut));
        return tab;
    }

    public void setAnimationEventListener(OnAnimationEventListener listener) {
        mListener = listener;
    }

    public Transform3DAnimation.InOutType getInOut() {
        return mInOut;
    }

    public Time getDuration() {
        // A new Time is built on each call from the bar's current value.
        return new Time(mDurationSeekBar.getValue());
    }

    /**
     * Shows the In or Out side: its tab is marked and the sticker's animation for it selected.
     */
    public void selectInOut(Transform3DAnimation.InOutType inOut) {
        mInOut = inOut;
        boolean in = inOut == Transform3DAnimation.InOutType.IN;
        // The selected tab is shown at full alpha and the other at half.
        mInTab.setAlpha(in ? 1f : 0.5f);
        mOutTab.setAlpha(in ? 0.5f : 1f);
        // Refreshing makes the item row and the duration bar follow the newly chosen side.
        refreshAnimation();
    }

    /**
     * Shows the sticker's animation for the current side and its speed.
     */
    public void setAddon(StickerAddon addon) {
        mAddon = addon;
        // Speed belongs to the sticker rather than to a side, so it is set here and not in
        // refreshAnimation.
        mSpeedSeekBar.setValue(addon.getSpeed());
        refreshAnimation();
    }

    private void refreshAnimation() {
        if (mAddon == null) return;
        Transform3DAnimation animation = mInOut == Transform3DAnimation.InOutType.IN ? mAddon.getAnimationIn() : mAddon.getAnimationOut();
        // A side with no animation selects the NONE item.
        Transform3DAnimation.AnimationType type = animation != null ? animation.getAnimationType() : Transform3DAnimation.AnimationType.NONE;
        mScrollView.setAnimationButtonSelected(type.toInt(), true, false);
        // Reads the duration in seconds from the animation's time range, narrowed to float. With
        // no animation it falls back to DEFAULT_DURATION_SECONDS.
        mDurationSeekBar.setValue(animation != null ? (float) animation.getTimeRange().getDuration().getSeconds() : DEFAULT_DURATION_SECONDS);
    }
}
