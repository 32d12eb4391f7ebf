/*
 * Adds nothing to HomeActivityBindingImpl, so a view built from this variant is mapped with the
 * same ids, slots and casts as the default layout.
 */
package com.privodex.videolab.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds a layout-sw600dp variant of home_activity (root tag "layout-sw600dp/home_activity_0"), which must hold
 * the same views as the default layout. The app ships only the default layout.
 */
public class HomeActivityBindingSw600dpImpl extends HomeActivityBindingImpl {

    /**
     * Construction runs the base mapping unchanged.
     */
    public HomeActivityBindingSw600dpImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
