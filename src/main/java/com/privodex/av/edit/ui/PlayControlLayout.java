/*
 * Once inflation finishes, it finds the seek bar and builds two plain white round thumbs: the
 * small one is put on the bar at once, and the larger one is only handed out through its getter.
 * Seek events and values pass straight to the seek bar, and each call does nothing when the bar is
 * absent. Visibility is driven by showHideControlLayout and gated by mControlLayoutEnabled, so a
 * disabled bar can't be shown. refreshLayout replaces its layout params, pinning it to the bottom
 * of the rendering layout.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.gl.GLLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;

/**
 * The play seek bar over the bottom of the picture (layout av_editor_play_control_layout, seek bar
 * av_play_seek_bar, full-screen button av_full_screen_button). While disabled it is never shown.
 */
public class PlayControlLayout extends RefConstraintLayout {

    protected SeekBar mSeekBar;
    /**
     * Starts true. Once false, showHideControlLayout treats every show as a hide until it is set
     * true again.
     */
    protected boolean mControlLayoutEnabled = true;
    protected Drawable mThumbDrawable;
    protected Drawable mPressedThumbDrawable;

    public PlayControlLayout(Context context) {
        super(context);
    }

    public PlayControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSeekBar = findViewById(R.id.av_play_seek_bar);
        // The diameters are 10 and 14, passed through GlobalResource.getPxInt. Both drawables are
        // built even when there is no seek bar, so the getters never return null after inflation.
        mThumbDrawable = newThumb(GlobalResource.getPxInt(10));
        mPressedThumbDrawable = newThumb(GlobalResource.getPxInt(14));
        if (mSeekBar != null) {
            mSeekBar.setThumb(mThumbDrawable);
        }
    }

    /**
     * A filled, opaque white oval. setSize gives it its intrinsic width and height, since a bare
     * GradientDrawable has none.
     */
    private static Drawable newThumb(int size) {
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(0xFFFFFFFF);
        thumb.setSize(size, size);
        return thumb;
    }

    public Drawable getSeekBarThumbDrawable() {
        return mThumbDrawable;
    }

    public Drawable getSeekBarPressedThumbDrawable() {
        return mPressedThumbDrawable;
    }

    public void setOnSeekBarEventListener(SeekBar.OnEventListener listener) {
        if (mSeekBar != null) {
            mSeekBar.setOnEventListener(listener);
        }
    }

    public void setPlaySeekBarValue(float ratio) {
        if (mSeekBar != null) {
            mSeekBar.setValue(ratio);
        }
    }

    /** The full-screen button shows contract while the picture is full screen, expand otherwise. */
    public void setFullScreen(boolean fullScreen) {
        // Looked up on each call rather than kept in a field. With no such child the call does
        // nothing.
        ImageView button = findViewById(R.id.av_full_screen_button);
        if (button != null) {
            button.setImageResource(fullScreen ? R.drawable.av_full_icon_contract : R.drawable.av_full_icon_expand);
        }
    }

    public boolean isControlLayoutEnabled() {
        return mControlLayoutEnabled;
    }

    public void setControlLayoutEnabled(boolean enabled) {
        mControlLayoutEnabled = enabled;
        // Disabling hides it at once, but enabling does not show it: that waits for the next
        // showHideControlLayout call.
        if (!enabled) {
            setVisibility(INVISIBLE);
        }
    }

    public void showHideControlLayout(boolean show, boolean animated) {
        // A disabled bar always ends hidden, even when show is true.
        boolean visible = show && mControlLayoutEnabled;
        if (animated) {
            // Made visible first so a fade-in can be seen. The end action then settles the final
            // state, so a faded-out bar ends INVISIBLE rather than only transparent. For example,
            // show false with animated true fades from the current alpha to 0 over 200 ms, then
            // hides.
            setVisibility(View.VISIBLE);
            animate().alpha(visible ? 1f : 0f).setDuration(200).withEndAction(() -> setVisibility(visible ? VISIBLE : INVISIBLE)).start();
        } else {
            setAlpha(visible ? 1f : 0f);
            setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /** Spans the bottom edge of the rendering layout. */
    public void refreshLayout(GLLayout glLayout) {
        // A width of 0 with both start and end constraints stretches the bar to the rendering
        // layout's width. The new params replace any earlier ones, margins included. glLayout must
        // be a sibling in the same ConstraintLayout for these constraints to apply.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.bottomToBottom = glLayout.getId();
        params.startToStart = glLayout.getId();
        params.endToEnd = glLayout.getId();
        setLayoutParams(params);
    }
}
