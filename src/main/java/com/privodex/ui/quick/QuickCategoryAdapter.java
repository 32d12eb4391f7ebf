/*
 * Abstract source of categories for the category bar: count, index lookup and category at index.
 */
package com.privodex.ui.quick;

/**
 * The categories a QuickLayout shows in its category bar.
 */
public abstract class QuickCategoryAdapter<C> {

    public abstract int getCount();

    /** The category's index, or -1. */
    public abstract int indexOf(C category);

    public abstract C getCategory(int index);
}
