/*
 * A settings row that adds nothing of its own: each constructor forwards to the parent, and the
 * style hook only defers to the parent version.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentAppLinkTopLayout extends SettingContentLayout {

    public SettingContentAppLinkTopLayout(Context context) {
        super(context);
    }

    public SettingContentAppLinkTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentAppLinkTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calling only super leaves styling exactly as the parent defines it.
     */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

}
