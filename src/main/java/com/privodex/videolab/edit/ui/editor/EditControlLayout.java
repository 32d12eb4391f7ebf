/*
 * Shows a rotating animated icon in the view av_ad_icon_button and hides that view once
 * GlobalPayment.ownedPremium() returns true. onFinishInflate finds the icon, draws it and sends
 * its taps to mButtonListener. Taps on the bar itself go to mEventListener with a null view. The
 * icon image is picked by an index kept in shared preferences, and each refresh moves that index
 * on by one. Both refresh methods do nothing once mAdIconView is null, so hiding the icon lasts
 * for the life of this view.
 */
package com.privodex.videolab.edit.ui.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.videolab.R;

public class EditControlLayout extends ControlLayout {

    /**
     * Preference key for the index of the next icon to show, kept between 1 and
     * HOME_AD_ICON_MAX_COUNT.
     */
    protected static final String HOME_AD_ICON_INDEX_KEY = "home_ad_icon_index";
    protected static final int HOME_AD_ICON_MAX_COUNT = 5;

    protected ImageView mAdIconView;

    public EditControlLayout(@NonNull Context context) {
        super(context);
    }

    public EditControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //////////////////////
    // Override

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The null check stops a second inflate pass from looking up and binding the icon again.
        if (mAdIconView == null) {
            mAdIconView = findViewById(R.id.av_ad_icon_button);

            refreshAdIconDrawable();

            mAdIconView.setOnClickListener(mButtonListener);
        }
        // A tap on the editor's bar itself comes with a null view (the editor closes its menus).
        setOnClickListener((view) -> {
            if (mEventListener != null) {
                mEventListener.onControlLayout(this, null);
            }
        });
    }

    //////////////////////
    // Ad Icon

    protected String getAdIconResourceName(int index) {
        // For example, index 3 gives "image_sequence_edit_ad_3". The cast below needs that
        // resource to load as an AnimationDrawable.
        return "image_sequence_edit_ad_" + index;
    }

    protected AnimationDrawable getAdIconDrawable(int index) {
        return (AnimationDrawable) GlobalResource.getDrawable(getAdIconResourceName(index));
    }

    public void refreshAdIconDrawable() {
        if (mAdIconView != null && !GlobalPayment.ownedPremium()) {

            SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(getContext());
            // On first use nothing is stored yet, so the index defaults to 1.
            int savedIndex = sharedPreferences.getInt(HOME_AD_ICON_INDEX_KEY, 1);
            AnimationDrawable drawable = getAdIconDrawable(savedIndex);
            if (drawable != null) {
                mAdIconView.setImageDrawable(drawable);
                drawable.start();
            }

            // The index moves on even when no drawable was found. A stored 5 shows image 5 and
            // then saves 1, so the next refresh shows image 1.
            savedIndex++;
            if (savedIndex > HOME_AD_ICON_MAX_COUNT) savedIndex = 1;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(HOME_AD_ICON_INDEX_KEY, savedIndex);
            editor.apply();
        }
    }

    public void refreshAdIcon() {
        if (mAdIconView != null && GlobalPayment.ownedPremium()) {
            // Clearing the reference turns every later call to either refresh method into a no-op.
            mAdIconView.setVisibility(GONE);
            mAdIconView = null;
        }
    }
}
