/*
 * Sets up an order layout for the edit screen with a content height of 204 scaled pixels, centered
 * order gravity and a background view that starts hidden. Showing and hiding the layout and its
 * background are passed straight to OrderLayout.
 */
package com.privodex.videolab.edit.ui.order;

import android.content.Context;

import com.privodex.GlobalResource;
import com.privodex.ui.order.OrderLayout;
import com.privodex.ui.order.ui.OrderScrollView;

public class EditOrderLayout extends OrderLayout {

    /*
     * 생성자
     */

    public EditOrderLayout(Context context) {
        super(context);
    }

    public EditOrderLayout(Context context, String identifier) {
        super(context, identifier);
    }

    /*
     * 레이아웃
     */

    @Override
    public int getContentLayoutHeight() { return GlobalResource.getPxInt(204); }

    @Override
    protected void init() {
        super.init();

        // Runs after super.init() so the base setup is in place before the gravity and background
        // are changed.
        setOrderGravity(OrderScrollView.Gravity.CENTER);
        showHideBackgroundView(false, false);
    }

    @Override
    public void showHideLayout(boolean show, boolean animate, Runnable completionHandler) {
        super.showHideLayout(show, animate, completionHandler);
    }

    @Override
    public void showHideBackgroundView(boolean show, boolean animate) {
        super.showHideBackgroundView(show, animate);
    }

    @Override
    public void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state) {

    }

}
