/*
 * Customizes the editor's track panel. When its back side is set up, it gives the title and
 * content a fake blur background, dims the title with a translucent black overlay and selects the
 * timeline clip under the playhead, with empty hooks before and after that step. It also widens
 * the subscription banner for long text, shows or hides the banner with animation and removes the
 * overlay before the base teardown.
 */
package com.privodex.videolab.edit;

import android.graphics.Color;
import android.util.Size;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.time.Time;

public class TrackCommander extends com.privodex.av.edit.commander.TrackCommander {

    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mTitleLayout != null) {
            // The overlay is added before the blur background is set on the title layout.
            initTitleBackgroundOverlayView();
            mTitleLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }

        if (mContentLayout != null) {
            mContentLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }

        initTimelineTimeFront();
        initTimelineTimePerform();
        initTimelineTimeBack();
    }

    /**
     * Empty hook that runs before the playhead clip is selected; subclasses may override it.
     */
    protected void initTimelineTimeFront() { }

    protected void initTimelineTimePerform() {
        if (mTimelineLayout != null) {

            // 재생 바 위치의 클립을 선택
            Time currentTime = PlayerService.service().getTime();
            // getClipAt returns null when no clip covers the playhead, and then nothing is
            // selected.
            Clip clip = mTrack.getClipAt(currentTime);
            if (clip != null) {
                long clipIdentifier = clip.getIdentifier();
                mTimelineLayout.getTimelineContent().getMainLayout()
                        .setSelectedClipLayoutByClipIdentifier(clipIdentifier);
            }
        }
    }

    /**
     * Empty hook that runs after the playhead clip is selected.
     */
    protected void initTimelineTimeBack() { }

    protected View mTitleLayoutBackgroundOverlayView;
    protected void initTitleBackgroundOverlayView() {

        mTitleLayoutBackgroundOverlayView = new View(getContext());
        mTitleLayoutBackgroundOverlayView.setBackgroundColor(Color.BLACK);
        mTitleLayoutBackgroundOverlayView.setAlpha(0.25f);

        // Index 0 places the overlay behind the title's existing children.
        mTitleLayout.addView(mTitleLayoutBackgroundOverlayView, 0);
    }

    @Override
    protected void initSubscriptionBannerLayout() {
        if (mSubscriptionBannerLayout != null) {
            // Only text wider than 127 (in getPxInt units) resizes the banner: for example, text
            // 150 wide gives a width of 230 and a height of 52. Shorter text keeps the current
            // layout params.
            if (mSubscriptionBannerLayout.getTextWidth() > GlobalResource.getPxInt(127.0f)) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSubscriptionBannerLayout.getLayoutParams();
                layoutParams.width = mSubscriptionBannerLayout.getTextWidth() + GlobalResource.getPxInt(80.0f);
                layoutParams.height = GlobalResource.getPxInt(52.0f);
                mSubscriptionBannerLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void destroy() {

        if (mTitleLayoutBackgroundOverlayView != null) {
            // The overlay is removed before the base teardown runs.
            mTitleLayout.removeView(mTitleLayoutBackgroundOverlayView);
        }

        super.destroy();
    }

    @Override
    public void showHideSubscriptionBanner(boolean show) {
        if (show) {
            mSubscriptionBannerLayout.showAnimation();
            // Brought to the front so the banner draws above its siblings.
            mSubscriptionBannerLayout.bringToFront();
        } else {
            mSubscriptionBannerLayout.hideAnimation();
        }
    }

    @Override
    public Size getSubscriptionBannerLayoutSize() {
        // A fixed size of 200 by 52 in getPxInt units, whatever the text width.
        return new Size(GlobalResource.getPxInt(200.0f), GlobalResource.getPxInt(52.0f));
    }

}
