/*
 * Thumbnail tile for one transition, with two overlays, a selection mark and a play icon, that
 * both stay hidden until turned on. onFinishInflate finds the three ImageView children by resource
 * ids looked up by name and sets their images, so the other methods depend on inflation having
 * found them. setSelected mirrors the view's selected state into the selection overlay.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class TransitionThumbnailButton extends RefConstraintLayout{

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Widgets

    private ImageView mThumbView, mSelectedView, mPlayImageView;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor

    public TransitionThumbnailButton(Context context) { this(context,null,0); }
    public TransitionThumbnailButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public TransitionThumbnailButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only ImageView children with one of the three ids are kept; any other child is ignored,
        // and an id with no matching child leaves its field null.
        UIUtil.enumerateChild(this, (view, id) -> {

                if(view instanceof ImageView){

                    if (id == GlobalResource.getId("id", "av_transition_thumbnail_view")) {
                        mThumbView = (ImageView) view;
                        mThumbView.setVisibility(View.VISIBLE);
                    } else if (id == GlobalResource.getId("id", "av_transition_selected_view")) {
                        mSelectedView = (ImageView) view;
                        mSelectedView.setImageResource(R.drawable.av_transition_thumb_on);
                        mSelectedView.setVisibility(View.GONE);
                    } else if (id == GlobalResource.getId("id", "av_transition_play_image_view")) {
                        mPlayImageView = (ImageView) view;
                        mPlayImageView.setImageResource(R.drawable.av_transition_thumb_play);
                        mPlayImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mPlayImageView.setVisibility(View.GONE);
                    }
                }


        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // about Methods
    public void setImageDrawable(Drawable drawable){ mThumbView.setImageDrawable(drawable); }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showHideSelectedView(selected);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // about PlayImageView

    public boolean playImageViewIsShown(){ return mPlayImageView.getVisibility() == VISIBLE; }

    /**
     * Does nothing before the play view is found. Showing checks isShown, which also looks at
     * ancestors, so under a hidden parent the view is still set VISIBLE, unlike
     * playImageViewIsShown, which reads only the view's own flag. Hiding uses GONE, so the icon
     * takes no space.
     */
    public void showHidePlayImageView(boolean isShown){
        if(mPlayImageView != null){
            if(!isShown){
                mPlayImageView.setVisibility(GONE);
            }else{
                if(!mPlayImageView.isShown()){
                    mPlayImageView.setVisibility(VISIBLE);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // about SelectedView

    public void showHideSelectedView(boolean value){
        // Until inflation finds the overlay, calls are ignored, including those made through
        // setSelected.
        if(mSelectedView == null){
            return;
        }
        if(value){
            mSelectedView.setVisibility(View.VISIBLE);
        }else{
            mSelectedView.setVisibility(View.GONE);
        }
    }

}
