/*
 * A PlayLayout that keeps the base constructors and replaces only refreshTimeText, with an empty
 * body.
 */
package com.privodex.videolab.edit.commander.duration;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.PlayLayout;

public class DurationPlayLayout extends PlayLayout {

    public DurationPlayLayout(Context context) {
        super(context);
    }

    public DurationPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DurationPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The empty body means calls to this method never update the time text in this layout.
     */
    @Override
    public void refreshTimeText() {
        // IGNORE
    }
}
