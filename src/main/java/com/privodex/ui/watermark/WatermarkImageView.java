/*
 * Image view that adds nothing to AppCompatImageView. It keeps the three standard view
 * constructors, so it can be built in code or inflated from XML with attributes.
 */
package com.privodex.ui.watermark;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The watermark drawn over the preview of an unpaid export; its image comes from its layout.
 */
public class WatermarkImageView extends AppCompatImageView {

    public WatermarkImageView(Context context) {
        super(context);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
