/*
 * An image view built on RefImageView that adds one step, giving itself a generated id when it has
 * none, and otherwise leaves construction and inflation to the parent class.
 */
package com.privodex.videolab.edit.commander.canvas.resize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefImageView;

public class CanvasResizeFunctionButton extends RefImageView {

    /**
     * Passes a null attribute set, so no XML attributes apply.
     */
    public CanvasResizeFunctionButton(Context context) {
        super(context, null);
    }

    public CanvasResizeFunctionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasResizeFunctionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // Set view id.

        if(getId() == NO_ID) {
            // Runs only while no id is set, so an id from XML or code is kept.
            setId(View.generateViewId());
        }

    }

    @Override
    protected void onFinishInflate() {

        // Defers fully to the parent class; nothing else runs after inflation.
        super.onFinishInflate();

    }
}
