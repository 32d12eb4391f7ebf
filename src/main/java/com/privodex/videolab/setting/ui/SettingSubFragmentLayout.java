/*
 * Shows one settings sub page in a WebView under a title bar. setData takes a content layout's
 * name and, for notice, faq or license, sets the title text and loads a bundled HTML page from the
 * app assets. onFinishInflate must run first, because it locates the title, web view, scroll view
 * and title background and sets up the WebView. Notice and FAQ pages receive the device language
 * as a lang query parameter, and the license page receives the LICENSE asset encoded in Base64.
 * Scrolling fades the title background the same way as on the main settings screen.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Size;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ScrollView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class SettingSubFragmentLayout extends RefConstraintLayout implements View.OnScrollChangeListener {

    private SettingTitleLayout mTitleLayout;
    private RefConstraintLayout mScrollLayout;
    private ScrollView mScrollView;
    private WebView mWebView;

    private SingleLineTextView mTitleTextView;
    private View mTitleBackgroundView;

    private Size mTitleLayoutSize;

    public SettingSubFragmentLayout(Context context) {
        super(context, null);
    }

    public SettingSubFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSubFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only the height is used, as the fade distance for the title background.
        mTitleLayoutSize = new Size(getWidth(), GR.dimenInt(R.dimen.setting_title_height));

        UIUtil.enumerateChild(this, ((view, id, userData) -> {
            if (view instanceof SingleLineTextView && id == R.id.setting_title_text_view) {
                mTitleTextView = ((SingleLineTextView)view);
            } else if (view instanceof WebView && id == R.id.setting_frame_sub_web_view) {

                mWebView = ((WebView)view);
                // Script and universal file-URL access are switched on here, before setData loads
                // any asset page.
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            } else if (view instanceof SettingTitleLayout && id == R.id.setting_title_layout) {
                mTitleLayout = ((SettingTitleLayout)view);
            } else if (view instanceof RefConstraintLayout && id == R.id.setting_groups_scroll_inner_layout) {
                mScrollLayout = (RefConstraintLayout)view;
            } else if (view instanceof ScrollView && id == R.id.setting_groups_scroll_view) {
                mScrollView = ((ScrollView)view);
                mScrollView.setOnScrollChangeListener(this);
            } else if (id == R.id.setting_title_background) {
                mTitleBackgroundView = view;
            }
        }));
    }

    /**
     * Both the title and the page are chosen by the content layout's name; any other name leaves
     * an empty title and loads nothing.
     */
    public void setData(SettingContentLayout contentLayout) {
        setTitleText(contentLayout);
        setLoadUrl(contentLayout.getName());
    }

    private void setTitleText(SettingContentLayout contentLayout) {
        // Returns quietly if inflation found no title text view.
        if (mTitleTextView == null)
            return;

        String title = "";
        // Names match case-insensitively here, while setLoadUrl compares them exactly.
        if (contentLayout.getName().equalsIgnoreCase("notice")) {
            title = GlobalResource.getString("settings_notice_page_upper");
        } else if (contentLayout.getName().equalsIgnoreCase("faq")) {
            title = GlobalResource.getString("settings_faq_page_upper");
        } else if (contentLayout.getName().equalsIgnoreCase("license")) {
            title = GlobalResource.getString("settings_open_source_license_page_upper");
        }

        mTitleTextView.setText(title);
    }

    private void setLoadUrl(String name) {
        if (mWebView == null) {
            return;
        }

        // Language code passed to the page. Chinese is split by country: zh with TW gives zh-Hant,
        // zh with any other country gives zh-Hans, and other languages pass through as their code,
        // such as en.
        String locale = Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.equalsIgnoreCase("TW")) {
                locale = "zh-Hant";
            } else {
                locale = "zh-Hans";
            }
        }

        if (name.equals("notice")) {
            String url = "file:///android_asset/html/index/update-index.html?lang=" + locale;
            mWebView.loadUrl(url);
        } else if (name.equals("faq")) {
            String url = "file:///android_asset/html/index/faq-index.html?lang=" + locale;
            mWebView.loadUrl(url);
        } else if (name.equals("license")) {
            String base64String = "";

            InputStream inputStream = null;
            try {
                inputStream = getContext().getAssets().open("LICENSE");
                // available() sizes the buffer for the whole asset, which is then read in one
                // call.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                // NO_WRAP keeps the Base64 text on one line for the URL query. On IOException the
                // trace is printed and the page still loads without encoded text.
                base64String = Base64.encodeToString(buffer, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String url = "file:///android_asset/html/index/license-index.html?string=" + base64String;
            mWebView.loadUrl(url);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    public void setLayoutEventListener(com.privodex.support.setting.ui.SettingTitleLayout.OnEventListener eventListener) {
        // Needs onFinishInflate to have found the title layout first.
        mTitleLayout.setEventListener(eventListener);
    }

    // - - - Scroll View Delegate

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        changeTitleBackgroundOpacityWithOffset(scrollY);
    }

    private void changeTitleBackgroundOpacityWithOffset(float scrollY) {
        // Same fade as on the main screen: alpha falls as the view scrolls and stops at 0.9.
        float alphaRatio = (mTitleLayoutSize.getHeight() - scrollY) / mTitleLayoutSize.getHeight();
        if (alphaRatio < 0.9f) alphaRatio = 0.9f;
        mTitleBackgroundView.setAlpha(alphaRatio);
    }

}
