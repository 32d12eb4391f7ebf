/*
 * Hosts the main settings screen. onCreateView inflates the settings frame once and keeps it,
 * passing the stored content and title listeners to the main groups layout and title layout it
 * finds. onPause and onResume pause and resume that layout's premium banner animation, and
 * onDestroy destroys it and clears both stored listeners. The listener setters only store values,
 * so they must be called before the view is first created for the child layouts to receive them.
 */
package com.privodex.videolab.setting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privodex.R;
import com.privodex.util.UIUtil;

public class SettingMainFragment extends Fragment {

    /* Reference */
    private SettingMainFragmentLayout mMainGroupsLayout;
    protected SettingTitleLayout mTitleLayout;
    protected View mBaseLayout;

    /**
     * Held until onCreateView passes it to the main groups layout; changing it afterwards does not
     * reach a layout that was already wired.
     */
    private SettingContentLayout.OnEventListener mContentEventListener;
    private com.privodex.support.setting.ui.SettingTitleLayout.OnEventListener mTitleEventListener;


    /* View */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so later calls return the same view without inflating or
        // wiring again; listeners set after the first call are not passed on.
        if (mBaseLayout == null) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mBaseLayout = inflater.inflate(R.layout.setting_main_frame, container, false);

            // Set Child View
            UIUtil.enumerateChild(mBaseLayout, (v, id) -> {
                if (v instanceof SettingMainFragmentLayout && id == R.id.setting_main_fragment_layout) {
                    mMainGroupsLayout = (SettingMainFragmentLayout) v;
                    mMainGroupsLayout.setContentListEventListener(mContentEventListener);
                } else if (v instanceof SettingTitleLayout && id == R.id.setting_title_layout) {
                    mTitleLayout = (SettingTitleLayout) v;
                    mTitleLayout.setEventListener(mTitleEventListener);
                }

            });

        }

        return mBaseLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the banner animation while the fragment is not in the foreground; onResume
        // restarts it.
        mMainGroupsLayout.pausePremiumBannerAnimation();

    }

    @Override
    public void onResume() {
        super.onResume();

        mMainGroupsLayout.resumePremiumBannerAnimation();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMainGroupsLayout != null) {
            mMainGroupsLayout.destroy();
        }

        // Clears the stored listener references after the layout has been destroyed.
        setContentListListener(null);
        setMainTitleLayoutEventListener(null);
    }

    public void setContentListListener(SettingContentLayout.OnEventListener listener) {
        this.mContentEventListener = listener;
    }

    public void setMainTitleLayoutEventListener(com.privodex.support.setting.ui.SettingTitleLayout.OnEventListener listener) {
        this.mTitleEventListener = listener;
    }

}
