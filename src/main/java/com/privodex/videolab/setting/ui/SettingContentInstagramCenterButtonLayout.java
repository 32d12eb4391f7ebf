/*
 * A settings row whose centre label shows a localized string chosen by the bound preset. Inflation
 * finds the label child, keeps it and gives it the regular-400 typeface. setContentData then looks
 * up the preset's locale key through GlobalResource and sets the text. That only works once the
 * label has been found.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SettingContentInstagramCenterButtonLayout extends SettingContentLayout {

    private SingleLineTextView mCenterTextView;

    public SettingContentInstagramCenterButtonLayout(Context context) {
        super(context);
    }

    public SettingContentInstagramCenterButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentInstagramCenterButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Draws the row into its own hardware layer.
        super.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        UIUtil.enumerateChild(this, (view, id, tag) -> {
            // Only a SingleLineTextView with the button-text id is kept; otherwise mCenterTextView
            // stays null.
            if (view instanceof SingleLineTextView && id == R.id.setting_content_instagram_button_text) {
                mCenterTextView = (SingleLineTextView) view;
                mCenterTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
            }

        });
    }

    @Override
    public void setContentData(SettingPresetItem data) {
        super.setContentData(data);

        // data must be non-null here, because its locale key is read before the null-tolerant
        // label check.
        setCenterText(data.getLocaleKey());
    }

    private void setCenterText(String key) {
        if (mCenterTextView != null) {
            mCenterTextView.setText(GlobalResource.getString(key));
        }
    }
}
