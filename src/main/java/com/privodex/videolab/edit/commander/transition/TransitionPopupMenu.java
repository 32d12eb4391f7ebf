/*
 * A three-row popup menu for a transition. After inflation it finds its top, middle and bottom row
 * layouts and its modify, delete and delete-all text items among its children, and gives each item
 * one shared touch listener. Pressing an item switches its row to the "on" background. Lifting
 * switches it back and, if the finger is still inside the item, reports the popup and the touched
 * item to the registered OnEventListener. A long identifier set by the caller is stored alongside.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.lang.Log;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class TransitionPopupMenu extends RefConstraintLayout {

    static final String TAG = "TransitionPopupMenu";

    private TransitionPopupMenu.OnEventListener mEventListener;

    // 컨스트레인트.
    private RefConstraintLayout mTopLayout;
    private RefConstraintLayout mMidLayout;
    private RefConstraintLayout mBottomLayout;

    private SingleLineTextView mTextModify;
    private SingleLineTextView mTextDelete;
    private SingleLineTextView mTextDeleteAll;

    /**
     * Only stored and returned by the accessors below; nothing else in this class reads it.
     */
    private long mIndentifier;

    public long getIndentifier() {
        return mIndentifier;
    }

    public void setIndentifier(long mIndentifier) {
        this.mIndentifier = mIndentifier;
    }

    // 생성자.
    public TransitionPopupMenu(Context context) {
        super(context);
        init(context);
    }

    public TransitionPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransitionPopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.e(TAG, "onFinishInflate");

        // 메뉴 항목을 누르면 배경을 바꾸고, 항목 안에서 떼면 이벤트 전달.
        mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.a("event.getAction():" + event.getAction());
                // The row is chosen by the touched item's id, so each item lights only its own
                // row: modify the top, delete the middle, delete-all the bottom.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (view.getId() == R.id.av_transiotn_quick_menu_modify) {
                        mTopLayout.setBackgroundResource(R.drawable.transition_pop_bg1_on);
                    }
                    if (view.getId() == R.id.av_transiotn_quick_menu_delete) {
                        mMidLayout.setBackgroundResource(R.drawable.transition_pop_bg2_on);
                    }
                    if (view.getId() == R.id.av_transiotn_quick_menu_deleteall) {
                        mBottomLayout.setBackgroundResource(R.drawable.transition_pop_bg3_on);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (view.getId() == R.id.av_transiotn_quick_menu_modify) {
                        mTopLayout.setBackgroundResource(R.drawable.transition_pop_bg1_off);
                    }
                    if (view.getId() == R.id.av_transiotn_quick_menu_delete) {
                        mMidLayout.setBackgroundResource(R.drawable.transition_pop_bg2_off);
                    }
                    if (view.getId() == R.id.av_transiotn_quick_menu_deleteall) {
                        mBottomLayout.setBackgroundResource(R.drawable.transition_pop_bg3_off);
                    }

                    // getRawX and getRawY are screen coordinates, so the item's bounds are built
                    // from getLocationOnScreen to compare in the same space. For example, an item
                    // at screen (100, 400) sized 200 by 60 gives left 100, top 400, right 300,
                    // bottom 460. A release at (250, 430) fires the callback, while one at (250,
                    // 470) only restores the background.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    Rect rect = new Rect();
                    rect.left = location[0];
                    rect.top = location[1];
                    rect.right = rect.left + view.getWidth();
                    rect.bottom = rect.top + view.getHeight();

                    // Rect.contains treats right and bottom as exclusive, so a release exactly on
                    // x 300 in the example above does not count.
                    if (rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        if (mEventListener != null)
                            mEventListener.onTransitionPopupMenu(layout, view);
                    }
                }
                // Returning true consumes the gesture so the item keeps receiving the rest of it,
                // including the ACTION_UP that restores the background and fires the callback.
                return true;
            }
        };

        // Set before enumeration attaches the touch listener, so layout already refers to this
        // popup whenever the callback can run.
        layout = this;

        // RefConstraintLayout 와 SingleLineTextView 를 읽어 옴.
        UIUtil.enumerateChild(this, (view, id) -> {
            // Matching needs both the type and the id; a child with a matching id but another type
            // is skipped and its field stays null.
            if (view instanceof RefConstraintLayout && id == R.id.av_transition_popup_top) {
                mTopLayout = (RefConstraintLayout) view;
            }
            if (view instanceof RefConstraintLayout && id == R.id.av_transition_popup_mid) {
                mMidLayout = (RefConstraintLayout) view;
            }
            if (view instanceof RefConstraintLayout && id == R.id.av_transition_popup_bot) {
                mBottomLayout = (RefConstraintLayout) view;
            }

            if (view instanceof SingleLineTextView && id == R.id.av_transiotn_quick_menu_modify) {
                mTextModify = (SingleLineTextView) view;
                mTextModify.setOnTouchListener(mOnTouchListener);
            }

            if (view instanceof SingleLineTextView && id == R.id.av_transiotn_quick_menu_delete) {
                mTextDelete = (SingleLineTextView) view;
                mTextDelete.setOnTouchListener(mOnTouchListener);
            }

            if (view instanceof SingleLineTextView && id == R.id.av_transiotn_quick_menu_deleteall) {
                mTextDeleteAll = (SingleLineTextView) view;
                mTextDeleteAll.setOnTouchListener(mOnTouchListener);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // VARIABLES

    TransitionPopupMenu layout;
    /**
     * Created in onFinishInflate, so it stays null until inflation has finished.
     */
    private View.OnTouchListener mOnTouchListener;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 클릭 이벤트 처리

    protected View.OnClickListener mButtonListener = view -> {
        // 버튼 리스너
        if (mEventListener != null) {
            // Passes the popup and the clicked view, the same arguments the touch path sends.
            mEventListener.onTransitionPopupMenu(TransitionPopupMenu.this, view);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 퀵메뉴 이벤트 리스너

    public void setOnEventListener(TransitionPopupMenu.OnEventListener listener) {
        // Holds a single listener; a new call replaces the old one, and null silences both
        // callback paths since each checks for null.
        mEventListener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 오버라이드

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void init(Context context) {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 리스너 인터페이스

    public interface OnEventListener {
        /**
         * The view argument is the touched item, so a receiver can compare its id against the
         * three menu item ids to tell which action was chosen.
         */
        void onTransitionPopupMenu(TransitionPopupMenu popupOverlayView, View view);
    }

}
