/*
 * A constraint-layout button that shows its state through opacity: alpha 1 only while selected and
 * not pressed, alpha 0.5 otherwise.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

public class DetailFunctionButton extends RefConstraintLayout {

    public DetailFunctionButton(Context context) {
        super(context);
        init();
    }

    public DetailFunctionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailFunctionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    protected void init() {
        // An id from XML is kept; a generated one is given only when the view has none.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }
    }


    // Setting selected.
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            setAlpha(0.5f);
        } else {
            // On release the alpha returns to what setSelected would set, so a selected button
            // drops to 0.5 while pressed and goes back to 1 after.
            if (isSelected()) {
                setAlpha(1f);
            } else {
                setAlpha(0.5f);
            }
        }
    }

}
