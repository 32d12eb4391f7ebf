/*
 * A single thumbnail cell in the music track strip, with an image, a duration label, a state icon
 * shown only while the cell is selected, and a photo badge shown only for the IMAGE type. setState
 * swaps the state icon so that PLAY shows the pause drawable and PAUSE shows the play drawable.
 * The setters use the child views found in onFinishInflate, so they must not run before inflation
 * finishes. The volume is only stored for callers to read and is never drawn.
 */
package com.privodex.videolab.edit.commander.music.detail.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.ui.music.detail.track.DetailTrackThumbnailLayout;
import com.privodex.ui.ref.RefTextView;

public class MusicDetailTrackThumbnailLayout extends DetailTrackThumbnailLayout {



    /*********************************** TYPE ***********************************/
    public enum Type { VIDEO, IMAGE }



    /*********************************** VIEW ***********************************/
    protected ImageView mImageView;

    protected ImageView mStateImageView;

    protected ImageView mPhotoIconImageView;

    protected RefTextView mTimeTextView;

    protected View mShadowView;



    /*********************************** PROPERTY ***********************************/
    protected Type mType;

    protected float mVolume;



    /*********************************** CONSTRUCTOR ***********************************/
    public MusicDetailTrackThumbnailLayout(Context context) {
        super(context);
    }
    public MusicDetailTrackThumbnailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MusicDetailTrackThumbnailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // Sets only the field; the photo badge keeps whatever visibility the inflated layout gives
        // it until setType runs.
        mType = Type.VIDEO;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup is guarded by a null check so that views already assigned are not looked up
        // again.
        if (mImageView == null) {
            mImageView = findViewById(GR.id("id", "music_detail_thumb_image_view"));
        }

        if (mStateImageView == null) {
            mStateImageView = findViewById(GR.id("id", "music_detail_thumb_state_view"));
        }

        if (mPhotoIconImageView == null) {
            mPhotoIconImageView = findViewById(GR.id("id", "music_detail_thumb_photo_icon_view"));
        }

        if (mTimeTextView == null) {
            mTimeTextView = findViewById(GR.id("id", "music_detail_thumb_time_view"));
        }

        if (mShadowView == null) {
            mShadowView = findViewById(GR.id("id", "music_detail_thumb_shadow_view"));
        }
    }


    /*********************************** SET ***********************************/
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The state icon is visible only on the selected cell; unselected cells hide it with GONE.
        if (selected) {
            mStateImageView.setVisibility(View.VISIBLE);
        } else {
            mStateImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Stored only; nothing in this cell reads it back except getVolume.
     */
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public void setState(State state) {
        super.setState(state);

        // getStateImageName reads mState, so this must run after super.setState.
        mStateImageView.setImageDrawable(GlobalResource.getDrawable(getStateImageName()));
    }

    public void setType(Type type) {
        mType = type;

        if (mType == Type.VIDEO) {
            mPhotoIconImageView.setVisibility(View.GONE);
        } else {
            mPhotoIconImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setThumbnailBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setTimeText(String timeText) {
        mTimeTextView.setText(timeText);
    }


    /*********************************** GET ***********************************/
    public String getStateImageName() {

        // The icon shows the action a tap would take: PLAY maps to the pause image and PAUSE maps
        // to the play image. Any other state maps to an empty name.
        if (mState == State.PLAY) {
            return "music_selected_pause";
        } else if (mState == State.PAUSE) {
            return "music_selected_play";
        } else {
            return "";
        }
    }

    public Type getType() { return mType; }

    public State getState() { return mState; }

    public float getVolume() { return mVolume; }
}
