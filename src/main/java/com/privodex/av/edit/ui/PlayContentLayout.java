/*
 * Only the code constructor exists, so this view can be built in code but not inflated from a
 * layout file.
 */
package com.privodex.av.edit.ui;

import android.content.Context;

import com.privodex.ui.ref.RefFrameLayout;

/**
 * The layer of the play layout above its rendering layout, for the views a screen lays over the
 * picture.
 */
public class PlayContentLayout extends RefFrameLayout {

    public PlayContentLayout(Context context) {
        super(context);
    }
}
