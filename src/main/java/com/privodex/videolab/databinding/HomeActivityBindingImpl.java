/*
 * Builds the home_activity binding from an inflated root. mapBindings fills a two-slot array, with
 * the tagged root in slot 0 and the view with id menuLayout in slot 1 per sViewsWithIds. The
 * private constructor then casts those slots into the base fields. Because the layout has no
 * variables or observables, rebinding, variable setting and change handling do nothing.
 */
package com.privodex.videolab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.privodex.videolab.R;
import com.privodex.videolab.home.ui.menu.HomeMenuLayout;

/**
 * Binds home_activity: the tagged root is binding 0, the menu layout is found by its id. The
 * layout has no variables, so there is nothing to execute.
 */
public class HomeActivityBindingImpl extends HomeActivityBinding {

    /**
     * Maps a view id to its slot in the bindings array, and is shared by all instances.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.menuLayout, 1);
    }

    public HomeActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 2 is the slot count, and null means the layout includes no other layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private HomeActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts fail if the layout's root or menu view is of another type.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (HomeMenuLayout) bindings[1]);
        // The tag only told the mapper which variant this is; it is cleared once bound.
        homeWrapLayout.setTag(null);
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
