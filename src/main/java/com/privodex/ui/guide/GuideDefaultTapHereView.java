/*
 * Adds the base class's text bubble and arrow, with the text read from the "tap_here" string
 * resource rather than from any option.
 */
package com.privodex.ui.guide;

import android.content.Context;

import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * The plain guide: a "Tap here" bubble with an arrow.
 */
public class GuideDefaultTapHereView extends GuideTapHereView {

    public GuideDefaultTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);
        addTextBubble(GlobalResource.getString("tap_here"));
    }

}
