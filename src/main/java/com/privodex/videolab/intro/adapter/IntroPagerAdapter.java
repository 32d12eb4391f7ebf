/*
 * Supplies the six pages of an intro pager: five text pages filled from string resources, then a
 * closing page. The adapter picks tablet or phone text keys by the current screen type, and the
 * fixed count tells the pager how many positions to request.
 */
package com.privodex.videolab.intro.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.videolab.intro.ui.fragment.LastFragment;
import com.privodex.videolab.intro.ui.fragment.TextFragment;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "IntroPagerAdapter";

    public IntroPagerAdapter(@NonNull FragmentManager fm) {
        // With this behavior, only the page on screen moves to the resumed state, and neighbouring
        // pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override public Fragment getItem(int position) {
        // The screen type is read on every call; tablet pages use the keys marked pad, while each
        // position keeps the same title key in both branches.
        if (GlobalFeature.getScreenType().isTablet()) {
            if (position == 0) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p1_title"), GlobalResource.getString("intro_p1_text_pad_01"), null);
            } else if (position == 1){
                return TextFragment.instantiate(GlobalResource.getString("intro_p2_title"), GlobalResource.getString("intro_p2_text_pad_01"), null);
            } else if (position == 2) {
                // Only the third page passes a second text; every other text page passes null in
                // that slot.
                return TextFragment.instantiate(GlobalResource.getString("intro_p3_title"), GlobalResource.getString("intro_p3_text_pad_01"), GlobalResource.getString("intro_p3_text_pad_02"));
            } else if (position == 3) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p4_title"), GlobalResource.getString("intro_p4_text_pad_01"), null);
            } else if (position == 4) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p5_title"), GlobalResource.getString("intro_p5_text_pad_01"), null);
            } else if (position == 5) {
                // Position 5, the highest index that a count of 6 allows, yields the closing page
                // instead of a text page.
                return new LastFragment();
            }
        }

        else {
            if (position == 0) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p1_title"), GlobalResource.getString("intro_p1_text_01"), null);
            } else if (position == 1){
                return TextFragment.instantiate(GlobalResource.getString("intro_p2_title"), GlobalResource.getString("intro_p2_text_01"), null);
            } else if (position == 2) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p3_title"), GlobalResource.getString("intro_p3_text_01"), GlobalResource.getString("intro_p3_text_02"));
            } else if (position == 3) {

                return TextFragment.instantiate(GlobalResource.getString("intro_p4_title"), GlobalResource.getString("intro_p4_text_01"), null);
            } else if (position == 4) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p5_title"), GlobalResource.getString("intro_p5_text_01"), null);
            } else if (position == 5) {
                return new LastFragment();
            }
        }

        // Reached only for a position outside 0 to 5.
        return null;
    }

    @Override public int getCount() {
        // This count must match the cases above; raising it without adding a case sends the new
        // position to the null return.
        return 6;
    }
}
