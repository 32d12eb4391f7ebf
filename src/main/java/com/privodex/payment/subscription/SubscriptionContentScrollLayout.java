/*
 * Builds one row of feature titles inside a horizontal scroll view and moves it one pixel per
 * step, about every 16 ms, while the view is attached and until stop is called. The step runnable
 * posts itself again and checks mScrolling, so stop both clears the flag and removes the pending
 * post.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

/**
 * A strip of the premium features that scrolls by itself, starting over at its end, until
 * stopped.
 */
public class SubscriptionContentScrollLayout extends HorizontalScrollView {

    private static final String[] FEATURE_NAMES = {
            "subscription_feature_no_ads", "subscription_feature_no_watermark",
            "subscription_feature_filters", "subscription_feature_transitions",
            "subscription_feature_music", "subscription_feature_stickers"};

    private final LinearLayout mItemLayout;
    /**
     * Guards the step: a step that runs after stop returns without posting itself again.
     */
    private boolean mScrolling;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (!mScrolling) return;
            // At the end the strip jumps back to 0; for example, a 300 px wide view over a 1000 px
            // row jumps once scrollX reaches 700.
            if (getScrollX() + getWidth() >= mItemLayout.getWidth()) scrollTo(0, 0);
            else scrollBy(1, 0);
            // 16 ms is about one frame at 60 Hz, so the strip moves about 60 px a second.
            postDelayed(this, 16);
        }
    };

    public SubscriptionContentScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        mItemLayout = new LinearLayout(context);
        mItemLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Wrap width lets the row grow wider than the view, so there is something to scroll.
        addView(mItemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        int padding = GlobalResource.getPxInt(16.0f);
        for (String name : FEATURE_NAMES) {
            TextView itemView = new TextView(context);
            itemView.setText(GlobalResource.getString(name));
            itemView.setTextColor(GlobalResource.getColor("subscription_text"));
            itemView.setPadding(padding, 0, padding, 0);
            mItemLayout.addView(itemView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching again restarts scrolling from the current position.
        mScrolling = true;
        post(mScrollStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    public void stop() {
        mScrolling = false;
        removeCallbacks(mScrollStep);
    }

    public void willDismiss() {
        stop();
    }

    public void didDismiss() {
        // Afterwards the row is empty, so a later attach has nothing to scroll.
        clearAllItemLayout();
    }

    public void clearAllItemLayout() {
        mItemLayout.removeAllViews();
    }
}
