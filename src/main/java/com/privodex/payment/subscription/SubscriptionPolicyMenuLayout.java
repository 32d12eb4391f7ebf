/*
 * A centred Restore label that calls mListener when tapped; only the label takes clicks, not the
 * rest of the line.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

/**
 * The line under the offer with the Restore button.
 */
public class SubscriptionPolicyMenuLayout extends FrameLayout {

    public interface OnRestoreListener {
        void onRestoreClicked();
    }

    /**
     * Read when the label is tapped, so it can be set after construction; while it is null, taps
     * are ignored.
     */
    public OnRestoreListener mListener;

    public SubscriptionPolicyMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TextView restoreView = new TextView(context);
        restoreView.setGravity(Gravity.CENTER);
        restoreView.setTextColor(GlobalResource.getColor("subscription_text"));
        restoreView.setText(GlobalResource.getString("subscription_restore"));
        // Wrap width keeps the clickable area to the text itself.
        addView(restoreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        restoreView.setOnClickListener(v -> {
            if (mListener != null) mListener.onRestoreClicked();
        });
    }
}
