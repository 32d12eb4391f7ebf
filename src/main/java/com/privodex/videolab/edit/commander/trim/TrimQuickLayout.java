/*
 * A QuickLayout whose categories are three localized labels for trim, cut and split, looked up
 * through GlobalResource. They are served by an adapter backed by mCategoryList.
 */
package com.privodex.videolab.edit.commander.trim;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickLayout;

import java.util.ArrayList;
import java.util.List;

public class TrimQuickLayout extends QuickLayout<String, Object> {
    
    /**
     * Filled in initStyle; the adapter reads this list on each call rather than copying it.
     */
    protected List<String> mCategoryList;

    public TrimQuickLayout(Context context) {
        super(context, null);
    }

    public TrimQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimQuickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        
        mCategoryList = new ArrayList<>();
        // The order fixes category indices: 0 is trim, 1 is cut and 2 is split.
        mCategoryList.add(GlobalResource.getString("edit_video_trim"));
        mCategoryList.add(GlobalResource.getString("edit_video_cut"));
        mCategoryList.add(GlobalResource.getString("edit_video_split"));
        setCategoryAdapter(new QuickCategoryAdapter<String>() {
            @Override
            public int getCount() {
                return mCategoryList.size();
            }

            @Override
            public int indexOf(String category) {
                // Follows List.indexOf, so a label that is not in the list gives -1.
                return mCategoryList.indexOf(category);
            }

            @Override
            public String getCategory(int index) {
                // An index outside 0 to 2 throws IndexOutOfBoundsException.
                return mCategoryList.get(index);
            }
        });
    }
}
