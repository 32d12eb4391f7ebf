/*
 * Home menu button whose two layout hooks fix the title label's top margin at 6, converted to
 * pixels through GlobalResource.getPxInt, and remove the icon layout's top margin entirely.
 */
package com.privodex.videolab.home.ui.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalResource;

public class HomeMenuNewVideoButton extends HomeMenuButton {

    public HomeMenuNewVideoButton(Context context) {
        super(context);
    }

    public HomeMenuNewVideoButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HomeMenuNewVideoButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected int getTitleLabelTopMargin() {
        return GlobalResource.getPxInt(6f);
    }

    @Override
    protected int getIconLayoutTopMargin() {
        return 0;
    }

}
