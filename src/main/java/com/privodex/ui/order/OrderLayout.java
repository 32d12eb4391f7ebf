/*
 * A full-size overlay that stacks a dimming background view under a content layout pinned to the
 * bottom, whose class OrderFeature picks from the extended class key. The layout starts hidden and
 * fades in and out through showHideLayout. The background fades separately as the scroll view's
 * state moves away from NORMAL or back to it. Every touch is intercepted here and handed to the
 * content layout only when it concerns that layout, scrolling or a selected item. Confirm and
 * cancel events fade the whole layout out, and item-removal callbacks from the content layout are
 * relayed to an outside listener.
 */
package com.privodex.ui.order;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.List;

public class OrderLayout extends RefConstraintLayout
        implements View.OnTouchListener,
            OrderContentLayout.OnEventListener,
                OrderScrollView.OnOrderItemRemoveListener  {

    private static final String TAG = "OrderLayout";


    // Constraint layout set.
    protected ConstraintSet mSet;

    // Views.
    protected ImageView mBackgroundView;
    /**
     * Built through OrderFeature, so its class depends on mExtendedClassKey.
     */
    protected OrderContentLayout mContentLayout;

    private OrderScrollView.OnOrderItemRemoveListener mOnOrderItemRemoveListener;

    // Scrolling state.
    protected boolean isScrolling = false;


    /**
     * Key for OrderFeature lookups; null selects the default content layout class.
     */
    protected String mExtendedClassKey;


    public OrderLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The key is set before init so that initContentLayout builds the content layout registered
     * for it.
     */
    public OrderLayout(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        init();
    }

    protected void init() {

        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        // Starts at alpha 0 and INVISIBLE, so the overlay stays hidden until showHideLayout(true,
        // ...) is called.
        showHideLayout(false, false);

        // Set constraint layout set.
        mSet = new ConstraintSet();
        // The set must exist before the two init calls below, which add constraints to it; none of
        // them take effect until applyTo.
        mSet.clone(this);

        // Init background view & content layout.
        initBackgroundView();
        initContentLayout();

        // Applying set to this constraint layout.
        mSet.applyTo(this);

        // Touches reach onTouch here because onInterceptTouchEvent takes every event away from the
        // children.
        setOnTouchListener(this);

    }


    // Init view.
    protected void initBackgroundView() {

        // Initialize background view.
        mBackgroundView = new ImageView(getContext());
        // ConstraintSet addresses views by id, so each added view needs a unique one.
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mSet.connect(mBackgroundView.getId(),
                ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        mSet.connect(mBackgroundView.getId(),
                ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        mSet.connect(mBackgroundView.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        mSet.connect(mBackgroundView.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // These start values, like the edge constraints that make it fill the parent, are applied
        // by applyTo in init.
        mSet.setAlpha(mBackgroundView.getId(), 0);
        mSet.setVisibility(mBackgroundView.getId(), INVISIBLE);

        setBackground();

    }


    // Init view.
    protected void initContentLayout() {

        // Initialize content layout.
        mContentLayout = OrderFeature.feature().getOrderContentLayout(getContext(), mExtendedClassKey);
        mContentLayout.setId(View.generateViewId());
        // Removal events come to this layout first, which relays them to
        // mOnOrderItemRemoveListener.
        mContentLayout.setOnOrderItemRemoveListener(this);
        addView(mContentLayout);

        mSet.connect(mContentLayout.getId(),
                ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        mSet.connect(mContentLayout.getId(),
                ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        mSet.connect(mContentLayout.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // With no top constraint and a fixed height from getContentLayoutHeight, the content sits
        // against the bottom edge.
        mSet.constrainHeight(mContentLayout.getId(), getContentLayoutHeight());

    }


    // Set background.
    public void setBackground() {
        mBackgroundView.setBackgroundColor(Color.argb(127.5f + 51, 0, 0, 0));
    }


    // Set content layout event listener.
    public void setOnEventListener(OrderContentLayout.OnEventListener listener) {
        // The listener is given to the content layout directly, so onOrderContentLayoutEvent here
        // runs only if this layout itself is passed in.
        mContentLayout.setOnEventListener(listener);
    }


    // Set order item remove listener.
    public void setOnOrderItemRemoveListener(OrderScrollView.OnOrderItemRemoveListener listener) {
        mOnOrderItemRemoveListener = listener;
    }


    // Set order gravity.
    public void setOrderGravity(OrderScrollView.Gravity gravity) {
        mContentLayout.setOrderGravity(gravity);
    }


    // Get.
    public OrderContentLayout getContentLayout() {
        return mContentLayout;
    }

    public int getContentLayoutHeight() {
        return GlobalResource.getPxInt(200.0f);
    }


    // Show/hide layout.
    public void showHideLayout(boolean isShown, boolean animated) {
        showHideLayout(isShown, animated, null);
    }

    public void showHideLayout(final boolean isShown, boolean animated, Runnable completion) {

        if (animated) {

            if (isShown == true) {
                // The view is made visible before fading in so the animation can be seen; when
                // hiding, INVISIBLE is set only after the fade ends.
                setVisibility(VISIBLE);
            }

            final float toAlpha = isShown ? 1f : 0f;

            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolderList) {
                    propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(toAlpha));
                }
            }, () -> {
                if (isShown == false) {
                    setVisibility(INVISIBLE);
                }

                // The completion runs after the animation ends, or at once in the non-animated
                // branch below.
                if (completion != null) {
                    completion.run();
                }
            });
        }

        else {
            if (isShown) {
                setAlpha(1f);
                setVisibility(VISIBLE);
            } else {
                setAlpha(0f);
                setVisibility(INVISIBLE);
            }

            if (completion != null) {
                completion.run();
            }
        }

    }


    // Show/hide background view.
    public void showHideBackgroundView(final boolean isShown, boolean animated) {

        if (animated) {

            if (isShown == true) {
                mBackgroundView.setVisibility(VISIBLE);
            }

            final float toAlpha = isShown ? 1f : 0f;

            // No animation runs when alpha already equals the target, so hiding a background
            // already at alpha 0 also leaves its visibility as it is.
            if (mBackgroundView.getAlpha() != toAlpha) {
                GlobalAnimator.animateView(mBackgroundView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolderList) {
                        propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(toAlpha));
                    }
                }, () -> {
                    if (isShown == false) {
                        mBackgroundView.setVisibility(INVISIBLE);
                    }
                });
            }
        }

        else {
            if (isShown) {
                mBackgroundView.setAlpha(1f);
                mBackgroundView.setVisibility(VISIBLE);
            } else {
                mBackgroundView.setAlpha(0f);
                mBackgroundView.setVisibility(INVISIBLE);
            }
        }

    }


    // Perform confirm.
    public void performConfirm() {
        showHideLayout(false, true);
    }


    // Perform cancel.
    public void performCancel() {
        showHideLayout(false, true);
    }


    // Intercept all touch events.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true keeps every event from the children, which get touches only as forwarded
        // through mContentLayout.onTouch.
        return true;
    }


    // Touch.
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // isScrolling is set only by a down inside the scroll view and stays true until up or
        // cancel, so a drag that leaves the content bounds keeps being forwarded. For example, a
        // down in the scroll view, a move above the content and then an up all reach the content
        // layout, and the flag clears after the up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mContentLayout.containsScrollView(event.getX(), event.getY())) {
                isScrolling = true;
            }
        }

        if (isScrolling || mContentLayout.isItemSelected()
                || mContentLayout.containsContentLayout(event.getX(), event.getY())) {

            mContentLayout.onTouch(event);

            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isScrolling = false;
            }

            return true;
        }

        // Touches outside the content layout, with no scroll or selection under way, are not
        // consumed here and fall through to the view's own onTouchEvent.
        return false;

    }


    // On order content layout scroll view state change listener.
    @Override
    public void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state) {
        // Any state other than NORMAL shows the background, but only when it is not already shown;
        // a return to NORMAL fades it out.
        if (state == OrderScrollView.State.NORMAL) {
            showHideBackgroundView(false, true);
        }
        else {
            if (mBackgroundView.isShown() == false) {
                showHideBackgroundView(true, true);
            }
        }
    }


    // On order content layout event listener.
    @Override
    public void onOrderContentLayoutEvent(OrderContentLayout view, OrderContentLayout.EventType type) {
        // Confirm and cancel both fade the layout out with no completion callback.
        if (type == OrderContentLayout.EventType.CONFIRM) {
            performConfirm();
        }
        else if (type == OrderContentLayout.EventType.CANCEL) {
            performCancel();
        }
    }


    // On order item removing.
    @Override
    public void onOrderItemRemoving(int type, boolean isShown) {
        // The event is dropped when no outside listener is set.
        if (mOnOrderItemRemoveListener != null) {
            mOnOrderItemRemoveListener.onOrderItemRemoving(type, isShown);
        }
    }


    // On order item removed.
    @Override
    public void onOrderItemRemoved(OrderItemLayout orderItemLayout) {
        if (mOnOrderItemRemoveListener != null) {
            mOnOrderItemRemoveListener.onOrderItemRemoved(orderItemLayout);
        }
    }


}
