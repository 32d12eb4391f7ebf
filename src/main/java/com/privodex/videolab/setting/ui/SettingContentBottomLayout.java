/*
 * Shows the app version as a footer row. After inflation it finds the version TextView among its
 * children and gives it the regular-300 typeface. Binding preset data then writes "version " plus
 * the package version string into it. setContentData must follow inflation, since before that the
 * TextView field is null and the text is skipped.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.util.UIUtil;

public class SettingContentBottomLayout extends SettingContentLayout {

    private TextView mVersionTextView;

    public SettingContentBottomLayout(Context context) {
        super(context);
    }

    public SettingContentBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only a TextView with the version id is kept, so a layout lacking it leaves the field
        // null.
        UIUtil.enumerateChild(this, (view, id, tag) -> {
            if (view instanceof TextView && id == R.id.setting_content_bottom_version) {
                mVersionTextView = (TextView) view;
                mVersionTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
        });
    }

    /**
     * The empty override means the parent's background setup never runs for this row.
     */
    @Override
    protected void initBackgroundDrawable() {
    }

    @Override
    public void setContentData(SettingPresetItem data) {
        super.setContentData(data);

        setVersion();
    }

    private void setVersion() {
        // Guards rows that are bound before inflation or that were inflated without the version
        // view.
        if (mVersionTextView != null) {
            StringBuffer buffer = new StringBuffer("version ");
            buffer.append(GlobalFeature.getAppPackageVersionString());
            mVersionTextView.setText(buffer.toString());
        }
    }

}
