/*
 * Lays out an add-clip control: after inflation it finds its button and background image among its
 * children by resource names resolved at runtime. A click on the button reports this layout to one
 * registered listener. The background image gets a left-to-right gradient whose colors subclasses
 * can change by overriding the color array.
 */
package com.privodex.videolab.edit.ui.timeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class AddClipLayout extends RefConstraintLayout {

    public ImageView addClipButton;
    public ImageView addClipBackgroundView;

    public AddClipLayout(Context context) {
        super(context);
    }

    public AddClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddClipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The null checks keep only the first child that matches each id, so a later duplicate is
        // ignored and a missing child leaves its field null.
        UIUtil.enumerateChild(this, (child, countedAt) -> {

            if (addClipButton == null && child.getId() == GlobalResource.getId("id", "addClipButton")) {
                addClipButton = (ImageView) child;
                addClipButton.setOnClickListener(mViewClickListener);
            }

            if (addClipBackgroundView == null && child.getId() == GlobalResource.getId("id", "addClipBackgroundView")) {
                addClipBackgroundView = (ImageView) child;
                addClipBackgroundView.setBackground(getBackgroundDrawable());
            }

        });
    }

    private OnEventListener mEventListener;
    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Builds a new drawable on each call and lays the colors out left to right in array order.
     */
    protected GradientDrawable getBackgroundDrawable() {
        return new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                getBackgroundColors()
        );
    }

    /**
     * Both colors share the same RGB, but alpha drops from 255 to 0, so the background fades from
     * opaque dark gray to fully transparent toward the right.
     */
    protected int[] getBackgroundColors() {
        return new int[] {
                Color.argb(255, 26, 26, 26),
                Color.argb(0, 26, 26, 26),
        };
    }

    /**
     * With no listener set, a click does nothing.
     */
    private View.OnClickListener mViewClickListener = view -> {
        if (mEventListener != null) {
            mEventListener.onAddClipLayout(this);
        }
    };

    public interface OnEventListener {
        void onAddClipLayout(AddClipLayout view);
    }
}
