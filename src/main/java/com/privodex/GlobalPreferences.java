/*
 * Gives the whole app one SharedPreferences file, plus a helper that batches edits into a single
 * apply.
 */
package com.privodex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store (the same file the platform's default preferences use).
 */
public class GlobalPreferences {

    public interface Editing {
        void edit(SharedPreferences.Editor editor);
    }

    public static SharedPreferences getSharedPreferences(Context aContext) {
        // The file name comes from the given context's package name, so every context of this app
        // opens the same file.
        return aContext.getSharedPreferences(aContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPreferences() {
        return getSharedPreferences(GlobalContext.context());
    }

    /** Runs the edit on the store's editor and applies it. */
    public static void editPreferences(Editing aEditing) {
        SharedPreferences.Editor lEditor = getDefaultPreferences().edit();
        aEditing.edit(lEditor);
        // apply commits all of aEditing's changes together in memory; the write to disk may finish
        // after this returns.
        lEditor.apply();
    }
}
