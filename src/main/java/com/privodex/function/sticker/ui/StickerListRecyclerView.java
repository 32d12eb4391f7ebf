/*
 * A RecyclerView subclass whose three constructors pass straight through to RecyclerView; its only
 * addition is a debug log line written when inflation from XML finishes, just before the parent's
 * own onFinishInflate runs.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.lang.Log;

public class StickerListRecyclerView extends RecyclerView {
    public StickerListRecyclerView(@NonNull Context context) {
        super(context);
    }

    public StickerListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        Log.d("JBTEST", "ON FINISH INFLATE");
        super.onFinishInflate();
    }

}
