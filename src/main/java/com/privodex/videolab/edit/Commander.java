/*
 * Once the base sets up its child views, gives the title and content layouts the fake-blur
 * background and lays a translucent black overlay under the title's children; destroy removes that
 * overlay.
 */
package com.privodex.videolab.edit;

import android.graphics.Color;
import android.view.View;

@SuppressWarnings("all")
public class Commander extends com.privodex.av.edit.Commander {

    protected View mTitleLayoutBackgroundOverlayView;

    @Override
    public void initChildBack() {
        super.initChildBack();

        // Only layouts the base actually created are styled.
        if (mTitleLayout != null) {
            initTitleBackgroundOverlayView();
            mTitleLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }

        if (mContentLayout != null) {
            mContentLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }
    }

    protected void initTitleBackgroundOverlayView() {

        mTitleLayoutBackgroundOverlayView = new View(getContext());
        mTitleLayoutBackgroundOverlayView.setBackgroundColor(Color.BLACK);
        mTitleLayoutBackgroundOverlayView.setAlpha(0.25f);
        // Index 0 puts the overlay behind the title's other children, and black at 25% alpha dims
        // the blur beneath them.
        mTitleLayout.addView(mTitleLayoutBackgroundOverlayView, 0);
    }

    @Override
    public void destroy() {

        if (mTitleLayoutBackgroundOverlayView != null) {
            mTitleLayout.removeView(mTitleLayoutBackgroundOverlayView);
        }

        super.destroy();
    }

}
