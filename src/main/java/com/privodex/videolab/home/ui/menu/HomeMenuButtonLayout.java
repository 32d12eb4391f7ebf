/*
 * Groups the home menu buttons and relays their clicks to one listener. After inflation it
 * collects each HomeMenuButton child into a list, routes its click to onMenuButton, and sets its
 * first badge state from the item's tag name. It also keeps the newest-project button, plus the
 * studio button found by its resource name. The refresh methods later pull the project count,
 * draft state and recent project from StudioManager into those two buttons, while sequence-type
 * buttons are refreshed or stopped as a group. Before onFinishInflate the list is empty and both
 * buttons are null, so these calls do nothing.
 */
package com.privodex.videolab.home.ui.menu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.studio.StudioTrackData;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuButtonLayout extends RefConstraintLayout {

    private static final String TAG = "HomeMenuButtonLayout";

    /**
     * Filled only in onFinishInflate, in the order children are enumerated; the sequence-button
     * loops walk this list.
     */
    private List<HomeMenuButton> mMenuButtons;

    private ConstraintSet mSet;

    private OnEventListener mEventListener;

    private HomeMenuButton mStudioButton;
    /**
     * If several children are HomeMenuNewestButton, the last one enumerated is kept.
     */
    private HomeMenuNewestButton mNewestButton;

    public HomeMenuButtonLayout(Context context) {
        super(context, null);
        init();
    }

    public HomeMenuButtonLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public HomeMenuButtonLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the list and set exist before onFinishInflate uses them.
     */
    private void init() {
        mMenuButtons = new ArrayList<>();
        mSet = new ConstraintSet();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, i) -> {

            if( child instanceof HomeMenuButton ) {

                HomeMenuButton button = (HomeMenuButton) child;
                button.setOnClickListener(v -> onMenuButton(button));
                mMenuButtons.add(button);

                // The studio badge follows whether a draft exists, while the moldiv badge is
                // always on; tag names match ignoring case.
                if( button.getItem().getTagName().equalsIgnoreCase("studio") ) {
                    button.setBadgeViewEnable(StudioManager.hasDraft());
                } else if( button.getItem().getTagName().equalsIgnoreCase("moldiv") ) {
                    button.setBadgeViewEnable(true);
                }

            }

            if( child instanceof HomeMenuNewestButton ) {
                mNewestButton = (HomeMenuNewestButton) child;
            }

        });

        // If the id lookup or the cast throws, mStudioButton stays null and refreshStudioButton
        // then does nothing.
        try {

            int studioButtonViewId = GlobalResource.getId("id", "studioButton");
            mStudioButton = (HomeMenuButton) findViewById(studioButtonViewId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mSet.applyTo(this);
    }

    public void refresh() {
        refreshStudioButton();
        refreshNewestButton();
    }

    public void refreshSequenceButton() {

        for (HomeMenuButton button : mMenuButtons) {
            if( "sequence".equalsIgnoreCase(button.getItem().getResourceType()) ) {
                button.refresh();
            }
        }

    }

    public void refreshStudioButton() {

        if( mStudioButton != null ) {

            int projectCount = StudioManager.getProjectCount();

            String text = GlobalResource.getString("home_studio");

            // With a count of 3 the title becomes the home_studio string followed by "(3)"; a
            // count of 0 leaves the plain string.
            if( projectCount > 0 ) {
                text =  text + String.format("(%d)", projectCount);
            }

            mStudioButton.setTitleText(text);
            mStudioButton.setBadgeViewEnable(StudioManager.hasDraft());
        }

    }

    public void refreshNewestButton() {

        if( mNewestButton != null ) {

            StudioTrackData trackData = StudioManager.getRecentProjectData();

            // A null recent project leaves whatever track data the button already shows.
            if( trackData != null ) {
                mNewestButton.setTrackData(trackData);
            }

        }

    }

    public void stopSequenceButtonAnimation() {

        for (HomeMenuButton button : mMenuButtons) {
            if( "sequence".equalsIgnoreCase(button.getItem().getResourceType()) ) {
                button.stopAnimationDrawable();
            }
        }

    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mEventListener = onEventListener;
    }

    private void onMenuButton(HomeMenuButton button) {

        // With no listener set, clicks are ignored.
        if( mEventListener != null ) {
            mEventListener.onHomeMenuItem(this, button.getItem());
        }

    }

    public interface OnEventListener {
        void onHomeMenuItem(HomeMenuButtonLayout view, HomeMenuItem item);
    }

    public long getProjectIdentifier() {

        if( mNewestButton != null ) {
            return mNewestButton.getProjectIdentifier();
        } else {
            // -1 signals that no newest-project button was found.
            return -1;
        }

    }

}
