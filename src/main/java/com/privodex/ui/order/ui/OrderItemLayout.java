/*
 * One item of the order strip, holding its data map. Construction always generates an id and then
 * calls initViews, which calls initConstraintSet, so subclasses build their views from the
 * constructor. clone makes a new item of the same kind through the feature, sized and filled like
 * this one, for dragging a copy around.
 */
package com.privodex.ui.order.ui;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.order.OrderFeature;

import java.util.HashMap;

/**
 * One item of the order strip. It carries the item's data (for example the clip it stands for);
 * subclasses build their views in initViews and initConstraintSet and show the data in
 * setItemData.
 */
public class OrderItemLayout extends ConstraintLayout {

    protected String mExtendedClassKey;
    protected HashMap<String, Object> mItemData;

    public OrderItemLayout(Context context) {
        super(context);
        init();
    }

    public OrderItemLayout(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        init();
    }

    private void init() {
        // A fresh id every time, so items and their copies never share one.
        setId(generateViewId());
        // Runs during the base constructor, before subclass field initializers, so overrides must
        // not depend on subclass fields already being set.
        initViews();
    }

    protected void initViews() {
        initConstraintSet();
    }

    protected void initConstraintSet() {
    }

    public void setItemData(HashMap<String, Object> itemData) {
        mItemData = itemData;
    }

    public HashMap<String, Object> getItemData() {
        return mItemData;
    }

    /**
     * A new item of the same kind with the same data and size, for dragging a copy around.
     */
    @Override
    public OrderItemLayout clone() {
        OrderItemLayout copy = OrderFeature.feature().getOrderItemLayout(getContext(), mExtendedClassKey);
        // Uses the current laid-out size, so a copy made before layout is 0 by 0.
        copy.setLayoutParams(new LayoutParams(getWidth(), getHeight()));
        // The copy gets the same map object, so changes to the data show in both items.
        copy.setItemData(mItemData);
        return copy;
    }
}
