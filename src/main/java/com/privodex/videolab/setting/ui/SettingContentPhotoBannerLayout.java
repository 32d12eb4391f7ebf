/*
 * A fixed banner row whose images come not from item data but from two named drawables set at
 * inflation. The banner picture is scaled with CENTER_CROP and clipped to its outline, with a
 * title image over it. A press overlay appears while the row is pressed and hides otherwise, and
 * the row itself clips to its outline.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.util.UIUtil;

public class SettingContentPhotoBannerLayout extends SettingContentLayout {

    private ImageView mBannerImage, mTitleImage;
    private View mOverlayView;


    /* Constructor */
    public SettingContentPhotoBannerLayout(Context context) {
        super(context);
    }

    public SettingContentPhotoBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentPhotoBannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* style */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Clipping the row to its outline trims the banner and overlay to the row's outline shape,
        // such as rounded corners.
        this.setClipToOutline(true);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.setLayerType(LAYER_TYPE_HARDWARE, null);

        UIUtil.enumerateChild(this, (v, id, tagName) -> {

            if (v instanceof ImageView && id == R.id.setting_content_photo_banner_image) {

                mBannerImage = (ImageView) v;
                mBannerImage.setImageDrawable(GR.drawable("setting_music_banner"));
                // CENTER_CROP fills the view while keeping the aspect ratio and crops the overflow
                // on the longer side, which the outline clip then trims to shape.
                mBannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mBannerImage.setClipToOutline(true);

            } else if (v instanceof ImageView && id == R.id.setting_content_photo_banner_text_image) {

                mTitleImage = (ImageView) v;
                mTitleImage.setImageDrawable(GR.drawable("setting_musician"));

            } else if (id == R.id.setting_content_photo_banner_overlay_view) {

                // The overlay is matched by id alone, so any view type can serve.
                mOverlayView = v;

            }

        });

    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Follows the pressed state: VISIBLE on press, GONE when the view reports it is no longer
        // pressed.
        if (pressed) {
            mOverlayView.setVisibility(VISIBLE);
        } else {
            mOverlayView.setVisibility(GONE);
        }

    }

}
