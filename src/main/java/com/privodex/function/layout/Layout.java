/*
 * Describes one layout by name and type, with a private copy of its element list and slotCount
 * taken from the list size at construction.
 */
package com.privodex.function.layout;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout of a collection: its name, kind and the elements (slots) it is made of.
 */
public class Layout {

    public enum Type {
        NONE, JOIN, MAGAZINE
    }

    public String name;
    public Type type;
    public int slotCount;

    private final List<LayoutElement> elements;

    public Layout(String name, Type type, List<LayoutElement> elements) {
        this.name = name;
        this.type = type;
        // Copied so the caller's list can change without altering the layout.
        this.elements = new ArrayList<>(elements);
        this.slotCount = elements.size();
    }

    /**
     * Returns the live list, so adding or removing elements through it doesn't update slotCount.
     */
    public List<LayoutElement> getElements() {
        return elements;
    }

    public void log() {
        Log.i("Layout", "  Layout : " + name + " type=" + type + " slots=" + slotCount);
    }
}
