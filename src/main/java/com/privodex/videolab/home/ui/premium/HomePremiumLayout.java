/*
 * Runs the home screen's premium area. After inflation it finds three premium button variants and
 * the no-ad and settings image buttons among its children, wires their clicks, and starts in the
 * PREMIUM state. setType shows one premium variant and hides the no-ad button only for MEMBER,
 * while refreshPremiumLayoutType picks the state from GlobalPayment's ownership and count-down
 * checks. Every click goes to a single OnEventListener and is dropped while none is set. setType
 * and the pulse methods use the child fields directly, so they need onFinishInflate to have run
 * with all these children present.
 */
package com.privodex.videolab.home.ui.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;
import com.privodex.util.UIUtil;

public class HomePremiumLayout extends ConstraintLayout {

    /* Constructor */

    public HomePremiumLayout(Context context) {
        super(context);
        // init is an empty hook that subclasses can override. It runs inside the constructor,
        // before any children are inflated, so an override cannot reach the child views.
        init(context, null);
    }

    public HomePremiumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomePremiumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /* Override */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the child lookup and the first setType
        // happen here instead of in the constructors.
        setupView();
    }

    /* Enum */

    public enum Type {
        PREMIUM,
        PREMIUM_COUNT,
        MEMBER
    }

    public interface OnEventListener {
        void onPremiumButtonEvented(Type type);
        void onNoAdButtonEvented(View selectedView);
        void onSettingButtonEvented(View selectedView);
    }

    /* Defines */

    public Type mType;

    /* View */

    private HomePremiumButton mPremiumButton;
    private HomePremiumCountButton mPremiumCountButton;
    private HomePremiumMemberButton mPremiumMemberButton;
    private SelectedImageView mNoAdButton;
    private SelectedImageView mSettingButton;

    /* View Event */

    protected OnEventListener mEventListener;

    /* Listener */

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The three premium variants share this listener, which reports the current mType
            // rather than which view was clicked. GONE views get no clicks, so the report matches
            // the visible variant as long as every change goes through setType.
            if (mEventListener != null) {
                mEventListener.onPremiumButtonEvented(mType);
            }
        }
    };

    /* Init */

    protected void init(Context context, AttributeSet attrs) {}

    private void setupView() {
        setClipChildren(false);
        // A child is bound only when both its class and its resource id match. Any child that
        // matches neither check is skipped, and its field stays null.
        UIUtil.enumerateChild(this, (v, id) -> {

            if (v instanceof HomePremiumButton && id == GlobalResource.getId("id", "home_premium_button_layout")) {
                mPremiumButton = (HomePremiumButton) v;
                mPremiumButton.setOnClickListener(clickListener);
            } else if (v instanceof HomePremiumCountButton && id == GlobalResource.getId("id", "home_premium_count_button_layout")) {
                mPremiumCountButton = (HomePremiumCountButton) v;
                mPremiumCountButton.setOnClickListener(clickListener);
            } else if (v instanceof HomePremiumMemberButton && id == GlobalResource.getId("id", "home_premium_member_button_layout")) {
                mPremiumMemberButton = (HomePremiumMemberButton) v;
                mPremiumMemberButton.setOnClickListener(clickListener);
            } else if (v instanceof SelectedImageView && id == GlobalResource.getId("id", "settingButton")) {
                mSettingButton = (SelectedImageView) v;
                // The lambda ignores its argument and passes the stored field, which is the same
                // view that was clicked.
                mSettingButton.setOnClickListener((SelectedImageView) -> onSettingButton(mSettingButton));
            } else if (v instanceof SelectedImageView && id == GlobalResource.getId("id", "home_no_ad_button")) {
                mNoAdButton = (SelectedImageView) v;
                mNoAdButton.setOnClickListener((SelectedImageView) -> onNoAdButton(mNoAdButton));
            }

        });

        // This must follow the enumeration, because setType dereferences the fields that the
        // enumeration fills in.
        initType();

    }

    /* Interface */

    private void initType() {
        setType(Type.PREMIUM);
    }

    public void setType(Type type) {
        mType = type;

        // A null type matches no branch, so mType becomes null and every visibility stays as it
        // was.
        if (type == Type.PREMIUM) {
            mPremiumButton.setVisibility(VISIBLE);
            mPremiumCountButton.setVisibility(GONE);
            mPremiumMemberButton.setVisibility(GONE);
            mNoAdButton.setVisibility(VISIBLE);
        } else if (type == Type.PREMIUM_COUNT) {
            mPremiumButton.setVisibility(GONE);
            mPremiumCountButton.setVisibility(VISIBLE);
            mPremiumMemberButton.setVisibility(GONE);
            mNoAdButton.setVisibility(VISIBLE);
        } else if (type == Type.MEMBER) {
            mPremiumButton.setVisibility(GONE);
            mPremiumCountButton.setVisibility(GONE);
            mPremiumMemberButton.setVisibility(VISIBLE);
            // The title width depends on measured sizes, so it is rechecked each time the member
            // variant is shown.
            mPremiumMemberButton.refreshTitleWidth();
            mNoAdButton.setVisibility(GONE);
        }

    }

    public void refreshPremiumLayoutType() {

        // Ownership is checked first, so an owner always sees MEMBER even when a count-down is
        // also available. For example, owned=false with an available count-down gives
        // PREMIUM_COUNT, and owned=false with none gives PREMIUM.
        if (GlobalPayment.ownedPremium()) {
            setType(Type.MEMBER);
        } else if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            setType(Type.PREMIUM_COUNT);
        } else {
            setType(Type.PREMIUM);
        }

    }

    public void animatePulseStart() {

        // The target is chosen from payment state at call time, not from mType. It matches the
        // button refreshPremiumLayoutType would show, and members get no pulse.
        if (!GlobalPayment.ownedPremium()) {
            if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
                mPremiumCountButton.animatePulse();
            } else {
                mPremiumButton.animatePulse();
            }
        }

    }

    public void animatePulseStop() {

        // The same checks as animatePulseStart pick which button's animators to cancel.
        if (!GlobalPayment.ownedPremium()) {
            if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
                mPremiumCountButton.allCancelPulseAnimator();
            } else {
                mPremiumButton.allCancelPulseAnimator();
            }
        }

    }

    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /* Interface */

    private void onNoAdButton(View selectedView) {
        if (mEventListener != null) {
            mEventListener.onNoAdButtonEvented(selectedView);
        }
    }

    private void onSettingButton(View selectedView) {
        if (mEventListener != null) {
            mEventListener.onSettingButtonEvented(selectedView);
        }
    }

    public void setCountDownTime(String time) {

        // This returns quietly if it is called before inflation or when no count-down child was
        // found.
        if (mPremiumCountButton == null) {
            return;
        }

        mPremiumCountButton.setCountDownText(time);

    }

}
