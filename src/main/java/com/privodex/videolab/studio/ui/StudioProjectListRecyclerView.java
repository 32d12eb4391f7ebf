package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The studio's list of saved projects, declared in the studio layout.
 */
public class StudioProjectListRecyclerView extends RecyclerView {

    public StudioProjectListRecyclerView(Context context) {
        super(context);
    }

    public StudioProjectListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudioProjectListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
