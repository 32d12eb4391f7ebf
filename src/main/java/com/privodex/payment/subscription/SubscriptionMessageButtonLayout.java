/*
 * A row of an icon and a title whose whole area forwards clicks to mEventListener; setOptions
 * fills both from resource names.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * The premium member's button that tells a friend about the app.
 */
public class SubscriptionMessageButtonLayout extends LinearLayout {

    public interface OnEventListener {
        void onMessageButtonClicked();
    }

    /**
     * Checked on every click, so while it is null a tap is ignored.
     */
    public OnEventListener mEventListener;

    private final ImageView mIconView;
    private final TextView mTitleView;

    public SubscriptionMessageButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);

        mIconView = new ImageView(context);
        int iconSize = GlobalResource.getPxInt(32.0f);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(GlobalResource.getColor("subscription_text"));
        addView(mTitleView);

        setOnClickListener(v -> {
            if (mEventListener != null) mEventListener.onMessageButtonClicked();
        });
    }

    /**
     * Options: "app-name", named in the button's words, and "icon-name", the drawable shown.
     */
    public void setOptions(HashMap<String, String> options) {
        // Until setOptions runs, the icon and the title are empty.
        mIconView.setImageDrawable(GlobalResource.getDrawable(options.get("icon-name")));
        // A missing "app-name" is passed to the format as null.
        mTitleView.setText(String.format(GlobalResource.getString("subscription_tell_a_friend"), options.get("app-name")));
    }

    public void messageBounceAnimation(long delay, Runnable completion) {
        // Scales the whole button to 110% and back over 400 ms after delay, then runs completion.
        SubscriptionAnimation.bounce(this, delay, 1.1f, 400, completion);
    }
}
