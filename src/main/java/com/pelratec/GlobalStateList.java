/*
 * Builds StateListDrawables from drawables that GlobalResource looks up by name. One form uses a
 * single drawable, dimmed for the pressed and selected states. The other uses three separately
 * named drawables. The empty state set goes last because a StateListDrawable uses the first entry
 * that matches, and the empty set matches every state.
 */
package com.pelratec;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.privodex.GlobalResource;

/**
 * Builds state list drawables from drawable resource names.
 */
public class GlobalStateList {

    /**
     * The named drawable, shown at half opacity while pressed or selected.
     */
    public static StateListDrawable getStateListDrawable(String name) {
        // mutate keeps the alpha change from spreading to other drawables that share this one's
        // constant state. 128 out of 255 is about half opacity.
        Drawable dimmed = GlobalResource.getDrawable(name).mutate();
        dimmed.setAlpha(128);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, dimmed);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, dimmed);
        stateListDrawable.addState(new int[]{}, GlobalResource.getDrawable(name));
        return stateListDrawable;
    }

    public static StateListDrawable getStateListDrawable(String normalName, String pressedName, String selectedName) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, GlobalResource.getDrawable(pressedName));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, GlobalResource.getDrawable(selectedName));
        stateListDrawable.addState(new int[]{}, GlobalResource.getDrawable(normalName));
        return stateListDrawable;
    }
}
