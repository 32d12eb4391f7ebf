/*
 * Overlay for the music detail view, holding a top layout, a content layout with a trimmer, and a
 * background view. After inflation it binds these three children once and routes clicks on the top
 * layout and its control view back into that top layout. Touches on the content and on this layout
 * itself are consumed so only the children react. A press and release on the background reports a
 * cancel to the OnEventListener. The delegating setters and getters need onFinishInflate to have
 * run and destroy not to have run yet.
 */
package com.privodex.videolab.edit.commander.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GR;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.music.detail.music.DetailLayout;

/**
 * Music Edit 상태에서 하단 버튼 중 Music Detail 클릭시 표시되는 뷰 레이아웃.
 */

public class MusicDetailLayout extends DetailLayout {

    protected View mBackgroundView;
    protected MusicDetailTopLayout mTopLayout;
    protected MusicDetailContentLayout mContentLayout;
    protected OnEventListener mEventListener;

    public interface OnEventListener {
        void onMusicDetailLayoutCanceled(MusicDetailLayout musicDetailLayout);
    }

    public MusicDetailLayout(Context context) {
        super(context);
    }

    public MusicDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mTopLayout == null) {
            mTopLayout = findViewById(GR.id("id", "music_detail_music_top_layout"));
            mTopLayout.setOnClickListener(mTopLayoutClickListener);
            mTopLayout.getControlView().setOnClickListener(mTopControlViewClickListener);
        }

        if (mContentLayout == null) {
            mContentLayout = findViewById(GR.id("id", "music_detail_music_content_layout"));
            mContentLayout.getMusicTrimmerLayout().setPlayBarEnabled(true);
            // Consuming every touch here keeps taps on the content from passing to views behind
            // it, such as the background and its cancel handler.
            mContentLayout.setOnTouchListener((view, event) -> true);
        }

        if (mBackgroundView == null) {
            mBackgroundView = findViewById(GR.id("id", "music_detail_background"));
            mBackgroundView.setOnTouchListener(mBackgroundTouchListener);
        }
    }

    @Override
    public void destroy() {

        // 콘텐츠 뷰 제거.
        if (mContentLayout != null) {
            mContentLayout.destroy();
            mContentLayout = null;
        }

        // 탑 뷰 제거.
        if (mTopLayout != null) {
            mTopLayout.destroy();
            mTopLayout = null;
        }

        // With mEventListener cleared, later background releases report nothing, since the touch
        // handler checks it for null.
        mEventListener = null;
        mBackgroundTouchListener = null;
    }

    public void setTimeRange(TimeRange videoTimeRange) {
        mContentLayout.setTimeRange(videoTimeRange);
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void setDetailLayoutEventListener(MusicDetailTopLayout.OnEventListener top, MusicDetailContentLayout.OnEventListener content) {
        mTopLayout.setEventListener(top);
        mContentLayout.setOnEventListener(content);
    }

    public MusicDetailTopLayout getDetailTopLayout() {
        return mTopLayout;
    }

    public MusicDetailContentLayout getDetailContentLayout() {
        return mContentLayout;
    }

    /**
     * Measured heights stay 0 until the child has gone through a measure pass.
     */
    public int getTopLayoutHeight() {
        return mTopLayout.getMeasuredHeight();
    }

    public int getContentLayoutHeight() {
        return mContentLayout.getMeasuredHeight();
    }

    /**
     * Returning true consumes the whole gesture, so touches outside the children never reach views
     * beneath this overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mTopLayout, mContentLayout 만 인터랙션 되도록 외부 레이아웃의 터치 이벤트는 막는다.
        return true;
    }

    /**
     * Both click listeners hand the click back to mTopLayout, so the top layout's own perform
     * methods decide what the click does.
     */
    public OnClickListener mTopControlViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mTopLayout.performControlViewClicked();
        }
    };

    public OnClickListener mTopLayoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mTopLayout.performClicked();
        }
    };

    /**
     * A cancel fires only if the view is still pressed at ACTION_UP or ACTION_CANCEL, which means
     * the gesture began here with ACTION_DOWN. The pressed state is cleared afterwards so the next
     * gesture starts fresh. Returning true keeps the background receiving the rest of each
     * gesture.
     */
    public OnTouchListener mBackgroundTouchListener = (view, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            if (view.isPressed() && mEventListener != null) {
                mEventListener.onMusicDetailLayoutCanceled(MusicDetailLayout.this);
            }
            view.setPressed(false);
        }

        return true;
    };
}
