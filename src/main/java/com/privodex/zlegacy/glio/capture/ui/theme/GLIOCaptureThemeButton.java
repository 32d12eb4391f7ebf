package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;
import android.widget.Button;

/**
 * Button of one capture theme in the filter list; the list opens the theme's filters from it.
 */
public class GLIOCaptureThemeButton extends Button {

    public GLIOCaptureThemeButton(Context context) {
        super(context);
    }
}
