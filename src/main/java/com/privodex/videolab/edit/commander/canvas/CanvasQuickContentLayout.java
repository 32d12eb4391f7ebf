/*
 * Keeps a set of switchable content panels inside a quick-content layout and shows one at a time.
 * After inflation it collects every RefConstraintLayout whose style type is quick_content into a
 * map keyed by its style key. refreshSelectedContentLayout hides the current panel and makes the
 * keyed one visible. setCategory turns a CanvasCommand.Type into a key with asKey, so the category
 * decides which panel is shown.
 */
package com.privodex.videolab.edit.commander.canvas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.ui.quick.QuickContentLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class CanvasQuickContentLayout extends QuickContentLayout<CanvasCommand.Type> {

    /**
     * Maps style key to panel; when a key repeats, only the last layout found is kept.
     */
    private Map<String, RefConstraintLayout> mContentLayoutMap;
    /**
     * The panel currently made visible, or null until a key is first selected.
     */
    private RefConstraintLayout mSelectedContentLayout;

    public CanvasQuickContentLayout(@NonNull Context context) {
        super(context, null);
    }

    public CanvasQuickContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasQuickContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, @Nullable AttributeSet attrs) {
        super.initStyle(context, attrs);
        mContentLayoutMap = new HashMap<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int depth) {

                if (view instanceof RefConstraintLayout) {
                    RefConstraintLayout layout = (RefConstraintLayout) view;
                    String s = layout.getStyle().type;
                    if (s != null && s.contentEquals("quick_content")) {
                        String key = layout.getStyle().key;
                        mContentLayoutMap.put(key, layout);

                        // Panels marked enabled are selected during inflation; if several are,
                        // each selection hides the previous one, so the last one walked stays
                        // visible.
                        if (layout.getStyle().hasEnabled && layout.getStyle().enabled) {
                            refreshSelectedContentLayout(key);
                        }
                    }
                }
            }
        });
    }

    public void refreshSelectedContentLayout(String key) {
        // An unknown key changes nothing, so the current panel stays visible; selecting the same
        // key again hides and then shows it, leaving it visible.
        if (mContentLayoutMap.containsKey(key)) {
            if (mSelectedContentLayout != null) {
                mSelectedContentLayout.setVisibility(View.GONE);
            }

            mSelectedContentLayout = mContentLayoutMap.get(key);
            mSelectedContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCategory(CanvasCommand.Type category) {
        super.setCategory(category);

        String key = category.asKey();

        // A category with no matching panel leaves the current one shown.
        if (mContentLayoutMap.containsKey(key)) {
            refreshSelectedContentLayout(key);
        }
    }

    public RefConstraintLayout getSelectedContentLayout() {
        return mSelectedContentLayout;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect later selections.
     */
    public Map<String, RefConstraintLayout> getContentLayoutMap() {
        return mContentLayoutMap;
    }

}
