/*
 * Plays a raw video resource, found by name through GlobalResource.getId, in a VideoView above a
 * small arrow. Looping is turned on once the player is prepared; show starts playback and release
 * stops it.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * Loops the raw video named by the "videoResourceName" option above an arrow while shown.
 */
public class GuideVideoTapHereView extends GuideTapHereView {

    private VideoView mVideoView;

    public GuideVideoTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);

        mVideoView = new VideoView(context);
        // The android.resource URI is the package name followed by the numeric resource id.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/"
                + GlobalResource.getId("raw", (String) options.get("videoResourceName"))));
        mVideoView.setOnPreparedListener(player -> player.setLooping(true));
        mContentLayout.addView(mVideoView);

        int arrowHeight = GlobalResource.getPxInt(6f);
        addArrowView(arrowHeight * 2, arrowHeight);
    }

    @Override
    public void show(boolean alphaAnimation) {
        super.show(alphaAnimation);
        // Playback starts on every show, once the fade has begun.
        mVideoView.start();
    }

    @Override
    public void release() {
        super.release();
        mVideoView.stopPlayback();
    }

}
