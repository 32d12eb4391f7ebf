/*
 * Shows two custom seek bars, one for clip volume and one for music volume. Both are found by
 * resource id after inflation and tagged 0 and 1. Every seek bar callback goes through one method
 * that reads the tag and the bar's own touch event type and passes both to the single listener.
 * The listener therefore tells events apart by getTouchEventType, not by which callback fired. The
 * value getters and setters act on the bars directly, so they need inflation to have finished.
 */
package com.privodex.videolab.edit.commander.volume;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.commander.ContentLayout;
import com.privodex.ui.SeekBar;
import com.privodex.util.UIUtil;

public class VolumeContentLayout extends ContentLayout {

    /**
     * Receives the bar, its tag index (0 clip, 1 music) and the bar's current touch event type.
     */
    public interface OnVolumContentListener {

        public void onSeekBarEvented(SeekBar seekBar, int index, SeekBar.TouchEventType type);

    }
    /**
     * Holds at most one listener. While it is null, seek bar events are dropped.
     */
    public OnVolumContentListener onVolumContentListener;

    protected SeekBar mClipVolumeSeekBar;
    protected SeekBar mMusicVolumeSeekBar;

    public VolumeContentLayout(Context context) {
        super(context);
        init();
    }

    public VolumeContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs in every constructor, so the background is set before inflation adds the children.
     */
    protected void init() {
        // custom layout setup...
        setBackground(getFakeBlurDrawable());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // SeekBar 설정.
        UIUtil.enumerateChild(this, (view, id) -> {
            boolean isSeekBar = view instanceof SeekBar;

            // Resolves the ids by name through GlobalResource at runtime rather than through R
            // constants.
            if (isSeekBar && view.getId() == GlobalResource.getId("id", "av_volume_clip_seekbar")) {
                mClipVolumeSeekBar = (SeekBar) view;
                // The tag becomes the index the listener receives: 0 for the clip bar.
                mClipVolumeSeekBar.setTag(0);
                mClipVolumeSeekBar.setThumb(getClipThumbDrawable());
                mClipVolumeSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                // Both bars share one listener object, and the tag tells them apart.
                mClipVolumeSeekBar.setOnEventListener(seekBarEventListener);

            } else if (isSeekBar && view.getId() == GlobalResource.getId("id", "av_volume_music_seekbar")) {
                mMusicVolumeSeekBar = (SeekBar) view;
                // Tag 1 marks the music bar.
                mMusicVolumeSeekBar.setTag(1);
                mMusicVolumeSeekBar.setThumb(getMusicThumbDrawable());
                mMusicVolumeSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mMusicVolumeSeekBar.setOnEventListener(seekBarEventListener);

            }
        });
    }

    /**
     * Sets clip first, then music. Each setter dereferences its bar.
     */
    public void setVolume(float clipVolume, float musicVolume) {
        setClipVolume(clipVolume);
        setMusicVolume(musicVolume);
    }

    public void setClipVolume(float clipVolume) {
        mClipVolumeSeekBar.setValue(clipVolume);
    }

    public void setMusicVolume(float musicVolume) {
        mMusicVolumeSeekBar.setValue(musicVolume);
    }

    // 기본 UI

    protected Drawable getFakeBlurDrawable() {
        return GlobalResource.getDrawable("fakeblur_bg");
    }

    protected Drawable getMusicThumbDrawable() {
        return GlobalResource.getDrawable("bar_but_music");
    }

    protected Drawable getClipThumbDrawable() {
        return GlobalResource.getDrawable("bar_but_volume");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    // 볼륨 값

    public float getClipVolume() {
        // Reads the bar's current value, which VolumeCommander treats as the clip volume to apply.
        return mClipVolumeSeekBar.getValue();
    }

    public float getMusicVolume() {
        return mMusicVolumeSeekBar.getValue();
    }

    // 리스너

    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isClick) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int progressRatio, boolean isFromUser) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }
    };

    /**
     * Listener null is checked before the tag is read. The tag is unboxed to int, so it must be
     * the Integer set during inflation.
     */
    private void sendSeekBarTouchEvented(SeekBar seekBar) {
        if (onVolumContentListener != null) {
            int selectedIndex = (int) seekBar.getTag();

            onVolumContentListener.onSeekBarEvented(seekBar, selectedIndex, seekBar.getTouchEventType());
        }
    }
}
