/*
 * Turns raw touches on the music list into item selection, and passes trimmer, volume and button
 * events from the detail layouts on to the list layout's own listener. The constructor binds a
 * GestureDetector to this object with long press off, and onTouch feeds every event through that
 * detector. Of the gesture callbacks, only onSingleTapUp acts: it maps the tap to an item and
 * marks that item as tapped. The content event listener forwards trimmer drag and edge events only
 * when they come from the selected item's trimmer. It forwards volume and button events from any
 * detail layout, as long as the list layout's mEventListener is set.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.ui.SeekBar;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailContentLayout;

public class MusicContentListLayoutGesture implements GestureDetector.OnGestureListener {

    /**
     * Created once in the constructor with this object as its callback, so every event given to
     * onTouch ends up in the overrides below.
     */
    private GestureDetector mGestureDetector;

    private MusicContentListLayout mContentListLayout;
    private MusicDetailContentLayout.OnEventListener mContentEventListener;

    public MusicContentListLayoutGesture(Context context, MusicContentListLayout contentListLayout) {
        mGestureDetector = new GestureDetector(context, this);
        // With long press disabled, holding a finger down never fires onLongPress.
        mGestureDetector.setIsLongpressEnabled(false);

        mContentListLayout = contentListLayout;

        // Runs after mContentListLayout is assigned; the handlers read that field and the list's
        // mEventListener each time an event arrives, not when the listener is built.
        initContentEventListener();
    }

    /**
     * Builds the adapter that turns detail layout callbacks into list callbacks, with the list
     * layout added as the first argument.
     */
    protected void initContentEventListener() {
        mContentEventListener = new MusicDetailContentLayout.OnEventListener() {
            @Override
            public void onMusicDetailTrimmerDragBegan(MusicDetailContentLayout contentLayout, TrimmerLayout trimLayout) {
                // A trimmer event passes only when an item is selected and trimLayout is the very
                // same instance (a reference comparison) as that item's trimmer. Events from
                // trimmers of unselected items, or any event while nothing is selected, are
                // dropped. The next five trimmer handlers use the same check.
                if ((mContentListLayout.getSelectedContentLayout() != null && trimLayout == mContentListLayout.getSelectedContentLayout().getMusicTrimmerLayout())   && mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailTrimDragBegan(mContentListLayout, contentLayout, trimLayout);
                }
            }

            @Override
            public void onMusicDetailTrimmerDragMove(MusicDetailContentLayout contentLayout, TrimmerLayout trimLayout) {
                if ((mContentListLayout.getSelectedContentLayout() != null && trimLayout == mContentListLayout.getSelectedContentLayout().getMusicTrimmerLayout())  && mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailTrimDragMove(mContentListLayout, contentLayout, trimLayout);
                }
            }

            @Override
            public void onMusicDetailTrimmerDragEnded(MusicDetailContentLayout contentLayout, TrimmerLayout trimLayout) {
                if ((mContentListLayout.getSelectedContentLayout() != null && trimLayout == mContentListLayout.getSelectedContentLayout().getMusicTrimmerLayout())  && mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailTrimDragEnded(mContentListLayout, contentLayout, trimLayout);
                }
            }

            @Override
            public void onMusicDetailTrimmerEdgeBegan(MusicDetailContentLayout contentLayout, TrimmerLayout trimLayout) {
                if ((mContentListLayout.getSelectedContentLayout() != null && trimLayout == mContentListLayout.getSelectedContentLayout().getMusicTrimmerLayout())  && mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailTrimEdgeBegan(mContentListLayout, contentLayout, trimLayout);
                }
            }

            @Override
            public void onMusicDetailTrimmerEdgeMove(MusicDetailContentLayout contentLayout, TrimmerLayout trimLayout) {
                if ((mContentListLayout.getSelectedContentLayout() != null && trimLayout == mContentListLayout.getSelectedContentLayout().getMusicTrimmerLayout())  && mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailTrimEdgeMove(mContentListLayout, contentLayout, trimLayout);
                }
            }

            @Override
            public void onMusicDetailTrimmerEdgeEnded(MusicDetailContentLayout contentLayout, TrimmerLayout trimLayout) {
                if ((mContentListLayout.getSelectedContentLayout() != null && trimLayout == mContentListLayout.getSelectedContentLayout().getMusicTrimmerLayout())  && mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailTrimEdgeEnded(mContentListLayout, contentLayout, trimLayout);
                }

            }

            @Override
            public void onMusicDetailVolumeEventStarted(MusicDetailContentLayout contentLayout, SeekBar seekBar) {
                // Volume events are not filtered by selection, so a seek bar in any detail layout
                // reaches the list listener.
                if (mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailVolumeEventStarted(mContentListLayout, contentLayout, seekBar);
                }
            }

            @Override
            public void onMusicDetailVolumeEvented(MusicDetailContentLayout contentLayout, SeekBar seekBar) {
                if (mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailVolumeEvented(mContentListLayout, contentLayout, seekBar);
                }
            }

            @Override
            public void onMusicDetailVolumeEventEnded(MusicDetailContentLayout contentLayout, SeekBar seekBar) {
                if (mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailVolumeEventEnded(mContentListLayout, contentLayout, seekBar);
                }
            }

            @Override
            public void onMusicDetailVolumeResetEvented(MusicDetailContentLayout contentLayout, SeekBar seekBar) {
                if (mContentListLayout.mEventListener != null) {
                    mContentListLayout.mEventListener.onListDetailVolumeResetEvented(mContentListLayout, contentLayout, seekBar);
                }
            }

            @Override
            public void onMusicDetailButtonClicked(MusicDetailContentLayout contentLayout, View button) {
                if (mContentListLayout.mEventListener != null) {
                    // The source detail layout is not passed on; the list listener receives only
                    // the list layout and the button.
                    mContentListLayout.mEventListener.onListLayoutButtonClicked(mContentListLayout, button);
                }
            }
        };
    }

    /**
     * Returns the instance built in the constructor, so every caller shares one listener object.
     */
    public MusicDetailContentLayout.OnEventListener getContentEventListener() {
        return mContentEventListener;
    }

    /**
     * Returns the detector's verdict. A down event counts as handled because onDown returns true,
     * so a caller that returns this value from a touch handler keeps getting the rest of the
     * gesture.
     */
    public boolean onTouch(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here would make the detector report the down as unhandled.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Coordinates are relative to the view that received the event.
        float tappedX = e.getX();
        float tappedY = e.getY();

        // The containment test uses window coordinates. The item lookup below needs content
        // coordinates, so the scroll offset is added only there. For example, a tap at y=120 with
        // scrollY=300 looks up the item at y=420.
        if (mContentListLayout.containsContentWrapLayout(tappedX, tappedY)) {
            // item lookup works in scroll content coordinates
            float virtualTappedY = e.getY() + mContentListLayout.getScrollViewScrollY();

            // Returns null when no item lies under the point, for example in the gap between
            // items; then the tap changes nothing.
            View scrollViewItem = mContentListLayout.getItemLayoutAt(tappedX, virtualTappedY);
            if (scrollViewItem != null) {
                mContentListLayout.setScrollViewItemSingleTapped(scrollViewItem);
            }
       }

        // The tap counts as handled even when it falls outside the wrap layout or misses every
        // item.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are left unhandled, and so are flings below.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

}
