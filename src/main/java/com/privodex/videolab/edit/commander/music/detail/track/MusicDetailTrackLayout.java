/*
 * Shows a horizontal strip of clip thumbnails, a volume slider for the selected clip and a confirm
 * button, and reports taps, volume changes and confirm presses to an OnEventListener.
 * initTrackLayout builds the strip on its first call, with one inflated thumbnail per clip laid
 * out through a ConstraintSet. Later calls only move the selection and re-cache volumes. The
 * selected thumbnail's position in mThumbnailList is used to find its clip in mClipList, so both
 * lists must keep the same order and length. refreshLayout greys out and disables the slider for
 * image clips and for assets without audio. onFinishInflate must run before initTrackLayout,
 * because the slider, text view and track container are looked up there.
 */
package com.privodex.videolab.edit.commander.music.detail.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.music.detail.track.DetailTrackLayout;
import com.privodex.ui.music.detail.track.DetailTrackThumbnailLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicDetailTrackLayout extends DetailTrackLayout {

    /*********************************** INTERFACE ***********************************/
    public interface OnEventListener {

        /**
         * The state passed here is worked out before the thumbnail toggles, so it equals the state
         * the tapped thumbnail ends up in.
         */
        public void onTrackItemClicked(MusicDetailTrackLayout layout, DetailTrackThumbnailLayout.State state, MusicDetailTrackThumbnailLayout thumbnailLayout, Clip clip);
        /**
         * Sent both for slider drags and for slider resets; the index is -1 when no thumbnail is
         * selected.
         */
        public void onTrackVolumeEvented(MusicDetailTrackLayout layout, int index, SeekBar seekBar);
        public void onTrackVolumeResetEvented(MusicDetailTrackLayout layout, int index, SeekBar seekBar);
        public void onTrackConfirmButtonClicked(MusicDetailTrackLayout layout);
    }



    /*********************************** VIEW ***********************************/
    protected ConstraintLayout mVolumeLayout;
    protected TextView mVolumeTextView;
    protected SeekBar mVolumeSeekBar;


    // Track layout
    protected ConstraintLayout mTrackLayout;
    protected SelectedImageView mConfirmButton;



    /*********************************** PROPERTY ***********************************/
    protected boolean mInitialized;
    protected HorizontalScrollView mTrackScrollView;
    protected ConstraintLayout mTrackScrollLayout;
    protected MusicDetailTrackThumbnailLayout mSelectedThumbnailLayout;

    /**
     * This is the same list object the caller passed to initTrackLayout, so volume writes in
     * setClipVolume land on the caller's clips.
     */
    protected List<Clip> mClipList;
    /**
     * Snapshot of every clip's volume, in clip order, taken when initTrackLayout last ran; slider
     * moves change the clips but not this list.
     */
    protected List<Double> mCachedClipVolume;

    /**
     * One thumbnail per clip, in clip order; every index lookup between thumbnails and clips
     * depends on this alignment.
     */
    protected ArrayList<MusicDetailTrackThumbnailLayout> mThumbnailList;



    /*********************************** EVENT ***********************************/
    protected OnEventListener mEventListener;



    /*********************************** CONSTRUCTOR ***********************************/
    public MusicDetailTrackLayout(Context context) {
        super(context);
    }
    public MusicDetailTrackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MusicDetailTrackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        mInitialized = false;

        // Created here so that the first initTrackLayout call has lists to append to.
        mThumbnailList = new ArrayList<MusicDetailTrackThumbnailLayout>();
        mCachedClipVolume = new ArrayList<Double>();
    }


    public void destroy() {

        // Because mClipList is the caller's list, clear() empties the caller's list as well as
        // dropping this reference.
        if (mClipList != null) {
            mClipList.clear();
            mClipList = null;
        }

        if (mCachedClipVolume != null) {
            mCachedClipVolume.clear();
            mCachedClipVolume = null;
        }

        if (mThumbnailList != null) {
            mThumbnailList.clear();
            mThumbnailList = null;
        }

        mSelectedThumbnailLayout = null;

        mConfirmButton = null;

        mEventListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup is guarded by a null check so that views already assigned are not looked up
        // again.
        if (mVolumeLayout == null) {
            mVolumeLayout = findViewById(GR.id("id", "music_detail_volume_layout"));
        }

        if (mVolumeTextView == null) {
            mVolumeTextView = findViewById(GR.id("id", "music_detail_volume_text_view"));
            mVolumeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getVolumeTextSize());
            mVolumeTextView.setTypeface(getVolumeTypeface());
            mVolumeTextView.setTextColor(getVolumeTextColor());
        }

        if (mVolumeSeekBar == null) {

            mVolumeSeekBar = findViewById(GR.id("id", "music_detail_volume_seek_bar"));
            mVolumeSeekBar.setThumb(getSeekBarThumbName());
            mVolumeSeekBar.setProgressDrawable(getSeekBarProgressDrawableName(), getSeekBarBackgroundDrawableName());
            mVolumeSeekBar.updateSeekBarValue(0.0f, 1.0f, 1.0f);
            mVolumeSeekBar.setOnEventListener(seekBarEventListener);
        }

        if (mTrackLayout == null) {
            mTrackLayout = findViewById(GR.id("id", "music_detail_track_layout"));
        }
        if (mConfirmButton == null) {
            mConfirmButton = findViewById(GR.id("id", "music_detail_track_confirm_button"));
            mConfirmButton.setOnClickListener(confirmButtonClickListener );
        }
    }


    /*********************************** LAYOUT ***********************************/
    public void initTrackLayout(Clip clip, List<Clip> clipList) {


        // Reselect path: the thumbnails built on the first call are kept, and only the selection
        // and the cached volumes change. In this path clip must not be null, because its
        // identifier is read without a check.
        if (mInitialized) {

            // Get Index
            int index = -1;
            MusicDetailTrackThumbnailLayout selectedLayout = null;

            // Matches clips by identifier, so the first clip with an equal identifier wins.
            for (int i = 0; i < clipList.size(); i++) {

                if (clipList.get(i).getIdentifier().equals(clip.getIdentifier())) {
                    index = i;
                    break;
                }
            }

            // With no match, nothing changes except the refreshLayout call at the end.
            if (index != -1) {

                // The index found in the new clipList is used directly on the old thumbnail list,
                // so the new list must hold the same clips in the same order as the one the strip
                // was built from.
                selectedLayout = mThumbnailList.get(index);

                // The old selection is only paused when it differs from the new one, so
                // reselecting the same clip leaves it playing.
                if(mSelectedThumbnailLayout != null
                        && mSelectedThumbnailLayout != selectedLayout) {
                    mSelectedThumbnailLayout.setSelected(false);
                    mSelectedThumbnailLayout.setState(DetailTrackThumbnailLayout.State.PAUSE);
                }

                mSelectedThumbnailLayout = selectedLayout;
                mSelectedThumbnailLayout.setSelected(true);
                mSelectedThumbnailLayout.setState(DetailTrackThumbnailLayout.State.PLAY);

                mClipList = clipList;

                // Cache clips volume.
                mCachedClipVolume.clear();

                for (int i = 0; i < mClipList.size(); i++) {
                    final Clip itemClip = mClipList.get(i);
                    mCachedClipVolume.add(itemClip.getVolume());
                }

                // Writes the clip's own volume back to the thumbnail and to the clip;
                // refreshLayout then moves the slider to match.
                setClipVolume((float)mClipList.get(index).getVolume());
                setVolumeText();
            }


        } else {


            mInitialized = true;
            mClipList = clipList;

            int thumbnailViewMargin = getThumbnailViewHorizontalMargin();
            int thumbnailViewLength = getThumbnailViewLength();

            // A scroll view is added inside the track container, with an inner ConstraintLayout
            // holding the thumbnails. Generated ids are needed because the ConstraintSets address
            // views by id.
            mTrackScrollView = new HorizontalScrollView(getContext());
            mTrackScrollView.setId(View.generateViewId());
            mTrackLayout.addView(mTrackScrollView);

            mTrackScrollLayout = new ConstraintLayout(getContext());
            mTrackScrollLayout.setId(View.generateViewId());
            mTrackScrollView.addView(mTrackScrollLayout);

            int startMargin = 0;

            ConstraintSet scrollViewConstraintSet = new ConstraintSet();
            // Cloned while the inner layout is still empty; each thumbnail's constraints are added
            // to this set in the loop, and the set is applied after the loop.
            scrollViewConstraintSet.clone(mTrackScrollLayout);

            for (int i = 0; i < clipList.size(); i++) {

                // Every clip must be an AssetClip, or this cast throws.
                final AssetClip itemClip = (AssetClip) clipList.get(i);

                // Inflated without a parent, so its size comes from the ConstraintSet width and
                // height below.
                MusicDetailTrackThumbnailLayout thumbnailLayout = (MusicDetailTrackThumbnailLayout) LayoutInflater.from(getContext()).inflate(GlobalResource.getId("layout", getThumbLayoutName()), null);
                thumbnailLayout.setThumbnailBitmap(getThumbnailImage(itemClip.getThumbnailFrontFilePath()));
                thumbnailLayout.setTimeText(itemClip.getDurationPassRanged().toTimeString(Time.TimeStringType.TIME_FORMAT));
                thumbnailLayout.setVolume((float) itemClip.getVolume());

                if (itemClip.getAsset().type == Asset.Type.VIDEO) {
                    thumbnailLayout.setType(MusicDetailTrackThumbnailLayout.Type.VIDEO);
                } else {
                    thumbnailLayout.setType(MusicDetailTrackThumbnailLayout.Type.IMAGE);
                }

                thumbnailLayout.setOnClickListener(clipClickListener);

                // Check selected clip.
                if (clip != null) {

                    if(itemClip.getIdentifier().equals(clip.getIdentifier())) {
                        thumbnailLayout.setSelected(true);
                        thumbnailLayout.setState(DetailTrackThumbnailLayout.State.PLAY);

                        mSelectedThumbnailLayout = thumbnailLayout;
                        setVolume((float) itemClip.getVolume());
                    }
                }

                mTrackScrollLayout.addView(thumbnailLayout);
                mThumbnailList.add(thumbnailLayout);

                // Each thumbnail is pinned to the parent's start edge with a growing margin
                // instead of being chained. For example, with a length of 48 and a gap of 7 in
                // pixels, the thumbnails start at 0, 55 and 110.
                scrollViewConstraintSet.connect(thumbnailLayout.getId(), ConstraintSet.START, 0, ConstraintSet.START, startMargin);
                scrollViewConstraintSet.connect(thumbnailLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
                scrollViewConstraintSet.connect(thumbnailLayout.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
                scrollViewConstraintSet.constrainWidth(thumbnailLayout.getId(), getThumbnailViewLength());
                scrollViewConstraintSet.constrainHeight(thumbnailLayout.getId(), getThumbnailViewLength());

                startMargin += thumbnailViewLength;
                startMargin += thumbnailViewMargin;

                // Cache clips volume.
                mCachedClipVolume.add(itemClip.getVolume());
            }

            // Removes the gap added after the last thumbnail. With three clips, 165 becomes 158,
            // which is 3×48 + 2×7. With an empty list the loop never runs and this leaves minus
            // one gap.
            startMargin -= thumbnailViewMargin;
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(startMargin, FrameLayout.LayoutParams.MATCH_PARENT);
            mTrackScrollLayout.setLayoutParams(layoutParams);

            // Only when the strip is wider than the screen does it get one gap of padding at each
            // end, widening it to 158 + 14 = 172 in the example.
            if (startMargin > GlobalFeature.getScreenSize().width) {
                mTrackScrollLayout.setPadding(getThumbnailViewHorizontalMargin(), 0, getThumbnailViewHorizontalMargin(),0);
                layoutParams.width = startMargin + 2 * getThumbnailViewHorizontalMargin();
                mTrackScrollLayout.setLayoutParams(layoutParams);
            }

            scrollViewConstraintSet.applyTo(mTrackScrollLayout);

            ConstraintSet trackLayoutConstraintSet = new ConstraintSet();
            trackLayoutConstraintSet.clone(mTrackLayout);
            trackLayoutConstraintSet.connect(mTrackScrollView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
            trackLayoutConstraintSet.connect(mTrackScrollView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
            trackLayoutConstraintSet.connect(mTrackScrollView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
            trackLayoutConstraintSet.connect(mTrackScrollView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
            // Both horizontal edges are connected and the width is capped at the screen width. A
            // short strip therefore sits centred at its own width, and a longer one fills the
            // screen and scrolls.
            trackLayoutConstraintSet.constrainWidth(mTrackScrollView.getId(), Math.min(startMargin, GlobalFeature.getScreenSize().width));
            trackLayoutConstraintSet.applyTo(mTrackLayout);
        }


        // Runs on both paths, so the slider always reflects the current selection after this call.
        refreshLayout();
    }



    /*********************************** FINALIZE ***********************************/
    @Override
    protected void finalize() throws Throwable {

        mClipList = null;
        mCachedClipVolume = null;
        mThumbnailList = null;
        mEventListener = null;

        super.finalize();
    }


    /*********************************** SET ***********************************/
    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Moves only the slider and its label; the clip's volume is left unchanged.
     */
    public void setVolume(float volume) {
        mVolumeSeekBar.setValue(volume);
        setVolumeText();
    }

    /**
     * Stores the volume on the selected thumbnail and on the clip at that thumbnail's index in
     * mClipList; it does nothing when no thumbnail is selected.
     */
    public void setClipVolume(float volume) {

        if (mSelectedThumbnailLayout != null) {

            mSelectedThumbnailLayout.setVolume(volume);

            int index = getSelectedThumbnailLayoutIndex(mSelectedThumbnailLayout);
            mClipList.get(index).setVolume(volume);
        }
    }

    public void setVolumeText() {

        if (mVolumeSeekBar != null) {
            // The slider value is scaled to a whole percentage, so 0.456 becomes 46 and is shown
            // as "46%".
            String text = String.format("%s%%", Math.round(mVolumeSeekBar.getValue() * 100.0f));
            mVolumeTextView.setText(text);
        }
    }

    /**
     * With no selection, it logs and prints a stack trace from a caught Throwable, so the caller
     * carries on without an exception.
     */
    public void setThumbnailLayoutState(DetailTrackThumbnailLayout.State state) {

        if (mSelectedThumbnailLayout != null) {
            mSelectedThumbnailLayout.setState(state);
        } else {

            try {
                Log.ast("mSelectedThumbnailLayout is null...");

                throw new Throwable("mSelectedThumbnailLayout is null");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping the current thumbnail only toggles between PLAY and PAUSE and returns before
     * refreshLayout. A different thumbnail pauses and deselects the old one, plays the new one,
     * and refreshes the slider for its clip.
     */
    public void setSelectedThumbnailLayout(MusicDetailTrackThumbnailLayout thumbnailLayout) {

        // play or pause
        if (mSelectedThumbnailLayout == thumbnailLayout) {

            if (mSelectedThumbnailLayout.getState() == DetailTrackThumbnailLayout.State.PLAY) {
                mSelectedThumbnailLayout.setState(DetailTrackThumbnailLayout.State.PAUSE);
            } else {
                mSelectedThumbnailLayout.setState(DetailTrackThumbnailLayout.State.PLAY);
            }

            return;
        }

        if (mSelectedThumbnailLayout != null) {
            mSelectedThumbnailLayout.setSelected(false);
            mSelectedThumbnailLayout.setState(DetailTrackThumbnailLayout.State.PAUSE);
        }

        mSelectedThumbnailLayout = thumbnailLayout;

        mSelectedThumbnailLayout.setSelected(true);
        mSelectedThumbnailLayout.setState(DetailTrackThumbnailLayout.State.PLAY);

        refreshLayout();
    }


    /*********************************** GET ***********************************/
    public MusicDetailTrackThumbnailLayout getSelectedThumbnailLayout() { return mSelectedThumbnailLayout; }
    /**
     * Returns the position in the thumbnail list, or -1 for null, for a view not in the list, or
     * after destroy.
     */
    public int getSelectedThumbnailLayoutIndex(View selectedLayout) {

        if (selectedLayout != null && mThumbnailList != null) {
            return mThumbnailList.indexOf(selectedLayout);
        }

        return -1;
    }
    /**
     * Returns the field itself, so the caller sees later re-caching and clearing.
     */
    public List<Double> getCachedClipVolume() { return mCachedClipVolume; }
    protected String getThumbLayoutName() { return "music_detail_track_thumbnail_layout"; }


    /*********************************** TOUCH ***********************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view, so none pass through to views behind it.
        return true;
    }


    /*********************************** CONFIG ***********************************/
    protected float getVolumeTextSize() { return 11.0f; }
    protected int getVolumeTextColor() { return 0xffffffff; }

    protected Drawable getSeekBarThumbName() { return GlobalResource.getDrawable("bar_but_volume"); };
    protected Drawable getSeekBarProgressDrawableName() { return GlobalResource.getDrawable("bar_on"); };
    protected Drawable getSeekBarBackgroundDrawableName() { return GlobalResource.getDrawable("bar_off"); };

    protected Typeface getVolumeTypeface() { return Typeface.create("Roboto",Typeface.NORMAL); }
    protected int getThumbnailViewLength() { return GlobalResource.getPxInt(48.0f); }
    protected int getThumbnailViewHorizontalMargin() { return GlobalResource.getPxInt(7.0f); }


    /*********************************** UI ***********************************/
    protected Bitmap getThumbnailImage(String path) {

        if (path != null) {
            // Decodes the whole file with default options. BitmapFactory returns null for
            // unreadable files, and a null path also yields null.
            final Bitmap thumbnail = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            return thumbnail;
        }

        return null;
    }

    public float getVolumeSeekbarValue() {
        return mVolumeSeekBar.getValue();
    }

    /*********************************** REFRESH ***********************************/
    protected void refreshLayout() {

        if (mSelectedThumbnailLayout != null) {

            if (mSelectedThumbnailLayout.getType() == MusicDetailTrackThumbnailLayout.Type.IMAGE) {

                mVolumeTextView.setAlpha(0.5f);
                mVolumeSeekBar.setAlpha(0.5f);
                mVolumeSeekBar.setEnabled(false);
                setVolume(0.0f);

            } else {

                int targetIndex = getSelectedThumbnailLayoutIndex(mSelectedThumbnailLayout);
                Clip clip = mClipList.get(targetIndex);

                if (clip instanceof AssetClip) {

                    AssetClip assetClip = (AssetClip) clip;

                    if (assetClip.getAsset().hasAudio()) {

                        mVolumeTextView.setAlpha(1.0f);
                        mVolumeSeekBar.setAlpha(1.0f);
                        mVolumeSeekBar.setEnabled(true);
                        setVolume((float) mClipList.get(targetIndex).getVolume());

                    } else {

                        mVolumeTextView.setAlpha(0.5f);
                        mVolumeSeekBar.setAlpha(0.5f);
                        mVolumeSeekBar.setEnabled(false);
                        setVolume(0.0f);
                    }

                } else {

                    mVolumeTextView.setAlpha(1.0f);
                    mVolumeSeekBar.setAlpha(1.0f);
                    mVolumeSeekBar.setEnabled(true);
                    setVolume((float) mClipList.get(targetIndex).getVolume());
                }
            }
        }
    }


    /*********************************** EVENT ***********************************/
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, float seekBarValue, int increase, boolean b) {

            // Copies the slider value to the selected clip before updating the label and notifying
            // the listener.
            setClipVolume(seekBar.getValue());
            setVolumeText();

            if (mEventListener != null) {
                mEventListener.onTrackVolumeEvented(MusicDetailTrackLayout.this, getSelectedThumbnailLayoutIndex(mSelectedThumbnailLayout), seekBar);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean b) { }

        // A reset returns the slider and the selected clip to the slider's default value and is
        // reported through the same callback as a drag.
        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            setVolume(seekBar.getDefaultValue());
            setClipVolume(seekBar.getDefaultValue());

            if (mEventListener != null) {
                mEventListener.onTrackVolumeEvented(MusicDetailTrackLayout.this, getSelectedThumbnailLayoutIndex(mSelectedThumbnailLayout), seekBar);
            }
        }
    };


    protected View.OnClickListener clipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The state is worked out before setSelectedThumbnailLayout toggles it, so the
            // listener receives the state the thumbnail is left in.
            DetailTrackThumbnailLayout.State selectedState = DetailTrackThumbnailLayout.State.PLAY;

            // play or pause
            if (mSelectedThumbnailLayout == v) {

                if (mSelectedThumbnailLayout.getState() == DetailTrackThumbnailLayout.State.PLAY) {
                    selectedState = DetailTrackThumbnailLayout.State.PAUSE;
                }
            } else {
                selectedState = DetailTrackThumbnailLayout.State.PLAY;
            }

            MusicDetailTrackThumbnailLayout thumbnailLayout = (MusicDetailTrackThumbnailLayout) v;

            setSelectedThumbnailLayout(thumbnailLayout);

            if (mEventListener != null) {
                // The tapped thumbnail's position gives the clip passed to the listener.
                int selectedIndex = getSelectedThumbnailLayoutIndex(thumbnailLayout);
                mEventListener.onTrackItemClicked(MusicDetailTrackLayout.this, selectedState, thumbnailLayout, mClipList.get(selectedIndex));
            }
        }
    };

    protected View.OnClickListener confirmButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mEventListener != null) {
                mEventListener.onTrackConfirmButtonClicked(MusicDetailTrackLayout.this);
            }
        }
    };
}
