/*
 * Extends TimelineCommander with an editing mode taken from the menu option. After the view walk,
 * it resizes the content and control layouts to dimension resources that subclasses supply. It
 * also records when the player time setup has run.
 */
package com.privodex.av.edit.commander;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.av.edit.Command;

/**
 * A commander laid out on fixed heights for its content and control layouts (dimension ids, 0
 * for none), editing the focused clip or the track as mEditingMode says ("editing_mode" in the
 * menu option, CLIP by default).
 */
public class GuidelineCommander extends TimelineCommander {

    protected Command.Mode mEditingMode = Command.Mode.CLIP;
    protected boolean mInitializedPlayerTime;

    public int defaultContentHeightId() {
        return 0;
    }

    public int defaultControlHeightId() {
        return 0;
    }

    @Override
    protected void initOption(InitialOption initialOption) {
        super.initOption(initialOption);

        // The instanceof test means that a missing map, a missing key or a value of another type
        // leaves CLIP in place.
        if (initialOption.additionalOption != null && initialOption.additionalOption.get("editing_mode") instanceof Command.Mode) {
            mEditingMode = initialOption.additionalOption.get("editing_mode");
        }
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // This runs after super.initChildBack, so the whole tree has already been walked. An id of
        // 0 keeps the layout's own height.
        applyHeight(mContentLayout, defaultContentHeightId());
        applyHeight(mControlLayout, defaultControlHeightId());
    }

    private void applyHeight(View view, int dimenId) {
        if (view != null && dimenId != 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The dimension resource is read as whole pixels. For example, a 120dp entry becomes
            // 360 px on a screen with density 3.0.
            params.height = getResources().getDimensionPixelSize(dimenId);
            view.setLayoutParams(params);
        }
    }

    @Override
    public void initPlayerTime() {
        super.initPlayerTime();
        // The flag is set only after super returns, so it becomes true once the base setup has
        // finished without throwing.
        mInitializedPlayerTime = true;
    }
}
