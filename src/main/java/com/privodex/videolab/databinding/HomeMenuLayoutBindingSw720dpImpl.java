/*
 * Adds nothing to HomeMenuLayoutBindingImpl, so a view built from this variant is mapped with the
 * same ids, four slots and casts as the default layout.
 */
package com.privodex.videolab.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds a layout-sw720dp variant of home_menu_layout (root tag "layout-sw720dp/home_menu_layout_0"), which must hold
 * the same views as the default layout. The app ships only the default layout.
 */
public class HomeMenuLayoutBindingSw720dpImpl extends HomeMenuLayoutBindingImpl {

    /**
     * Construction runs the base mapping unchanged.
     */
    public HomeMenuLayoutBindingSw720dpImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
