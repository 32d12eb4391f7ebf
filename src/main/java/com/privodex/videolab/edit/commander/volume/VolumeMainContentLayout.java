/*
 * Shows one clip's volume labels on the timeline. After inflation it finds two single-line texts
 * by id, one for clip volume and one for music volume. It gives both a weight-400 font and a black
 * shadow of radius 4 with no offset. setVolumeText writes both strings at once; VolumeCommander
 * passes them already formatted. Calling it before inflation finds both views fails, because the
 * fields are still null.
 */
package com.privodex.videolab.edit.commander.volume;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.privodex.GlobalFont;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class VolumeMainContentLayout extends RefConstraintLayout {

    protected SingleLineTextView mClipTextView;
    protected SingleLineTextView mMusicTextView;

    public VolumeMainContentLayout(Context context) {
        super(context);
    }

    public VolumeMainContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeMainContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Other children, or text views with other ids, are left unchanged.
        UIUtil.enumerateChild(this, (view, id) -> {
            boolean isTextView = view instanceof SingleLineTextView;

            if (isTextView && view.getId() == R.id.av_volume_clip_name) {
                mClipTextView = (SingleLineTextView) view;
                mClipTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                // The shadow has radius 4 and zero x and y offset, so it spreads evenly around the
                // text.
                mClipTextView.setShadowLayer(4, 0, 0, Color.BLACK);

            } else if (isTextView && view.getId() == R.id.av_volume_music_name) {
                mMusicTextView = (SingleLineTextView) view;
                mMusicTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                mMusicTextView.setShadowLayer(4, 0, 0, Color.BLACK);
            }
        });
    }

    /**
     * Both texts are written together, so a caller that changes one label must pass the other's
     * current text too.
     */
    public void setVolumeText(String clipText, String musicText) {
        mClipTextView.setText(clipText);
        mMusicTextView.setText(musicText);
    }
}
