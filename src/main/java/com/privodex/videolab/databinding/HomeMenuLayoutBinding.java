/*
 * Abstract binding that exposes home_menu_layout's root HomeMenuLayout, its HomePremiumLayout and
 * its two HomeMenuButtonLayout rows as final fields. The fields are set once from the views a
 * subclass has found, and the top and bottom rows share a type but come from different ids.
 */
package com.privodex.videolab.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.privodex.videolab.home.ui.menu.HomeMenuButtonLayout;
import com.privodex.videolab.home.ui.menu.HomeMenuLayout;
import com.privodex.videolab.home.ui.premium.HomePremiumLayout;

/**
 * Views of home_menu_layout by id: the menu root, the premium bar and the two button rows.
 */
public abstract class HomeMenuLayoutBinding extends ViewDataBinding {

    public final HomeMenuLayout menuLayout;
    public final HomePremiumLayout premiumLayout;
    public final HomeMenuButtonLayout topMenuLayout;
    public final HomeMenuButtonLayout bottomMenuLayout;

    /**
     * localFieldCount is the number of observable fields tracked, and the subclass passes 0.
     */
    protected HomeMenuLayoutBinding(Object bindingComponent, View root, int localFieldCount,
                                    HomeMenuLayout menuLayout, HomePremiumLayout premiumLayout,
                                    HomeMenuButtonLayout topMenuLayout, HomeMenuButtonLayout bottomMenuLayout) {
        super(bindingComponent, root, localFieldCount);
        this.menuLayout = menuLayout;
        this.premiumLayout = premiumLayout;
        this.topMenuLayout = topMenuLayout;
        this.bottomMenuLayout = bottomMenuLayout;
    }
}
