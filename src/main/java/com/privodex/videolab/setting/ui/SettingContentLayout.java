/*
 * Base row for this settings screen, extending the shared support SettingContentLayout. After
 * inflation it picks up an optional title, icon and new badge from its children. setContentData
 * resolves the title through GlobalResource, maps the item's name to an icon drawable and hides
 * the badge for items not flagged as updated. Clicks reported by the superclass through
 * clickedContent go to a single OnEventListener. Subclasses call through to these methods, so
 * these lookups and bindings also run for them before their own.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.util.UIUtil;

public class SettingContentLayout extends com.privodex.support.setting.ui.SettingContentLayout {

    // Setting relation OnEventListener interface
    public interface OnEventListener {
        /**
         * The row itself is passed, so one listener can serve every row and tell them apart.
         */
        void onContentClickLayout(SettingContentLayout layout);
    }

    /* Reference */
    public OnEventListener mEventListener;
    private ImageView mIconView;
    private TextView mTitleTextView;
    private View mNewIconView;

    /* Constructor */
    public SettingContentLayout(Context context) {
        this(context, null);
    }
    public SettingContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SettingContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* View */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.setLayerType(LAYER_TYPE_HARDWARE, null);

        UIUtil.enumerateChild(this, (v, id, tagName) -> {

            // Any TextView subclass with the title id is accepted here, unlike the
            // SingleLineTextView checks in the subclasses.
            if (v instanceof TextView && id == R.id.setting_content_title_text) {

                mTitleTextView = (TextView) v;
                mTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

            } else if (v instanceof ImageView && id == R.id.setting_content_icon) {

                mIconView = (ImageView) v;

            } else if (id == R.id.setting_content_new_icon) {

                mNewIconView = v;

            }

        });

    }

    @Override
    public void setContentData(SettingPresetItem settingPresetItem) {
        super.setContentData(settingPresetItem);
        this.setLocaledTitle(settingPresetItem.getLocaleKey());
        this.setIcon(settingPresetItem.getName());
        this.setShowHideNewIcon(settingPresetItem.getUpdate());
    }

    private void setLocaledTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(GlobalResource.getString(title));
        }
    }

    /**
     * Private, so a subclass's own setIcon does not replace it; when a subclass binds an item,
     * both run, each on its own icon field.
     */
    private void setIcon(String value) {
        if (mIconView != null) {
            mIconView.setImageDrawable(GR.drawable(getIconResourceName(value)));
        }
    }

    /**
     * Only hides the badge: a true flag leaves its visibility as it is, so the badge shows as
     * inflated unless an earlier call on this view hid it.
     */
    private void setShowHideNewIcon(boolean show) {
        if (!show && mNewIconView != null) {
            mNewIconView.setVisibility(INVISIBLE);
        }
    }

    /* Touch */
    @Override
    protected void clickedContent() {
        // The superclass calls this on a click; with no listener set, the click has no effect
        // here.
        if (this.mEventListener != null) {
            this.mEventListener.onContentClickLayout(this);
        }
    }

    /* set listener */
    public void setEventListener(OnEventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * Maps each known item name to a drawable name. Unmatched names, including the app-link names
     * used by subclasses, yield an empty string.
     */
    private String getIconResourceName(String name) {

        if (name.equals("notice")) {
            return "setting_notice";

        } else if (name.equals("faq")) {
            return "setting_faq";

        } else if (name.equals("tutorial")) {
            return "setting_tutorial";

        } else if (name.equals("rate_us")) {
            return "setting_rate";

        } else if (name.equals("support_feedback")) {
            return "setting_support";

        } else if (name.equals("tell_a_friend")) {
            return "setting_friend";

        } else if (name.equals("report_a_problem")) {
            return "setting_report";

        } else if (name.equals("notifications")) {
            return "setting_noti";

        } else if (name.equals("them_of_use")) {
            return "setting_termsofuse";

        } else if (name.equals("privacy_policy")) {
            return "setting_privacy";

        } else if (name.equals("music_license_notice")) {
            return "setting_musiclicense";

        } else if (name.equals("license")) {
            return "setting_opensource";

        } else if (name.equals("premium_icon")) {
            return "setting_vipicon";

        } else if (name.equals("remove_watermark")) {
            return "setting_watermark";

        }

        return "";
    }

}
