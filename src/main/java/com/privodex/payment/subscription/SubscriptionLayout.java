/*
 * Runs the subscription screen. Once inflation finishes it finds and wires its child views, sizes
 * them from ratios of the screen, and shows either the purchase flow (banner, plan menu, continue
 * button) or, for premium owners, the video and member info. Choosing a plan updates the continue
 * button. Tapping continue checks the network and billing readiness, logs the attempt and starts a
 * purchase. A success code of 0 sets mPurchased and plays a staged animation that swaps the layers
 * and recomputes three guidelines. Callers present with presentWithOption, close with dismiss, and
 * call destroy to clear listeners and remove children.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives callbacks from four child layouts: plan selection, continue taps, message-button taps
 * and restore taps. It registers itself with each of them in onFinishInflate. The shared flag
 * mPurchased decides which layers are shown, how the middle area is sized, and how free space is
 * split between the guideline rows.
 */
public class SubscriptionLayout extends RefConstraintLayout implements
        SubscriptionSelectMenuLayout.OnSubscriptionSelectListener,
        SubscriptionContinueLayout.OnContinueTouchListener,
        SubscriptionMessageButtonLayout.OnEventListener,
        SubscriptionPolicyMenuLayout.OnRestoreListener {

    /**
     * onBackButtonClicked fires from the back button. onPurchaseSuccess fires right after the
     * success animation is started, not when it finishes.
     */
    public interface OnSubscriptionEventListener {
        void onBackButtonClicked();
        void onPurchaseSuccess();
    }

    public enum SubscriptionType {
        NORMAL,
        YEARLY,
        EVENT;

        /**
         * The key must be non-null because equalsIgnoreCase is called on it. The yearly key is
         * checked first, so a key matching both returns YEARLY. Every other key, including the
         * normal premium key, maps to NORMAL.
         */
        public static SubscriptionType getSubscriptionType(String key) {
            if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                return SubscriptionType.YEARLY;
            } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
                return SubscriptionType.EVENT;
            } else {
                return SubscriptionType.NORMAL;
            }
        }
    }

    /**
     * Set by the owner and cleared in destroy. Every use is null-checked, so no callbacks are sent
     * while it is unset.
     */
    public OnSubscriptionEventListener eventListener;

    // member layout
    private RefConstraintLayout mBaseLayout;
    private ImageView mBaseBackgroundView;
    private SelectedImageView mBackButton;
    private ImageView mMiddleBackgroundView;
    private RefConstraintLayout mTopWrapLayout;
    private SubscriptionTopBannerLayout mBannerLayout;
    private SubscriptionSelectMenuLayout mSelectMenuLayout;
    private SubscriptionContentScrollLayout mContentScrollLayout;
    private SubscriptionContinueLayout mContinueLayout;
    private SubscriptionPolicyMenuLayout mPolicyMenuLayout;
    private Guideline mDetailTopGuideLine;
    private Guideline mDetailMiddleGuideLine;
    private Guideline mDetailBottomGuideLine;
    private RefConstraintLayout mVideoWrapLayout;
    private SubscriptionVideoLayout mVideoLayout;
    private SubscriptionPremiumMemberLayout mPremiumMemberLayout;
    private SubscriptionMessageButtonLayout mMessageButtonLayout;

    // member
    private String mPurchaseTryPrice;

    // size member
    private final float mBannerRatio = 0.316F;
    /**
     * Together with the banner ratio, these are fractions of mBaseLayoutHeight. The scroll height
     * is then capped by mMaxScrollHeight after that value passes through GlobalResource.getPxInt.
     */
    private final float mScrollRatio = 0.191F;
    /**
     * Kept unconverted; initTopWrapHeight converts it with getPxInt into a local variable of the
     * same name, which shadows this field.
     */
    private final float mMaxScrollHeight = 148;

    /**
     * Before purchase, the free vertical space in the middle area is split 0.2 above the select
     * menu, 0.3 above the continue row and 0.5 above the policy row, which adds up to 1. After
     * purchase, the getters below use 0.333 for each gap instead.
     */
    private final float mTopGuideMarginRatio = 0.2F;
    private final float mMiddleGuideMarginRatio = 0.3F;
    private final float mBottomGuideMarginRatio = 0.5F;

    /**
     * On tablets these are fixed at getPxInt(450) by getPxInt(720). On phones they are the content
     * size. initTopWrapHeight and getMiddleStartMarginY read the height, so initBaseLayout must
     * run first.
     */
    private int mBaseLayoutWidth;
    private int mBaseLayoutHeight;
    private int mBannerHeight;
    private int mScrollHeight;
    /**
     * Always equal to mBaseLayoutHeight once initTopWrapHeight has run.
     * refreshMiddleBackgroundHeight subtracts the top area from it.
     */
    private int mTotalContentHeight;
    /**
     * Derived in refreshMiddleBackgroundHeight. Both getMiddleStartMarginY and the guideline math
     * depend on it.
     */
    private int mMiddleBackgroundHeight;
    /**
     * The height the purchased layout reserves for the video: getPxInt(450) on tablets, the
     * content width on phones.
     */
    private int mVideoViewHeight;

    // status member
    private boolean mPurchased = false;

    // listener
    private View.OnClickListener mBackButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only forwards the tap; closing the screen is left to the listener.
            if (eventListener != null) eventListener.onBackButtonClicked();
        }
    };

    // construct

    public SubscriptionLayout(Context context) {
        super(context);
    }

    public SubscriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // init

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are matched by type, and also by resource id where several children share a
        // type, such as the ImageView and RefConstraintLayout entries. A child that matches no
        // branch is ignored, and its field stays null.
        UIUtil.enumerateChild(this, (v, id) -> {
            if (v instanceof RefConstraintLayout && id == GlobalResource.getId("id", "subscription_base_layout")) {
                mBaseLayout = (RefConstraintLayout) v;
                // Lets children draw outside the base layout bounds, for example while the top
                // wrap and video wrap slide horizontally during the purchase animation.
                mBaseLayout.setClipChildren(false);
            } else if (v instanceof ImageView && id == GlobalResource.getId("id", "subscription_top_base_background_view")) {
                mBaseBackgroundView = (ImageView) v;
            } else if (v instanceof SelectedImageView && id == GlobalResource.getId("id", "subscription_back_button")) {
                mBackButton = (SelectedImageView) v;
                mBackButton.setBackground(GlobalResource.getDrawable("iap_back"));
                mBackButton.setOnClickListener(mBackButtonListener);
            } else if (v instanceof ImageView && id == GlobalResource.getId("id", "subscription_middle_background_view")) {
                mMiddleBackgroundView = (ImageView) v;
            } else if (v instanceof RefConstraintLayout && id == GlobalResource.getId("id", "subscription_top_wrap_layout")) {
                mTopWrapLayout = (RefConstraintLayout) v;
            } else if (v instanceof SubscriptionTopBannerLayout) {
                mBannerLayout = (SubscriptionTopBannerLayout) v;
            } else if (v instanceof SubscriptionSelectMenuLayout) {
                mSelectMenuLayout = (SubscriptionSelectMenuLayout) v;
                // Plan selections arrive in onSubscriptionSelectView. destroy clears this link.
                mSelectMenuLayout.eventListener = SubscriptionLayout.this;
            } else if (v instanceof SubscriptionContentScrollLayout) {
                mContentScrollLayout = (SubscriptionContentScrollLayout) v;
            } else if (v instanceof SubscriptionContinueLayout) {
                mContinueLayout = (SubscriptionContinueLayout) v;
                // Continue taps arrive in onContinueClicked.
                mContinueLayout.onTouchListener = SubscriptionLayout.this;
            } else if (v instanceof SubscriptionPolicyMenuLayout) {
                mPolicyMenuLayout = (SubscriptionPolicyMenuLayout) v;
                // Restore taps arrive in onRestoreClicked.
                mPolicyMenuLayout.mListener = SubscriptionLayout.this;
            } else if (v instanceof Guideline && id == GlobalResource.getId("id", "subscription_detail_top_guide")) {
                mDetailTopGuideLine = (Guideline) v;
            } else if (v instanceof Guideline && id == GlobalResource.getId("id", "subscription_detail_middle_guide")) {
                mDetailMiddleGuideLine = (Guideline) v;
            } else if (v instanceof Guideline && id == GlobalResource.getId("id", "subscription_detail_bottom_guide")) {
                mDetailBottomGuideLine = (Guideline) v;
            } else if (v instanceof RefConstraintLayout && id == GlobalResource.getId("id", "subscription_video_layout_wrap")) {
                mVideoWrapLayout = (RefConstraintLayout) v;
            } else if (v instanceof SubscriptionVideoLayout) {
                mVideoLayout = (SubscriptionVideoLayout) v;
            } else if (v instanceof SubscriptionPremiumMemberLayout) {
                mPremiumMemberLayout = (SubscriptionPremiumMemberLayout) v;
            } else if (v instanceof SubscriptionMessageButtonLayout) {
                mMessageButtonLayout = (SubscriptionMessageButtonLayout) v;
                // Message-button taps arrive in onMessageButtonClicked.
                mMessageButtonLayout.mEventListener = SubscriptionLayout.this;
            }
        });

        // Order matters here. The base size must be set before initTopWrapHeight reads
        // mBaseLayoutHeight, and both heights must exist before refreshGuideLineMargin uses them
        // at the end.
        initBaseLayoutConstraintSet();
        initBaseLayout();

        initBackgroundImageView();

        initTopWrapHeight();
        initVideoLayoutHeight();

        // Non-owners get the banner and scroll sized and a default plan chosen. Owners start
        // already purchased, with the video and info shown and made opaque, since the
        // non-purchased path and the success animation otherwise start them at alpha 0.
        if (!isPremiumUser()) {
            initBannerHeight();
            initScrollContentHeight();
            initDefaultKey();
        } else {
            // set info
            mPurchased = true;

            // purchased layouts
            initPurchasedVideoLayout();
            initPurchasedInfoLayout();

            mPremiumMemberLayout.setAlpha(1.0f);
            mMessageButtonLayout.setAlpha(1.0f);
        }

        // refresh
        refreshPurchaseLayouts();

        // Must follow the mPurchased decision, because the middle height, row heights and ratios
        // all depend on that flag.
        refreshGuideLineMargin();
    }

    /**
     * Detaches this view from its children's callbacks and from the owner, then drops every child
     * view. After this call the layout cannot be reused.
     */
    public void destroy() {
        eventListener = null;

        if (mSelectMenuLayout != null) {
            // about layout, subscription event listener
            mSelectMenuLayout.eventListener = null;
        }

        if (mBackButton != null) mBackButton.setOnClickListener(null);
        if (mContinueLayout != null) mContinueLayout.onTouchListener = null;
        if (mMessageButtonLayout != null) mMessageButtonLayout.mEventListener = null;

        // remove views
        removeAllViews();
    }

    /**
     * Asks GlobalPayment on each call, so the answer can change after a restore or purchase.
     * mPurchased is this view's own copy of that state.
     */
    private boolean isPremiumUser() {
        return GlobalPayment.ownedPremium();
    }

    /**
     * Builds a fresh ConstraintSet for the base layout only; 0 is the parent id. On tablets, top
     * and bottom are tied to the parent so the dialog is centred vertically. On phones, its top is
     * tied to the parent's bottom, so it starts just off screen until doPresent translates it up.
     */
    private void initBaseLayoutConstraintSet() {
        if (mBaseLayout == null) return;

        ConstraintSet set = new ConstraintSet();

        if (GlobalFeature.getScreenType().isTablet()) {
            set.connect(mBaseLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
            set.connect(mBaseLayout.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        } else {
            // start below the parent, slid up on present
            set.connect(mBaseLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.BOTTOM);
        }
        set.connect(mBaseLayout.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        set.connect(mBaseLayout.getId(), ConstraintSet.END, 0, ConstraintSet.END);

        set.applyTo(this);
    }

    /**
     * Writes the chosen size into the base layout params. On tablets it also starts the base fully
     * transparent, so doPresent can fade it in.
     */
    private void initBaseLayout() {
        if (mBaseLayout == null) return;

        if (GlobalFeature.getScreenType().isTablet()) {
            mBaseLayoutWidth = GlobalResource.getPxInt(450);
            mBaseLayoutHeight = GlobalResource.getPxInt(720);

            mBaseLayout.setAlpha(0.0f);
        } else {
            mBaseLayoutWidth = GlobalFeature.getContentSize().width;
            mBaseLayoutHeight = GlobalFeature.getContentSize().height;
        }

        ViewGroup.LayoutParams params = mBaseLayout.getLayoutParams();
        params.width = mBaseLayoutWidth;
        params.height = mBaseLayoutHeight;
        mBaseLayout.setLayoutParams(params);
    }

    /**
     * On tablets the background dims in with the dialog during doPresent, so it starts at alpha 0.
     * Phones do not use it, so it is removed from layout.
     */
    private void initBackgroundImageView() {
        if (mBaseBackgroundView == null) return;

        if (GlobalFeature.getScreenType().isTablet()) {
            mBaseBackgroundView.setAlpha(0.0f);
        } else {
            mBaseBackgroundView.setVisibility(GONE);
        }
    }

    /**
     * Example: with a base height of 2000, the banner is (int)(2000*0.316)=632 and the scroll is
     * (int)(2000*0.191)=382. If the converted cap were 300, the scroll would drop to 300. The top
     * wrap then gets banner plus scroll, 1014 without a cap.
     */
    private void initTopWrapHeight() {
        mTotalContentHeight = mBaseLayoutHeight;

        mBannerHeight = (int) (mBaseLayoutHeight * mBannerRatio);
        mScrollHeight = (int) (mBaseLayoutHeight * mScrollRatio);
        int mMaxScrollHeight = GlobalResource.getPxInt(this.mMaxScrollHeight);
        if (mScrollHeight > mMaxScrollHeight) mScrollHeight = mMaxScrollHeight;

        if (mTopWrapLayout != null) {
            int totalTopHeight = mBannerHeight + mScrollHeight;

            ViewGroup.LayoutParams params = mTopWrapLayout.getLayoutParams();
            params.height = totalTopHeight;
            mTopWrapLayout.setLayoutParams(params);
        }
    }

    /**
     * Only stores the value; it is applied as the subtracted height in
     * refreshMiddleBackgroundHeight.
     */
    private void initVideoLayoutHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            mVideoViewHeight = GlobalResource.getPxInt(450);
        } else {
            mVideoViewHeight = GlobalFeature.getContentSize().width;
        }
    }

    /**
     * Applies the banner height computed in initTopWrapHeight, so it must run after that method.
     */
    private void initBannerHeight() {
        if (mBannerLayout == null) return;

        ViewGroup.LayoutParams params = mBannerLayout.getLayoutParams();
        params.height = mBannerHeight;
        mBannerLayout.setLayoutParams(params);
    }

    /**
     * Applies the possibly capped scroll height from initTopWrapHeight.
     */
    private void initScrollContentHeight() {
        if (mContentScrollLayout == null) return;

        ViewGroup.LayoutParams params = mContentScrollLayout.getLayoutParams();
        params.height = mScrollHeight;
        mContentScrollLayout.setLayoutParams(params);
    }

    /**
     * When an in-app event is available, the discount key is preselected; otherwise the yearly key
     * is. The menu's own listener decides whether this selection is reported back.
     */
    private void initDefaultKey() {
        String defaultKey;

        if (!InAppServiceEvent.isAvailableEvent(getContext())) {
            defaultKey = GlobalPayment.getPremiumYearlyKey();
        } else {
            defaultKey = GlobalPayment.getPremiumDiscountKey();
        }

        if (mSelectMenuLayout != null) mSelectMenuLayout.setCurrentKey(defaultKey);
    }

    /**
     * Purchased: the middle area fills what is left below the video. Not purchased: it fills what
     * is left below the banner and scroll. Example: total 2000 with banner 632 and scroll 382
     * gives 986; purchased on a phone with a content width of 1080 gives 920.
     */
    private void refreshMiddleBackgroundHeight() {
        if (mMiddleBackgroundView == null) return;

        ViewGroup.LayoutParams params = mMiddleBackgroundView.getLayoutParams();
        if (mPurchased) {
            mMiddleBackgroundHeight = mTotalContentHeight - mVideoViewHeight;
        } else {
            mMiddleBackgroundHeight = mTotalContentHeight - (mBannerHeight + mScrollHeight);
        }
        params.height = mMiddleBackgroundHeight;

        mMiddleBackgroundView.setLayoutParams(params);
    }

    /**
     * The y offset where the middle area begins, measured from the top of the base layout. With
     * the numbers above it is 2000-986=1014, the same as the top wrap height.
     */
    private int getMiddleStartMarginY() {
        return mBaseLayoutHeight - mMiddleBackgroundHeight;
    }

    private int getTopMenuHeight() {
        // The first row is the premium member block after purchase, and the plan select menu
        // before it.
        if (mPurchased) return GlobalResource.getDimensionInt("subscription_premium_member_height");
        else return GlobalResource.getDimensionInt("subscription_select_menu_height");
    }

    private float getTopMenuMarginRatio() {
        // Before purchase the three gaps take 0.2, 0.3 and 0.5 of the free space. After purchase
        // each takes 0.333.
        if (mPurchased) return 0.333f;
        else return mTopGuideMarginRatio;
    }

    private int getMiddleMenuHeight() {
        // The second row is the message button after purchase, and the continue button before it.
        if (mPurchased) return GlobalResource.getDimensionInt("subscription_message_button_height");
        else return GlobalResource.getDimensionInt("subscription_continue_height");
    }

    private float getMiddleMenuMarginRatio() {
        if (mPurchased) return 0.333f;
        else return mMiddleGuideMarginRatio;
    }

    private int getBottomMenuHeight() {
        // The policy menu is the third row in both states, so its height does not depend on
        // mPurchased.
        return GlobalResource.getDimensionInt("subscription_policy_menu_height");
    }

    private float getBottomMenuMarginRatio() {
        if (mPurchased) return 0.333f;
        else return mBottomGuideMarginRatio;
    }

    /**
     * Places the three guidelines so that the three row heights plus the ratio-weighted gaps fill
     * the middle area. Example: middle 986 with rows 150, 180 and 100 leaves top=556 and start
     * 1014. The top gap is 111, giving 1125. The middle offset is 111+150+166=427, giving 1441.
     * The bottom offset is 427+180+278=885, giving 1899. If the rows are taller than the middle
     * area, top goes negative and the guidelines move up.
     */
    private void refreshGuideLineMargin() {
        if (mDetailTopGuideLine == null || mDetailMiddleGuideLine == null || mDetailBottomGuideLine == null) {
            return;
        }

        // Recomputed first because the margins below read mMiddleBackgroundHeight, which changes
        // when mPurchased changes.
        refreshMiddleBackgroundHeight();

        int top = mMiddleBackgroundHeight - (getTopMenuHeight() + getMiddleMenuHeight() + getBottomMenuHeight());

        int initMarginY = getMiddleStartMarginY();

        int topMarginY = (int) (top * getTopMenuMarginRatio());
        mDetailTopGuideLine.setGuidelineBegin(initMarginY + topMarginY);

        int middleMarginY = topMarginY + getTopMenuHeight() + (int) (top * getMiddleMenuMarginRatio());
        mDetailMiddleGuideLine.setGuidelineBegin(initMarginY + middleMarginY);

        int bottomMarginY = middleMarginY + getMiddleMenuHeight() + (int) (top * getBottomMenuMarginRatio());
        mDetailBottomGuideLine.setGuidelineBegin(initMarginY + bottomMarginY);
    }

    /**
     * Passes the timer tick to the plan menu; the owner decides how often to call it.
     */
    public void refreshCountDown() {
        if (mSelectMenuLayout == null) return;

        mSelectMenuLayout.refreshCountDown();
    }

    // purchase layout

    private void initPurchasedVideoLayout() {
        // Shows the video area, then starts playback from the prepareVideo callback, so playVideo
        // only runs once the video reports it is prepared.
        if (mVideoLayout == null) return;

        mVideoWrapLayout.setVisibility(VISIBLE);
        mVideoLayout.setVisibility(VISIBLE);

        mVideoLayout.prepareVideo(new Runnable() {
            @Override
            public void run() {
                mVideoLayout.playVideo();
            }
        });
    }

    private void initPurchasedInfoLayout() {
        // Shows the member and message-button rows and hands the message button its option map.
        // Visibility here does not change alpha, which is managed by the callers.
        if (mMessageButtonLayout == null) return;

        mPremiumMemberLayout.setVisibility(VISIBLE);
        mMessageButtonLayout.setVisibility(VISIBLE);

        HashMap<String, String> option = getPurchasedInfoViewOptions();
        mMessageButtonLayout.setOptions(option);
    }

    /**
     * Builds the map that setOptions reads. It has an "app-name" entry from a string resource and
     * a fixed "icon-name" entry.
     */
    private HashMap<String, String> getPurchasedInfoViewOptions() {
        HashMap<String, String> option = new HashMap<>();

        // app name
        String appName = GlobalResource.getString("iap_moldiv_videolab");
        option.put("app-name", appName);

        // icon name
        String iconName = "iap_videolab";
        option.put("icon-name", iconName);

        return option;
    }

    private void refreshPurchaseLayouts() {
        // Purchased: the purchase-flow layers are removed from layout with GONE. Not purchased:
        // the purchased layers stay in layout as INVISIBLE with alpha 0, so secondLayoutAnimation
        // can later fade them from 0 to 1.
        if (mPurchased) {
            // remove non-purchase layers

            if (mTopWrapLayout != null) mTopWrapLayout.setVisibility(GONE);
            if (mBannerLayout != null) mBannerLayout.setVisibility(GONE);
            if (mSelectMenuLayout != null) mSelectMenuLayout.setVisibility(GONE);
            if (mContinueLayout != null) mContinueLayout.setVisibility(GONE);
        } else {
            // remove purchase layers

            if (mVideoWrapLayout != null) mVideoWrapLayout.setVisibility(INVISIBLE);
            if (mVideoLayout != null) mVideoLayout.setVisibility(INVISIBLE);

            if (mPremiumMemberLayout != null) {
                mPremiumMemberLayout.setAlpha(0.0f);
                mPremiumMemberLayout.setVisibility(INVISIBLE);
            }

            if (mMessageButtonLayout != null) {
                mMessageButtonLayout.setAlpha(0.0f);
                mMessageButtonLayout.setVisibility(INVISIBLE);
            }
        }
    }

    // purchase

    private void purchaseSuccess(boolean alert) {
        // Set before any animation so that the guideline recompute inside purchaseSuccessAnimation
        // uses the purchased heights and ratios. With alert, the animation waits until the user
        // taps OK in the done dialog.
        mPurchased = true;

        if (alert) {
            GlobalControl.showPositiveDialog(GlobalResource.getString("iap_done"),
                    GlobalResource.getString("iap_done_message"),
                    GlobalResource.getString("ok"), new Runnable() {
                        @Override
                        public void run() {
                            startPurchaseSuccessAnimation();
                        }
                    });
        } else {
            startPurchaseSuccessAnimation();
        }
    }

    // policy menu layout callback

    @Override
    public void onRestoreClicked() {
        // Ownership is sampled before the restore. If the user already owned premium, the success
        // animation is skipped, because the purchased layout is already shown.
        final boolean beforeOwned = GlobalPayment.ownedPremium();

        GlobalPayment.restore(new BillingEvent.OnEventListener() {
            @Override
            public void onEvent(BillingEvent event) {
                // Code 0 means the restore call succeeded. A null key list shows nothing, an empty
                // list shows the no-history dialog, and any non-zero code shows the network error
                // dialog.
                if (event.getCode() == 0) {
                    final ArrayList<String> restoreKeys = event.getRestoreKeys();
                    if (restoreKeys != null) {
                        if (restoreKeys.size() > 0) {
                            String title = GlobalResource.getString("restore_success");
                            // Can be an empty string when none of the keys match a known pack.
                            String message = getRestoreMessage(restoreKeys);

                            GlobalControl.showPositiveDialog(title, message,
                                    GlobalResource.getString("ok"), new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!beforeOwned) {
                                                mPurchased = true;
                                                startPurchaseSuccessAnimation();
                                            }
                                        }
                                    });
                        } else {
                            GlobalControl.showPositiveDialog(GlobalResource.getString("restore_no_purchase_history"),
                                    null, GlobalResource.getString("ok"), new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                        }
                    }
                } else {
                    // show not connected network alert
                    showNotConnectedNetwork();
                }
            }
        });
    }

    /**
     * The listener is told right away, not when the roughly two-second animation sequence ends.
     */
    private void startPurchaseSuccessAnimation() {
        purchaseSuccessAnimation();

        if (eventListener != null) eventListener.onPurchaseSuccess();
    }

    // line 1

    private void purchaseSuccessAnimation() {
        // Timeline in ms: the top slide runs 0 to 930. The three rows fade out 100 to 400, and the
        // guidelines are then recomputed while those rows are invisible. The new rows and the
        // policy menu fade in 610 to 940. Bounces start at 1090 and 1490, and the icon flip at
        // 1930 ends with didPurchaseAnimation.
        purchasedTopAnimation();
        willPurchaseAnimation();

        firstLayoutAnimation(100, new Runnable() {
            @Override
            public void run() {
                refreshGuideLineMargin();
            }
        });

        secondLayoutAnimation(610);

        thirdLayoutAnimation(1090, new Runnable() {
            @Override
            public void run() {
                didPurchaseAnimation();
            }
        });
    }

    /**
     * Stops the content scroll before it is slid off screen.
     */
    private void willPurchaseAnimation() {
        if (mContentScrollLayout != null) mContentScrollLayout.stop();
    }

    /**
     * Runs at the very end of the sequence. It switches the purchase-flow layers to GONE and then
     * clears the scroll items that are no longer shown.
     */
    private void didPurchaseAnimation() {
        refreshPurchaseLayouts();

        if (mContentScrollLayout != null) mContentScrollLayout.clearAllItemLayout();
    }

    /**
     * Makes the video and info views visible first, then slides the top wrap left by its own
     * measured width while the video wrap enters from that width to 0, both over 930 ms. The ease
     * type is set before the animators are created.
     */
    private void purchasedTopAnimation() {
        initPurchasedVideoLayout();
        initPurchasedInfoLayout();

        int width = mTopWrapLayout.getWidth();

        // line 1 - 1

        GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseInOut);

        Animator topWrapLayoutAnimator = GlobalAnimator.getObjectAnimator(mTopWrapLayout,
                GlobalAnimator.Property.TRANSLATION_X, -width);
        topWrapLayoutAnimator.setDuration(930);

        Animator videoWrapLayoutAnimator = GlobalAnimator.getObjectAnimator(mVideoWrapLayout,
                GlobalAnimator.Property.TRANSLATION_X, width, 0);
        videoWrapLayoutAnimator.setDuration(930);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(topWrapLayoutAnimator, videoWrapLayoutAnimator);
        animatorSet.start();
    }

    /**
     * Fades the select menu, continue button and policy menu to alpha 0 over 300 ms after the
     * given delay. The completion runs from onAnimationEnd, that is, after the delay plus the
     * fade.
     */
    private void firstLayoutAnimation(long delay, final Runnable completion) {
        // line 1 - 2

        Animator selectMenuAnimator = GlobalAnimator.getObjectAnimator(
                mSelectMenuLayout, GlobalAnimator.Property.ALPHA, 0.0f);
        selectMenuAnimator.setDuration(300);

        Animator continueAnimator = GlobalAnimator.getObjectAnimator(
                mContinueLayout, GlobalAnimator.Property.ALPHA, 0.0f);
        continueAnimator.setDuration(300);

        Animator policyMenuAnimator = GlobalAnimator.getObjectAnimator(
                mPolicyMenuLayout, GlobalAnimator.Property.ALPHA, 0.0f);
        policyMenuAnimator.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(selectMenuAnimator, continueAnimator, policyMenuAnimator);
        animatorSet.setStartDelay(delay);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) completion.run();
            }
        });
    }

    /**
     * Fades the member block, message button and policy menu from 0 to 1. The policy menu was
     * faded out first, so the jump to its new guideline position is hidden.
     */
    private void secondLayoutAnimation(long delay) {
        // line 1 - 3

        Animator animator1 = GlobalAnimator.getObjectAnimator(mPremiumMemberLayout,
                GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
        animator1.setDuration(330);

        Animator animator2 = GlobalAnimator.getObjectAnimator(mMessageButtonLayout,
                GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
        animator2.setDuration(330);

        Animator animator3 = GlobalAnimator.getObjectAnimator(mPolicyMenuLayout,
                GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
        animator3.setDuration(330);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }

    /**
     * All three steps are offset from the same delay: title bounce at delay, message bounce 400
     * later and icon flip 840 later. Only the flip carries the completion.
     */
    private void thirdLayoutAnimation(long delay, final Runnable completion) {
        // line 1 - 4

        mPremiumMemberLayout.titleBounceAnimation(delay, null);
        mMessageButtonLayout.messageBounceAnimation(400 + delay, null);
        mPremiumMemberLayout.iconFlipAnimation(delay + 840, completion);
    }

    // subscription select menu layout, subscription event listener

    @Override
    public void onSubscriptionSelectView(String key) {
        // Maps the key through SubscriptionType so the continue button can show the matching plan
        // style. A key that is neither yearly nor discount shows as NORMAL.
        SubscriptionType type = SubscriptionType.getSubscriptionType(key);
        mContinueLayout.setSelectType(type);
    }

    // top continue layout, continue touch listener

    @Override
    public void onContinueClicked() {
        // check connected internet
        if (!GlobalFeature.isConnectedInternet(getContext())) {
            // The network is checked before billing readiness, so an offline user sees the network
            // message even when billing is also not ready.
            showNotConnectedNetwork();
            return;
        }

        // check payment service
        if (!GlobalPayment.isReady()) {
            showNotReadyPayment();
            return;
        }

        // subscription purchase
        if (mSelectMenuLayout.getCurrentKey() != null) {
            // log
            sendLogTryPurchase(mSelectMenuLayout.getCurrentKey());

            // purchase
            GlobalPayment.purchase(mSelectMenuLayout.getCurrentKey(), new BillingEvent.OnEventListener() {
                @Override
                public void onEvent(BillingEvent event) {
                    // Only code 0 is handled. Any other result, including a cancelled purchase,
                    // shows no dialog here and leaves the layout unchanged.
                    if (event.getCode() == 0) {
                        // log
                        sendLogPurchaseCompleted();

                        // purchase success
                        purchaseSuccess(true);
                    }
                }
            });
        }
    }

    /**
     * A message-only dialog with a single OK button and no action when it closes.
     */
    private void showNotConnectedNetwork() {
        // not connected internet network
        GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"),
                GlobalResource.getString("ok"), null);
    }

    /**
     * Shown when GlobalPayment is not ready; it uses the same single-button dialog form.
     */
    private void showNotReadyPayment() {
        // not ready payment service connect
        GlobalControl.showPositiveDialog(null, GlobalResource.getString("google_login_message"),
                GlobalResource.getString("ok"), null);
    }

    /**
     * Runs in order: log the access point, the willPresent hook, a 350 ms enter animation after a
     * 250 ms delay, then didPresent, and finally the caller's completion.
     */
    public void presentWithOption(HashMap<String, String> options, final Runnable completion) {
        presentLog(options);
        willPresent(options);
        doPresent(250, new Runnable() {
            @Override
            public void run() {
                didPresent(0, new Runnable() {
                    @Override
                    public void run() {
                        if (completion != null) completion.run();
                    }
                });
            }
        });
    }

    /**
     * The parameter is used as the start delay; the length comes from getDefaultDuration.
     * Animators are built on the BACK thread, then started on the main thread. Tablets fade the
     * base and background from 0 to 1. Phones slide the base up by its height from below the
     * parent.
     */
    private void doPresent(final long duration, final Runnable completion) {
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                ArrayList<Animator> animatorList = new ArrayList<>();

                final long animationDuration = getDefaultDuration();

                if (GlobalFeature.getScreenType().isTablet()) {
                    // fade in dialog and background
                    Animator animator1 = GlobalAnimator.getObjectAnimator(mBaseLayout,
                            GlobalAnimator.Property.ALPHA, 0, 1.0f);
                    animator1.setDuration(animationDuration);
                    animatorList.add(animator1);

                    Animator animator2 = GlobalAnimator.getObjectAnimator(mBaseBackgroundView,
                            GlobalAnimator.Property.ALPHA, 0, 1.0f);
                    animator2.setDuration(animationDuration);
                    animatorList.add(animator2);
                } else {
                    // set height of page set animator translate
                    int height = mBaseLayout.getLayoutParams().height;
                    Animator animator1 = GlobalAnimator.getObjectAnimator(mBaseLayout,
                            GlobalAnimator.Property.TRANSLATION_Y, 0, -height);
                    animator1.setDuration(animationDuration);
                    animatorList.add(animator1);
                }

                // animatorSet
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                animatorSet.setStartDelay(duration);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // run completion
                        if (completion != null) completion.run();
                    }
                });
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // run
                        animatorSet.start();
                    }
                });
            }
        }, AppThread.Type.BACK);
    }

    /**
     * Premium users skip the plan-menu pop. The completion runs at once and does not wait for the
     * delayed pop.
     */
    private void didPresent(long delay, Runnable completion) {
        if (!isPremiumUser()) didPresentAnimation();

        if (completion != null) completion.run();
    }

    /**
     * After 290 ms the plan menu pops; 150 ms after the pop completes, the continue button pulses.
     */
    private void didPresentAnimation() {
        if (mSelectMenuLayout == null) return;

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectMenuLayout.animatePop(new Runnable() {
                    @Override
                    public void run() {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContinueLayout.animatePulse();
                            }
                        }, 150);
                    }
                });
            }
        }, 290);
    }

    /**
     * Touches are ignored from the start until didDismiss finishes. endIgnoringTouch is only
     * reached through the exit animation's end callback.
     */
    public void dismiss(final Runnable completion) {
        // ignore touch event
        AppActivityLayout.beginIgnoringTouch();

        willDismiss();
        doDismiss(0, new Runnable() {
            @Override
            public void run() {
                didDismiss(0, new Runnable() {
                    @Override
                    public void run() {
                        // remove ignore touch event
                        AppActivityLayout.endIgnoringTouch();

                        if (completion != null) completion.run();
                    }
                });
            }
        });
    }

    /**
     * 350 ms, shared by the present and dismiss animations.
     */
    private long getDefaultDuration() {
        return 350;
    }

    /**
     * Empty hook called by presentWithOption before the enter animation.
     */
    private void willPresent(HashMap<String, String> options) {

    }

    /**
     * Stops scrolling and video before the exit animation. The media player itself is released in
     * didDismiss.
     */
    private void willDismiss() {
        if (mContentScrollLayout != null) mContentScrollLayout.willDismiss();
        if (mVideoLayout != null) mVideoLayout.stopVideo();
    }

    /**
     * Animates this whole view, not just the base. Tablets fade from 1 to 0; phones slide it down
     * by the screen height. Unlike doPresent, it builds and starts the animation on the calling
     * thread.
     */
    private void doDismiss(long duration, final Runnable completion) {
        ArrayList<Animator> animatorList = new ArrayList<>();

        final long animationDuration = getDefaultDuration();
        if (GlobalFeature.getScreenType().isTablet()) {
            Animator animator = GlobalAnimator.getObjectAnimator(this,
                    GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
            animator.setDuration(animationDuration);
            animatorList.add(animator);
        } else {
            int screenHeight = GlobalFeature.getScreenSize().height;

            // set layout animator translate
            Animator animator = GlobalAnimator.getObjectAnimator(this,
                    GlobalAnimator.Property.TRANSLATION_Y, 0, screenHeight);
            animator.setDuration(animationDuration);
            animatorList.add(animator);
        }

        // animatorSet
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setStartDelay(duration);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) completion.run();
            }
        });
    }

    /**
     * Runs after the exit animation, so the media player is released only once the view is off
     * screen.
     */
    private void didDismiss(long delay, Runnable completion) {
        if (mContentScrollLayout != null) mContentScrollLayout.didDismiss();
        if (mVideoLayout != null) mVideoLayout.releaseMediaPlayer();

        if (completion != null) completion.run();

    }

    // message button layout callback

    @Override
    public void onMessageButtonClicked() {
        // The message button's only action is the share flow below.
        tellFriendClicked();
    }

    /**
     * Logs the tap, then opens the system send-message flow with the localized message text, a
     * blank line and the invite path.
     */
    private void tellFriendClicked() {
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                GlobalLog.logEvent(getDefaultLogEventName(), GlobalLog.getParam("VIPMember", "TellAFriend"));
            }
        });

        // message
        String message = GlobalResource.getString("tell_a_friend_message") + "\n\n" + getInvitePath();

        GlobalControl.startActivityExternal(GlobalControl.getSendMessageIntent(getContext(), message));
    }

    /**
     * Constant that tellFriendClicked appends after the message text.
     */
    private final String getInvitePath() {
        return "https://play.google.com/store/apps/details?id=com.privodex.videolab";
    }

    // etc

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view, so taps on empty areas of the overlay do
        // not pass to views behind it.
        return true;
    }

    /**
     * Adds one label line, ending in a newline, for each matching key. The two upgrade keys share
     * a label through else-if, while the other checks are independent. Example: keys [upgrade,
     * filter] give the upgrade pack line followed by the filter pack line. Unmatched keys add
     * nothing.
     */
    private String getRestoreMessage(ArrayList<String> restoreKeys) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String key : restoreKeys) {
            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("upgrade"))) {
                stringBuilder.append(GlobalResource.getString("restore_list_upgrade_pack")).append(
                        "\n");
            }
            else if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("upgrade_scale"))) {
                stringBuilder.append(GlobalResource.getString("restore_list_upgrade_pack")).append(
                        "\n");
            }

            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("filter"))) {
                stringBuilder.append(GlobalResource.getString("restore_list_filter_pack")).append(
                        "\n");
            }
            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("layout"))) {
                stringBuilder.append(GlobalResource.getString("restore_list_layout_pack")).append(
                        "\n");
            }
            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("background"))) {
                stringBuilder.append(GlobalResource.getString("restore_list_background_pack")).append(
                        "\n");
            }
            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("sticker"))) {
                stringBuilder.append(GlobalResource.getString("restore_list_sticker_pack")).append(
                        "\n");
            }
        }

        return stringBuilder.toString();
    }

    // log
    private String getDefaultLogEventName() {
        // The event name shared by every log call in this class.
        return "PremiumSubscription";
    }

    /**
     * Skipped when no try was logged first. When the countdown is active, the remaining time
     * string is added under LimitedTimePurchased.
     */
    private void sendLogPurchaseCompleted() {
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                if (mPurchaseTryPrice != null) {
                    HashMap<String, String> option = new HashMap<>();
                    option.put("PlanPurchaseDone", mPurchaseTryPrice);

                    // count down purchase
                    if (GlobalPayment.countDownAvailable()) {
                        String countDownPurchase = GlobalPayment.countDownGetFiveMinuteString(GlobalPayment.countDownGetDuration());
                        option.put("LimitedTimePurchased", countDownPurchase);
                    }

                    GlobalLog.logReadiedEvent(getDefaultLogEventName(), "RoutePurchaseDone", option);
                }
            }
        });
    }

    /**
     * Records the price label for the key and logs it under both the plan-type key and
     * PlanPurchaseTry.
     */
    private void sendLogTryPurchase(final String key) {
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                mPurchaseTryPrice = logPriceString(key);

                String typeKey = logTypeKey(key);
                HashMap<String, String> option = new HashMap<>();
                option.put(typeKey, mPurchaseTryPrice);
                option.put("PlanPurchaseTry", mPurchaseTryPrice);

                GlobalLog.logReadiedEvent(getDefaultLogEventName(), "RoutePurchaseTry", option);
            }
        });
    }

    /**
     * Uses exact, case-sensitive equals, unlike getSubscriptionType. Any key that is not normal,
     * discount or yearly falls through to the last label.
     */
    protected String logPriceString(String key) {
        if (key.equals(GlobalPayment.getPremiumNormalKey())) {
            return "Lifetime_59.99";
        } else if (key.equals(GlobalPayment.getPremiumDiscountKey())) {
            return "Lifetime_29.99";
        } else if (key.equals(GlobalPayment.getPremiumYearlyKey())) {
            return "29.99";
        } else {
            return "5.99";
        }
    }

    /**
     * A non-null key gives the regular or special price type. Only a null key falls back to the
     * member type.
     */
    protected String logTypeKey(String key) {
        if (key != null) return logPriceType();
        else return logMemberType();
    }

    protected String logPriceType() {
        if (InAppServiceEvent.isAvailableEvent(getContext())) return "PlanSpecialPrice";
        else return "PlanRegularPrice";
    }

    /**
     * Returns an empty string for non-premium users, and that becomes the option key in
     * sendLogTryPurchase.
     */
    protected String logMemberType() {
        if (isPremiumUser()) return "VIPMember";
        else return "";
    }

    private void presentLog(final HashMap<String, String> options) {
        // Nothing is logged unless the options contain an accessPoint value; it is sent as the
        // Route parameter.
        if (options == null || options.get("accessPoint") == null) return;

        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                String accessPoint = options.get("accessPoint");
                String eventName = "Route";

                GlobalLog.logEvent(getDefaultLogEventName(), GlobalLog.getParam(eventName, accessPoint));
            }
        });
    }
}
