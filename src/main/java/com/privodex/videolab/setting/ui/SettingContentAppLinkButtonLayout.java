/*
 * Binds a settings row that links to another app. After inflation it finds the icon, connect
 * label, ad badge, title and description children by type and id. setContentData then fills them
 * from a SettingPresetItem: the title width places the ad badge, the description may be swapped
 * for a shorter text once its width is known, and the connect label reads "get" or "open"
 * depending on whether the linked package is installed. Because both onFinishInflate and
 * setContentData call the superclass first, its own title, icon and new-badge lookups and bindings
 * run on the same item before these.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SettingContentAppLinkButtonLayout extends SettingContentLayout {

    /**
     * Each child field stays null if the inflated layout has no child of the matching type and id,
     * which is why every setter below checks for null first.
     */
    private ImageView mIconView, mAdView;
    private SingleLineTextView mConnectTextView, mTitle, mDescription;
    /**
     * The ad badge's layout params are cached at inflation so setTitle can change its margins
     * directly.
     */
    private ConstraintLayout.LayoutParams mAdViewParams;

    /* Constructor */
    public SettingContentAppLinkButtonLayout(Context context) {
        super(context);
    }

    public SettingContentAppLinkButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentAppLinkButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.setLayerType(LAYER_TYPE_HARDWARE, null);

        // A child is kept only when both its class and its id match, so a child with the right id
        // but a different view type is ignored.
        UIUtil.enumerateChild(this, (v, id, tagName) -> {

            if (v instanceof ImageView && id == R.id.setting_content_app_link_icon) {

                mIconView = (ImageView) v;

            } else if (v instanceof SingleLineTextView && id == R.id.setting_content_app_link_connect_icon) {

                mConnectTextView = (SingleLineTextView) v;

            } else if (v instanceof ImageView && id == R.id.setting_content_app_link_title_ad) {

                mAdView = (ImageView) v;
                mAdViewParams = (ConstraintLayout.LayoutParams) mAdView.getLayoutParams();

            } else if (v instanceof SingleLineTextView && id == R.id.setting_content_app_link_title) {

                mTitle = (SingleLineTextView) v;
                mTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

            } else if (v instanceof SingleLineTextView && id == R.id.setting_content_app_link_description) {

                mDescription = (SingleLineTextView) v;
                mDescription.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

            }

        });

    }

    @Override
    public void setContentData(SettingPresetItem settingPresetItem) {
        super.setContentData(settingPresetItem);

        this.setTitle(settingPresetItem.getLocaleKey());
        this.setDescription(settingPresetItem.getDescriptionKey(), settingPresetItem.getShortDescriptionKey());
        // The icon is chosen by the item's name, not its locale key; see getIconResourceName.
        this.setIcon(settingPresetItem.getName());
        this.setConnectTextView();
    }

    private void setTitle(String text) {
        if (mTitle != null) {
            mTitle.setText(GlobalResource.getString(text));
            if (mAdViewParams != null) {
                // Places the badge to the right of the title: badge width plus measured title text
                // width plus the pixel value returned for 4.0f. For example, a 24 px badge, a 150
                // px title and 12 px give a left margin of 186.
                mAdViewParams.leftMargin = mAdView.getWidth()
                        + mTitle.getMeasureText() + GlobalResource.getPxInt(4.0f);
                mAdViewParams.topMargin = GlobalResource.getPxInt(4.0f);
            }
        }
    }

    private void setDescription(String text, String shortText) {
        // Deferred with post so the width comparison runs later on the UI thread's queue rather
        // than during binding. Before layout, getWidth returns zero and any non-empty text would
        // look too wide.
        post(() -> {
            if (mDescription != null) {
                mDescription.setText(GlobalResource.getString(text));
                // Falls back to the short text only when the full text is wider than the view and
                // a non-empty short key exists. A null or empty short key keeps the long text even
                // when it does not fit.
                if (mDescription.getMeasureText() > mDescription.getWidth()
                        && shortText != null && shortText.length() > 0) {
                    mDescription.setText(GlobalResource.getString(shortText));
                }
            }
        });
    }

    private void setIcon(String value) {
        if (mIconView != null) {
            mIconView.setImageDrawable(GlobalResource.getDrawable(getIconResourceName(value)));
        }
    }

    /**
     * Maps lowercase item names to drawable names; any other name yields an empty string.
     */
    private String getIconResourceName(String value) {

        if (value.equals("moldiv")) {
            return "setting_moldiv_i";

        } else if (value.equals("rookie_cam")) {
            return "setting_rookiecam_i";

        } else if (value.equals("picsplay")) {
            return "setting_picsplay_i";

        }

        return "";
    }

    private void setConnectTextView() {

        if (mConnectTextView == null) {
            return;
        }

        // Connect TextView
        GlobalFeature.PackageMode mode;
        // getValue comes from the superclass and is matched in uppercase here, unlike the
        // lowercase names in getIconResourceName. Any value other than MOLDIV or ROOKIE_CAM falls
        // through to PICSPLAY.
        if (this.getValue().equals("MOLDIV")) {
            mode = GlobalFeature.PackageMode.MOLDIV;
        } else if (this.getValue().equals("ROOKIE_CAM")) {
            mode = GlobalFeature.PackageMode.ROOKIE_CAM;
        } else {
            mode = GlobalFeature.PackageMode.PICSPLAY;
        }

        // The installed state is read each time the row is bound, so binding the row again
        // refreshes the label.
        boolean installedPackage = GlobalFeature.getInstalledPackage(mode.asPackageName());
        if (installedPackage == false) {
            mConnectTextView.setText(GlobalResource.getString("get"));
        } else {
            mConnectTextView.setText(GlobalResource.getString("open"));
        }

    }

}
