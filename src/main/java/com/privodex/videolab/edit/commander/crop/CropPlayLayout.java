/*
 * Once inflated, scans the layout's children and keeps the RefConstraintLayout found among them in
 * a public field so other code can reach it without a lookup.
 */
package com.privodex.videolab.edit.commander.crop;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class CropPlayLayout extends PlayLayout {

    /**
     * Null until onFinishInflate finds a RefConstraintLayout child, and stays null if there is
     * none.
     */
    public RefConstraintLayout mCropPlayWrapLayout;

    public CropPlayLayout(Context context) {
        super(context);
    }

    public CropPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, viewId) -> {

            // Each match overwrites the field, so if there are several RefConstraintLayout
            // children, the last one visited is kept.
            if(view instanceof RefConstraintLayout)  mCropPlayWrapLayout = (RefConstraintLayout) view;

        });
    }

}
