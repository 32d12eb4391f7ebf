/*
 * Wraps an undo button and a redo button, found by id among its children when inflation finishes,
 * and reports clicks on its children to one listener. A first pass binds the buttons and sets
 * their drawables. A second pass attaches the shared click listener to each reported child once.
 * The enable setters dim a disabled button to half alpha and remember the flag, so getUndoEnable
 * and getRedoEnable reflect the last call even if a button was never found.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class UndoRedoLayout extends RefConstraintLayout {

    private SelectedImageView mUndoButton;
    private SelectedImageView mRedoButton;
    private boolean mUndoEnable;
    private boolean mRedoEnable;
    private UndoRedoLayout.OnEventListener mEventListener;
    /**
     * Children that already carry the click listener. Checked so that no view is registered twice.
     */
    private ArrayList<View> titleViews = new ArrayList<>();

    public UndoRedoLayout(Context context) {
        super(context);
    }

    public UndoRedoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UndoRedoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A child with the undo or redo id is cast to SelectedImageView, which throws for any
        // other type. Only the first match for each id is kept.
        UIUtil.enumerateChild(this, (view, count, arguments) -> {
            if (view.getId() == R.id.av_undo_button && mUndoButton == null) {
                mUndoButton = (SelectedImageView) view;
                mUndoButton.setVisibility(VISIBLE);
                mUndoButton.setImageDrawable(GlobalResource.getDrawable("top_undo"));
            } else if (view.getId() == R.id.av_redo_button && mRedoButton == null) {
                mRedoButton = (SelectedImageView) view;
                mRedoButton.setVisibility(VISIBLE);
                mRedoButton.setImageDrawable(GlobalResource.getDrawable("top_redo"));
            }
        });

        // Every reported child gets the shared click listener, not only the two buttons.
        UIUtil.enumerateChild(this, (view, count) -> {
            if (titleViews.contains(view) == false) {
                view.setOnClickListener(mClickListener);
                titleViews.add(view);
            }
        });
    }

    /**
     * Assigned during construction, so it exists before onFinishInflate uses it. The listener
     * receives the clicked child and can compare it with getUndoButton or getRedoButton.
     */
    private View.OnClickListener mClickListener = (view) -> {
        if (mEventListener != null) {
            mEventListener.onUndoRedoLayout(this, view);
        }
    };

    public void setOnEventListener(UndoRedoLayout.OnEventListener onEventListener) {
        mEventListener = onEventListener;
    }

    public View getUndoButton() {
        return mUndoButton;
    }

    public View getRedoButton() {
        return mRedoButton;
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout.
     */
    public void showUndoRedo(boolean isShow) {
        if (isShow) {
            if (mUndoButton != null) {
                mUndoButton.setVisibility(VISIBLE);
            }
            if (mRedoButton != null) {
                mRedoButton.setVisibility(VISIBLE);
            }
        } else {
            if (mUndoButton != null) {
                mUndoButton.setVisibility(INVISIBLE);
            }
            if (mRedoButton != null) {
                mRedoButton.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A disabled button is drawn at alpha 0.5 and, being disabled, does not deliver clicks. The
     * flag is stored even when the button is missing.
     */
    public void setUndoButtonEnabled(boolean isUndoEnable) {
        float undoAlpha = isUndoEnable ? 1.0f : 0.5f;

        if (mUndoButton != null) {
            mUndoButton.setAlpha(undoAlpha);
            mUndoButton.setEnabled(isUndoEnable);
        }
        mUndoEnable = isUndoEnable;
    }

    public void setRedoButtonEnabled(boolean isRedoEnable) {
        float redoAlpha = isRedoEnable ? 1.0f : 0.5f;

        if (mRedoButton != null) {
            mRedoButton.setAlpha(redoAlpha);
            mRedoButton.setEnabled(isRedoEnable);
        }
        mRedoEnable = isRedoEnable;
    }

    /**
     * Returns the flag last passed to setUndoButtonEnabled, or false before any call.
     */
    public boolean getUndoEnable() {
        return mUndoEnable;
    }

    public boolean getRedoEnable() {
        return mRedoEnable;
    }

    public interface OnEventListener {
        void onUndoRedoLayout(UndoRedoLayout undoRedoLayout, View view);
    }
}
