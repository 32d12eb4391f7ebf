package com.privodex.videolab.intro.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView without the font's extra top and bottom padding, so its height is the text's own.
 */
public class IntroNonExtraSpaceTextView extends TextView {

    public IntroNonExtraSpaceTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }
}
