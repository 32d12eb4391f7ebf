/*
 * Thumbnail tile for an animation preset that layers a selection overlay and a play icon over the
 * preset image. After inflation it walks its children and keeps the three ImageViews matched by
 * ids looked up by name, starting with only the thumbnail visible. setSelected drives the overlay,
 * while callers show or hide the play icon through showHidePlayImageView.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class AnimationThumbnailButton extends RefConstraintLayout {

    private ImageView mThumbView;
    private ImageView mSelectedView;
    private ImageView mPlayImageView;

    public AnimationThumbnailButton(@NonNull Context context) {
        this(context, null, 0);
    }

    public AnimationThumbnailButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationThumbnailButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Thumb, selected, play view
        UIUtil.enumerateChild(
                this,
                (view, viewId) -> {
                    // Ids are resolved by name through GlobalResource for each child visited; a
                    // child that is not an ImageView, or that matches none of the three ids, is
                    // left alone.
                    if (view instanceof ImageView && viewId == GlobalResource.getId("id", "av_animation_thumbnail_view")) {
                        (mThumbView = (ImageView) view).setVisibility(VISIBLE);
                    } else if (view instanceof ImageView && viewId == GlobalResource.getId("id", "av_animation_selected_view")) {
                        (mSelectedView = (ImageView) view).setImageResource(R.drawable.av_animation_thumb_on);
                        mSelectedView.setVisibility(GONE);
                    } else if (view instanceof ImageView && viewId == GlobalResource.getId("id", "av_animation_play_image_view")) {
                        (mPlayImageView = (ImageView) view).setImageResource(R.drawable.av_animation_thumb_play);
                        mPlayImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mPlayImageView.setVisibility(GONE);
                    }
                }
        );

    }

    /**
     * Needs onFinishInflate to have found the thumbnail child.
     */
    public void setImageDrawable(Drawable drawable) {
        mThumbView.setImageDrawable(drawable);
    }

    /**
     * Keeps the overlay in step with the View selected state: setSelected(true) shows the on-image
     * and false hides it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        showHideSelectedView(selected);
    }

    /**
     * Checks only the view's own visibility, unlike View.isShown, which would also be false while
     * an ancestor is hidden.
     */
    public boolean playImageViewIsShown() {
        return mPlayImageView.getVisibility() == VISIBLE;
    }

    public void showHidePlayImageView(boolean isShow) {
        // Does nothing before the play view has been found. isShown is also false when an ancestor
        // is hidden, so showing can set VISIBLE on a view that is already VISIBLE, which has no
        // effect.
        if(mPlayImageView != null) {
            if (!isShow)
                mPlayImageView.setVisibility(GONE);
            else if (!mPlayImageView.isShown())
                mPlayImageView.setVisibility(VISIBLE);
        }
    }

    public void showHideSelectedView(boolean isShow) {
        if(mSelectedView == null)
            return;

        if(isShow) {
            mSelectedView.setVisibility(VISIBLE);
        } else {
            mSelectedView.setVisibility(GONE);
        }
    }
}
