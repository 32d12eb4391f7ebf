/*
 * Groups the letter items of one line into a word that runs from a set left edge to the furthest
 * item's right edge. clone copies each item, so editing a copied word leaves the original's items
 * unchanged.
 */
package com.privodex.function.letter;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of letter items on a line, starting at its left edge; its right edge is the rightmost
 * item's.
 */
public class LetterWord implements Cloneable {

    private List<LetterItem> mItems = new ArrayList<>();
    private float mLeft;

    @Override
    public LetterWord clone() {
        LetterWord word = new LetterWord();
        word.mLeft = mLeft;
        for (LetterItem item : mItems) word.mItems.add(item.clone());
        return word;
    }

    public void addItem(LetterItem item) { mItems.add(item); }

    public LetterItem getItem(int index) { return mItems.get(index); }

    public List<LetterItem> getItems() { return mItems; }

    public int size() { return mItems.size(); }

    public float getLeft() { return mLeft; }

    public void setLeft(float left) { mLeft = left; }

    /**
     * The left edge when the word has no items.
     */
    public float getRight() {
        float right = mLeft;
        // The left edge is the floor, so items that end left of it don't pull the right edge back,
        // and the width never goes below 0.
        for (LetterItem item : mItems) right = Math.max(right, item.getRight());
        return right;
    }

    public float getWidth() { return getRight() - mLeft; }
}
