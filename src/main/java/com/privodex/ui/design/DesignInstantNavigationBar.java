/*
 * Builds an editing bar in code: a full-size content FrameLayout inset by one button width on each
 * side, with square back and confirm ImageViews over its two ends. Taps on either button go to the
 * single listener if one is set, so taps made before setItemClickListener or after destroy do
 * nothing. animateShown drives visibility and alpha together and resets the confirm state on every
 * call, so a caller that wants a disabled confirm must pass that each time.
 */
package com.privodex.ui.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalResource;

/**
 * The bar shown while a sticker or text is edited: back on the left, confirm on the right and a
 * content area between them that the commander fills with its own buttons. Hidden until
 * animateShown(true).
 */
public class DesignInstantNavigationBar extends FrameLayout {

    public interface OnNavigationItemClickListener {
        void onNavigationBackButtonClicked(View view);
        void onNavigationConfirmButtonClicked(View view);
    }

    private ImageView mBackButton;
    private ImageView mConfirmButton;
    private FrameLayout mContentLayout;
    private OnNavigationItemClickListener mItemClickListener;

    public DesignInstantNavigationBar(Context context) {
        this(context, null);
    }

    public DesignInstantNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesignInstantNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // One size, turned to pixels, serves as both the button side and the content inset, so the
        // content never sits under a button.
        int buttonSize = GlobalResource.getPxInt(44f);

        mContentLayout = new FrameLayout(context);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.setMarginStart(buttonSize);
        contentParams.setMarginEnd(buttonSize);
        // The content is added first, so the buttons added later draw above it where they overlap.
        addView(mContentLayout, contentParams);

        mBackButton = new ImageView(context);
        mBackButton.setScaleType(ImageView.ScaleType.CENTER);
        mBackButton.setImageDrawable(GlobalResource.getDrawable("uikit2_back_arrow"));
        mBackButton.setOnClickListener(view -> {
            if (mItemClickListener != null) {
                mItemClickListener.onNavigationBackButtonClicked(view);
            }
        });
        addView(mBackButton, new LayoutParams(buttonSize, buttonSize, Gravity.START | Gravity.CENTER_VERTICAL));

        mConfirmButton = new ImageView(context);
        mConfirmButton.setScaleType(ImageView.ScaleType.CENTER);
        mConfirmButton.setImageDrawable(GlobalResource.getDrawable("uikit2_confirm_check"));
        mConfirmButton.setOnClickListener(view -> {
            if (mItemClickListener != null) {
                mItemClickListener.onNavigationConfirmButtonClicked(view);
            }
        });
        addView(mConfirmButton, new LayoutParams(buttonSize, buttonSize, Gravity.END | Gravity.CENTER_VERTICAL));

        // Alpha 0 and GONE match the hidden end state of animateShown, so the first show fades in
        // from nothing.
        setAlpha(0f);
        setVisibility(GONE);
    }

    public void setItemClickListener(OnNavigationItemClickListener listener) {
        mItemClickListener = listener;
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    /**
     * A disabled confirm is dimmed and ignores taps.
     */
    public void setConfirmButtonEnabled(boolean enabled) {
        mConfirmButton.setEnabled(enabled);
        mConfirmButton.setAlpha(enabled ? 1f : 0.3f);
    }

    public void animateShown(boolean shown) {
        animateShown(shown, true);
    }

    /**
     * Fades the bar in or out; confirmEnabled is applied to the confirm button.
     */
    public void animateShown(boolean shown, boolean confirmEnabled) {
        setConfirmButtonEnabled(confirmEnabled);

        // Cancelling first lets a new call override a fade still running; a cancelled fade's end
        // action doesn't run, so a hide interrupted by a show never sets GONE afterwards.
        animate().cancel();
        if (shown) {
            // VISIBLE is set before a fade-in so it can be seen, while a hide waits for the end
            // action to set GONE.
            setVisibility(VISIBLE);
        }
        animate().alpha(shown ? 1f : 0f).setDuration(300).withEndAction(() -> {
            if (!shown) {
                setVisibility(GONE);
            }
        });
    }

    public void destroy() {
        // Drops the listener and the views added to the content, so later taps do nothing and the
        // content area is empty.
        animate().cancel();
        mItemClickListener = null;
        mContentLayout.removeAllViews();
    }

}
