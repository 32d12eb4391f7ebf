/*
 * A settings row with two lines of text. Inflation finds the primary and secondary text views and
 * gives both the REGULAR_300 typeface. setContentData fills them from the item's locale key and
 * description key after the superclass has bound the same item. If either text view is missing
 * from the layout, its setter does nothing.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SettingContentInstagramTagButtonLayout extends SettingContentLayout {

    private SingleLineTextView mPrimaryTextView, mSecondaryTextView;


    /* Constructor */
    public SettingContentInstagramTagButtonLayout(Context context) {
        super(context);
    }

    public SettingContentInstagramTagButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentInstagramTagButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* View */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.setLayerType(LAYER_TYPE_HARDWARE, null);

        UIUtil.enumerateChild(this, (v, id, tagName) -> {

            // Both text views need the SingleLineTextView type as well as the matching id; a plain
            // view with the same id is skipped.
            if (v instanceof SingleLineTextView && id == R.id.setting_content_instagram_tag_text_primary) {

                mPrimaryTextView = (SingleLineTextView) v;
                mPrimaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

            } else if (v instanceof SingleLineTextView && id == R.id.setting_content_instagram_tag_text_second) {

                mSecondaryTextView = (SingleLineTextView) v;
                mSecondaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

            }

        });

    }

    @Override
    public void setContentData(SettingPresetItem settingPresetItem) {
        super.setContentData(settingPresetItem);

        // Both keys go through GlobalResource.getString, so the rows show the resolved strings,
        // not the keys themselves.
        this.setPrimaryText(settingPresetItem.getLocaleKey());
        this.setSecondaryText(settingPresetItem.getDescriptionKey());

    }

    private void setPrimaryText(String text) {
        if (mPrimaryTextView != null) {
            mPrimaryTextView.setText(GlobalResource.getString(text));
        }
    }

    /**
     * The null check matters because a layout may lack the secondary text id, leaving this field
     * unset.
     */
    private void setSecondaryText(String text) {
        if (mSecondaryTextView != null) {
            mSecondaryTextView.setText(GlobalResource.getString(text));
        }
    }

}
