/*
 * Item decoration for the project list that gives the last adapter item bottomSpace pixels of
 * bottom offset and zero offsets to every other item, leaving empty room under the final row.
 */
package com.privodex.videolab.studio.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalResource;

public class StudioItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 120 is converted to pixels once, when the decoration is created.
     */
    private int bottomSpace = GlobalResource.getPxInt(120f);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.setEmpty();
        super.getItemOffsets(outRect, view, parent, state);

        // With 5 items, only position 4 gets the bottom space.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {

            outRect.bottom = bottomSpace;

        } else {

            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

}
