/*
 * A settings banner row showing an image with a press overlay. Inflation finds the banner image
 * and the overlay view, both the row and the image clip to their outlines, and setPressed shows
 * the overlay only while the row is pressed.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.R;
import com.privodex.util.UIUtil;

public class SettingContentInstagramPhotoBannerLayout extends SettingContentLayout {

    private ImageView mBannerImage;
    private View mOverlayView;


    /* Constructor */
    public SettingContentInstagramPhotoBannerLayout(Context context) {
        super(context);
    }

    public SettingContentInstagramPhotoBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentInstagramPhotoBannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* style */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Clipping the row to its outline keeps the banner inside the row's outline shape, such as
        // rounded corners from its background.
        this.setClipToOutline(true);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.setLayerType(LAYER_TYPE_HARDWARE, null);

        UIUtil.enumerateChild(this, (v, id, tagName) -> {

            if (v instanceof ImageView && id == R.id.setting_content_instagram_photo) {

                mBannerImage = (ImageView) v;
                mBannerImage.setClipToOutline(true);

            } else if (id == R.id.setting_content_instagram_overlay_view) {

                // The overlay is matched by id alone, so any view type is accepted.
                mOverlayView = v;

            }

        });

    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // VISIBLE while pressed, GONE otherwise; GONE also takes the overlay out of layout.
        if (pressed) {
            mOverlayView.setVisibility(VISIBLE);
        } else {
            mOverlayView.setVisibility(GONE);
        }

    }

}
