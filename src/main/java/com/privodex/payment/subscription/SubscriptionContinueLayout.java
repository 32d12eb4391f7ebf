/*
 * A title view that fills the frame and forwards clicks to onTouchListener; setSelectType swaps
 * its words between the yearly text and the default.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

/**
 * The button that buys the chosen plan; its words follow the plan's type.
 */
public class SubscriptionContinueLayout extends FrameLayout {

    public interface OnContinueTouchListener {
        void onContinueClicked();
    }

    /**
     * Public and read at click time, so it can be set or replaced after construction; while it is
     * null, clicks are ignored.
     */
    public OnContinueTouchListener onTouchListener;

    private final TextView mTitleView;

    public SubscriptionContinueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(GlobalResource.getColor("subscription_continue_text"));
        mTitleView.setBackgroundColor(GlobalResource.getColor("subscription_continue"));
        mTitleView.setText(GlobalResource.getString("subscription_continue"));
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The listener sits on the inner title, which fills the frame, so the whole button takes
        // clicks.
        mTitleView.setOnClickListener(v -> {
            if (onTouchListener != null) onTouchListener.onContinueClicked();
        });
    }

    public void setSelectType(SubscriptionLayout.SubscriptionType type) {
        // Any type other than YEARLY shows the default continue words.
        mTitleView.setText(GlobalResource.getString(type == SubscriptionLayout.SubscriptionType.YEARLY ?
                "subscription_continue_yearly" : "subscription_continue"));
    }

    public void animatePulse() {
        // Scales the whole button to 105% and back over 400 ms, starting at once, with no
        // completion.
        SubscriptionAnimation.bounce(this, 0, 1.05f, 400, null);
    }
}
