/*
 * Shows one centred line of text on a coloured background and forwards taps anywhere on the layout
 * to the single listener. The animation methods drive the view's own property animator: showing
 * and hiding fade the alpha over 200 ms, the pop scales to 1.1 and back in two 150 ms steps, and
 * animateTranslationY moves the banner vertically.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

/**
 * The small banner an editing tool shows over a premium item; tapping it opens the subscription
 * offer through the listener.
 */
public class SubscriptionBannerLayout extends LinearLayout {

    public interface OnSubscriptionBannerEventListener {
        void onSubscriptionBannerClicked();
    }

    private final TextView mTextView;
    /**
     * Null until a listener is set; taps before that are ignored.
     */
    private OnSubscriptionBannerEventListener mListener;

    public SubscriptionBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(GlobalResource.getColor("subscription_banner"));

        mTextView = new TextView(context);
        mTextView.setTextColor(GlobalResource.getColor("subscription_continue_text"));
        mTextView.setText(GlobalResource.getString("subscription_banner"));
        addView(mTextView);

        setOnClickListener(v -> {
            if (mListener != null) mListener.onSubscriptionBannerClicked();
        });
    }

    public void setSubscriptionBannerEventListener(OnSubscriptionBannerEventListener listener) {
        mListener = listener;
    }

    /**
     * The width of the banner's words in pixels.
     */
    public int getTextWidth() {
        // The text is measured with the TextView's own Paint, so the view's text size and typeface
        // count. Rounding up turns, for example, 120.3 px into 121.
        return (int) Math.ceil(mTextView.getPaint().measureText(mTextView.getText().toString()));
    }

    public void showAnimation() {
        // Visibility is set before the fade starts, so a banner left INVISIBLE by hideAnimation
        // can be seen while its alpha rises.
        setVisibility(VISIBLE);
        animate().alpha(1.0f).setDuration(200).start();
    }

    /**
     * Fades out, then leaves the layout invisible (so isShown() turns false).
     */
    public void hideAnimation() {
        animate().alpha(0.0f).setDuration(200).withEndAction(() -> setVisibility(INVISIBLE)).start();
    }

    public void animatePopWithCompletion(Runnable completion) {
        // The shrink step starts in the grow step's end action, so completion runs only after both
        // steps, about 300 ms in all.
        animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).withEndAction(() ->
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).withEndAction(completion).start()).start();
    }

    /**
     * Moves the banner up by y pixels (up) or back to its place, over duration ms (0: at once).
     */
    public void animateTranslationY(boolean up, int y, int duration) {
        // Negative is upward in view coordinates: up with y = 40 gives -40. When up is false the
        // banner returns to 0 whatever y is.
        float translationY = up ? -y : 0;
        if (duration == 0) setTranslationY(translationY);
        else animate().translationY(translationY).setDuration(duration).start();
    }
}
