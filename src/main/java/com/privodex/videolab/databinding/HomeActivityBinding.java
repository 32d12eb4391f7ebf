/*
 * Abstract binding that exposes home_activity's root ConstraintLayout and its HomeMenuLayout as
 * final fields. The constructor receives them from a subclass that has already found them.
 */
package com.privodex.videolab.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.privodex.videolab.home.ui.menu.HomeMenuLayout;

/**
 * Views of home_activity by id: the root wrap layout and the menu layout.
 */
public abstract class HomeActivityBinding extends ViewDataBinding {

    public final ConstraintLayout homeWrapLayout;
    public final HomeMenuLayout menuLayout;

    /**
     * localFieldCount is how many observable fields the binding tracks, and the subclass passes 0.
     */
    protected HomeActivityBinding(Object bindingComponent, View root, int localFieldCount,
                                  ConstraintLayout homeWrapLayout, HomeMenuLayout menuLayout) {
        super(bindingComponent, root, localFieldCount);
        this.homeWrapLayout = homeWrapLayout;
        this.menuLayout = menuLayout;
    }
}
