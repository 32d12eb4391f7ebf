/*
 * Builds a two-option plan picker and keeps the choice, the highlight and the texts in step. The
 * constructor adds the yearly and lifetime TextViews side by side, and each tap calls
 * setCurrentKey. setCurrentKey decides which product the lifetime option stands for, stores the
 * chosen key, swaps the two backgrounds so one looks selected, rewrites both texts through
 * refreshCountDown and then reports the key to eventListener. setCurrentKey must run once before
 * the options show any text, since refreshCountDown returns early while mLifetimeKey is null.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;

/**
 * The plans to choose from: the yearly subscription and the lifetime purchase, which is the
 * discount product while it is the current key (an in-app event) and the normal one otherwise.
 * Each shows its price; the chosen one is highlighted and reported to the listener.
 */
public class SubscriptionSelectMenuLayout extends LinearLayout {

    /**
     * Receives every chosen key, whether it came from a tap or from code calling setCurrentKey.
     */
    public interface OnSubscriptionSelectListener {
        void onSubscriptionSelectView(String key);
    }

    /**
     * May stay null; setCurrentKey then changes the view without reporting.
     */
    public OnSubscriptionSelectListener eventListener;

    private final TextView mYearlyView;
    private final TextView mLifetimeView;
    private String mCurrentKey;
    /**
     * Null until the first setCurrentKey call. Once it holds the discount key, no later call turns
     * it back into the normal key.
     */
    private String mLifetimeKey;

    public SubscriptionSelectMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);

        mYearlyView = addOptionView();
        mLifetimeView = addOptionView();
        mYearlyView.setOnClickListener(v -> setCurrentKey(GlobalPayment.getPremiumYearlyKey()));
        // mLifetimeKey is read when the tap happens, so the tap follows whatever product
        // setCurrentKey chose last.
        mLifetimeView.setOnClickListener(v -> setCurrentKey(mLifetimeKey));
    }

    /**
     * A width of 0 with weight 1 makes the two options split the row equally, and the margin is
     * applied on all four sides.
     */
    private TextView addOptionView() {
        TextView optionView = new TextView(getContext());
        optionView.setGravity(Gravity.CENTER);
        optionView.setTextColor(GlobalResource.getColor("subscription_text"));
        int margin = GlobalResource.getPxInt(6.0f);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        params.setMargins(margin, margin, margin, margin);
        addView(optionView, params);
        return optionView;
    }

    public String getCurrentKey() {
        return mCurrentKey;
    }

    /**
     * Chooses a plan. The discount key makes the lifetime option the discount product; any other
     * key but the yearly one leaves it the normal product.
     */
    public void setCurrentKey(String key) {
        // Example: a first call with the yearly key is not the discount key and finds mLifetimeKey
        // null, so the lifetime option becomes the normal product while yearly is highlighted.
        if (key.equals(GlobalPayment.getPremiumDiscountKey())) {
            mLifetimeKey = key;
        } else if (mLifetimeKey == null) {
            mLifetimeKey = GlobalPayment.getPremiumNormalKey();
        }
        mCurrentKey = key;

        // Any key other than the yearly one highlights the lifetime view, so the normal and
        // discount keys both select it.
        boolean yearly = key.equals(GlobalPayment.getPremiumYearlyKey());
        mYearlyView.setBackgroundColor(GlobalResource.getColor(yearly ? "subscription_option_selected" : "subscription_option"));
        mLifetimeView.setBackgroundColor(GlobalResource.getColor(yearly ? "subscription_option" : "subscription_option_selected"));
        refreshCountDown();

        // The listener runs last, after the backgrounds and texts already show the new choice.
        if (eventListener != null) eventListener.onSubscriptionSelectView(key);
    }

    /**
     * Rewrites the options' texts; the discount option also shows the offer's time left. Nothing
     * to write before a plan has been chosen.
     */
    public void refreshCountDown() {
        if (mLifetimeKey == null) return;

        mYearlyView.setText(GlobalResource.getString("subscription_yearly") + "\n" + GlobalPayment.getPrice(GlobalPayment.getPremiumYearlyKey()));

        String lifetimeText = GlobalResource.getString("subscription_lifetime") + "\n" + GlobalPayment.getPrice(mLifetimeKey);
        // The duration is read once and passed to both countDownAvailable and countDownGetString,
        // so the check and the shown time agree.
        long duration = GlobalPayment.countDownGetDuration();
        if (mLifetimeKey.equals(GlobalPayment.getPremiumDiscountKey()) && GlobalPayment.countDownAvailable(duration)) {
            lifetimeText += "\n" + GlobalPayment.countDownGetString(duration);
        }
        mLifetimeView.setText(lifetimeText);
    }

    public void animatePop(Runnable completion) {
        SubscriptionAnimation.bounce(this, 0, 1.08f, 300, completion);
    }
}
