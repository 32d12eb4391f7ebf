package com.privodex.av.edit.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.R;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.ui.ref.RefConstraintLayout;

/**
 * The editor's title bar: back (av_back_button), save (av_save_button) and undo/redo
 * (av_undoredo_layout). Taps on any of them reach the listener with the tapped view.
 */
public class TitleLayout extends RefConstraintLayout implements UndoRedoLayout.OnEventListener {

    public interface OnEventListener {
        void onTitleLayout(TitleLayout titleLayout, View view);
    }

    protected View mBackButton;
    protected View mSaveButton;
    protected UndoRedoLayout mUndoRedoLayout;
    protected OnEventListener mEventListener;
    protected boolean mSaveEnable = true;

    public TitleLayout(Context context) {
        super(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBackButton = findViewById(R.id.av_back_button);
        mSaveButton = findViewById(R.id.av_save_button);
        mUndoRedoLayout = findViewById(R.id.av_undoredo_layout);

        OnClickListener clickListener = view -> {
            if (mEventListener != null) {
                mEventListener.onTitleLayout(this, view);
            }
        };
        if (mBackButton != null) {
            mBackButton.setOnClickListener(clickListener);
        }
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(clickListener);
        }
        if (mUndoRedoLayout != null) {
            mUndoRedoLayout.setOnEventListener(this);
            mUndoRedoLayout.setUndoButtonEnabled(false);
            mUndoRedoLayout.setRedoButtonEnabled(false);
        }
    }

    @Override
    public void onUndoRedoLayout(UndoRedoLayout undoRedoLayout, View view) {
        if (mEventListener != null) {
            mEventListener.onTitleLayout(this, view);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public UndoRedoLayout getUndoRedoLayout() {
        return mUndoRedoLayout;
    }

    /** Saving is offered only while enabled (an empty track cannot be saved). */
    public void setSaveButtonEnabled(boolean enabled) {
        mSaveEnable = enabled;
        if (mSaveButton != null) {
            mSaveButton.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    public boolean getSaveEnable() {
        return mSaveEnable;
    }

    public void showHideLayout(boolean show, Runnable completion) {
        showHideLayout(show, true, completion);
    }

    /** Fades the bar in or out; hidden it takes no taps. */
    public void showHideLayout(boolean show, boolean animated, Runnable completion) {
        float alpha = show ? 1f : 0f;
        Runnable end = () -> {
            setVisibility(show ? VISIBLE : INVISIBLE);
            if (completion != null) {
                completion.run();
            }
        };
        setVisibility(VISIBLE);
        if (animated) {
            animate().alpha(alpha).setDuration(200).withEndAction(end).start();
        } else {
            setAlpha(alpha);
            end.run();
        }
    }
}
