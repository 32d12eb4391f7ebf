/*
 * Adds an ImageView at its drawable's own size into the base column, then a down arrow twice as
 * wide as it is tall.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * Shows the drawable named by the "imageResourceName" option above an arrow.
 */
public class GuideImageTapHereView extends GuideTapHereView {

    public GuideImageTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(GlobalResource.getDrawable((String) options.get("imageResourceName")));
        mContentLayout.addView(imageView);

        // If getPxInt(6f) returns 12, the arrow is 24 pixels wide and 12 high.
        int arrowHeight = GlobalResource.getPxInt(6f);
        addArrowView(arrowHeight * 2, arrowHeight);
    }

}
