/*
 * Wraps a VideoView created on demand. prepareVideo adds it at full size and sets its source,
 * playVideo and stopVideo start and pause it, and releaseMediaPlayer stops playback, removes it
 * and clears the field. Each method checks mVideoView for null, so calls made before preparing or
 * after releasing do nothing.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.privodex.GlobalResource;

/**
 * The looping video shown to premium members, played from the raw resource iap_premium_video.
 * Without that resource nothing is prepared and nothing plays.
 */
public class SubscriptionVideoLayout extends FrameLayout {

    private VideoView mVideoView;

    public SubscriptionVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prepares the video; onPrepared runs once it can play.
     */
    public void prepareVideo(final Runnable onPrepared) {
        int videoId = GlobalResource.getId("raw", "iap_premium_video");
        // An id of 0 means the resource lookup found nothing. A second call while a view exists is
        // ignored, so the onPrepared passed to that call never runs.
        if (videoId == 0 || mVideoView != null) return;

        mVideoView = new VideoView(getContext());
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Looping is set inside the prepared callback, where the MediaPlayer is handed over.
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            if (onPrepared != null) onPrepared.run();
        });
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoId));
    }

    public void playVideo() {
        if (mVideoView != null) mVideoView.start();
    }

    public void stopVideo() {
        if (mVideoView != null) mVideoView.pause();
    }

    public void releaseMediaPlayer() {
        if (mVideoView == null) return;
        mVideoView.stopPlayback();
        removeView(mVideoView);
        // Clearing the field lets a later prepareVideo build a fresh view.
        mVideoView = null;
    }
}
