/*
 * Once the base guideline commander sets up its child views, gives the title layout the fake-blur
 * background and lays a translucent black overlay beneath the title's children.
 */
package com.privodex.videolab.edit;

import android.graphics.Color;
import android.view.View;

@SuppressWarnings("all")
public class GuidelineCommander extends com.privodex.av.edit.commander.GuidelineCommander {

    protected View mTitleLayoutBackgroundOverlayView;

    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mTitleLayout != null) {
            initTitleBackgroundOverlayView();
            mTitleLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }
    }

    protected void initTitleBackgroundOverlayView() {

        mTitleLayoutBackgroundOverlayView = new View(getContext());
        mTitleLayoutBackgroundOverlayView.setBackgroundColor(Color.BLACK);
        mTitleLayoutBackgroundOverlayView.setAlpha(0.25f);
        // Index 0 draws the overlay behind the other title children, and 25% black dims the blur.
        mTitleLayout.addView(mTitleLayoutBackgroundOverlayView, 0);
    }

}
