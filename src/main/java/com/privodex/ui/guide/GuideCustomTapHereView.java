/*
 * Adds the base class's text bubble and arrow, taking the bubble text from the "title" entry of
 * the options.
 */
package com.privodex.ui.guide;

import android.content.Context;

import java.util.HashMap;

/**
 * A bubble with the caller's "title" text and an arrow.
 */
public class GuideCustomTapHereView extends GuideTapHereView {

    public GuideCustomTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);
        addTextBubble((String) options.get("title"));
    }

}
