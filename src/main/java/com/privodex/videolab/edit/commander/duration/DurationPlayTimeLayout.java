/*
 * A PlayTimeLayout that changes only the horizontal margin of its line view, taking it from
 * GlobalResource instead of the base class value.
 */
package com.privodex.videolab.edit.commander.duration;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.PlayTimeLayout;

public class DurationPlayTimeLayout extends PlayTimeLayout {

    public DurationPlayTimeLayout(Context context) {
        super(context);
    }

    public DurationPlayTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DurationPlayTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the int from GlobalResource.getPxInt(7); how 7 becomes a pixel count is left to
     * GlobalResource.
     */
    @Override
    protected int getLineViewHorizontalMargin() {
        return GlobalResource.getPxInt(7);
    }

}
