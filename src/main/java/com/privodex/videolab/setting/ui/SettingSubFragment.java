/*
 * Hosts one settings sub-screen: on its first view creation it inflates the sub-frame layout,
 * finds the SettingSubFragmentLayout child by type and id, and passes it the content layout and
 * the title event listener. The listener must be set before onCreateView to reach that child, and
 * onDestroy clears it.
 */
package com.privodex.videolab.setting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privodex.R;
import com.privodex.util.UIUtil;

public class SettingSubFragment extends Fragment {

    // view.
    protected View mBaseLayout;
    private SettingSubFragmentLayout mSubFragmentLayout;
    private SettingTitleLayout.OnEventListener mTitleEventListener;

    private SettingContentLayout mContentLayout;

    public SettingSubFragment() {
        super();
    }

    /**
     * The content layout lives only in this field, so the no-argument constructor leaves it null
     * and setData then receives null.
     */
    public SettingSubFragment(SettingContentLayout contentLayout) {
        super();
        this.mContentLayout = contentLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so inflating and wiring run once per instance, and a listener
        // set after that first call is never handed to the child.
        if (mBaseLayout == null) {

            mBaseLayout = inflater.inflate(R.layout.setting_sub_frame, container, false);

            UIUtil.enumerateChild(mBaseLayout, (viewItem, id) -> {
                // Both type and id must match; if no child does, mSubFragmentLayout stays null.
                if (viewItem instanceof SettingSubFragmentLayout && id == R.id.setting_sub_fragment_layout) {
                    mSubFragmentLayout = (SettingSubFragmentLayout) viewItem;
                    mSubFragmentLayout.setData(mContentLayout);

                    mSubFragmentLayout.setLayoutEventListener(mTitleEventListener);
                }
            });
        }

        return mBaseLayout;
    }

    public void setTitleLayoutEventListener(SettingTitleLayout.OnEventListener eventListener) {
        mTitleEventListener = eventListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        setTitleLayoutEventListener(null);
    }
}
