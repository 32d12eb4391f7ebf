/*
 * Builds the home_menu_layout binding from an inflated root. mapBindings fills a four-slot array:
 * the tagged root goes to slot 0, and the premium, top and bottom views go to slots 1–3 per
 * sViewsWithIds. The private constructor casts the slots into the base fields. With no variables
 * or observables, the binding lifecycle methods do nothing.
 */
package com.privodex.videolab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.privodex.videolab.R;
import com.privodex.videolab.home.ui.menu.HomeMenuButtonLayout;
import com.privodex.videolab.home.ui.menu.HomeMenuLayout;
import com.privodex.videolab.home.ui.premium.HomePremiumLayout;

/**
 * Binds home_menu_layout: the tagged root is binding 0, the other views are found by id. The
 * layout has no variables, so there is nothing to execute.
 */
public class HomeMenuLayoutBindingImpl extends HomeMenuLayoutBinding {

    /**
     * Maps a view id to its slot in the bindings array. The slot order must match the casts in the
     * constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.premiumLayout, 1);
        sViewsWithIds.put(R.id.topMenuLayout, 2);
        sViewsWithIds.put(R.id.bottomMenuLayout, 3);
    }

    public HomeMenuLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 4 is the slot count, and null means the layout includes no other layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private HomeMenuLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast fails if the view with that id is of another type.
        super(bindingComponent, root, 0, (HomeMenuLayout) bindings[0], (HomePremiumLayout) bindings[1],
                (HomeMenuButtonLayout) bindings[2], (HomeMenuButtonLayout) bindings[3]);
        // The tag only told the mapper which variant this is; it is cleared once bound.
        menuLayout.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The scheduled rebind ends in executeBindings, which is empty.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller the variable id is not one this layout declares.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
