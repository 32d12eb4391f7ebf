/*
 * Builds a centred row of icon and title whose whole look comes from the given OptionMap. Each
 * selection change redraws the icon and the title colour from either the selected or the normal
 * option keys.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;

/**
 * A category header: an icon and a title side by side, centred. The options give the drawables
 * ("normal_icon_name", "selected_icon_name"), title colours ("normal_title_color",
 * "selected_title_color"), "title_text", "font_style" and "font_size" (dp); selection switches
 * between the normal and selected pair.
 */
public class ContentCategoryButton extends LinearLayout {

    /**
     * Kept so refresh can look up the normal or selected drawable and colour each time.
     */
    private final OptionMap mOptions;
    private final ImageView mIconView;
    private final TextView mTitleView;

    public ContentCategoryButton(Context context, OptionMap options) {
        super(context);

        mOptions = options;
        setId(View.generateViewId());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int iconSize = GlobalResource.getPxInt(24f);
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        mTitleView = new TextView(context);
        mTitleView.setText((String) options.get("title_text"));
        // "font_style" must hold a GlobalFont.Style and "title_text" a String; any other type
        // fails the cast with ClassCastException.
        mTitleView.setTypeface(GlobalFont.getTypeface((GlobalFont.Style) options.get("font_style")));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, options.getInt("font_size"));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMarginStart(GlobalResource.getPxInt(6f));
        addView(mTitleView, titleParams);

        // Runs once here so the unselected look shows before any setSelected call.
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        boolean selected = isSelected();
        mIconView.setImageDrawable(GlobalResource.getDrawable((String) mOptions.get(selected ? "selected_icon_name" : "normal_icon_name")));
        // Title colours are read with getInt, so the options must hold colour ints, not colour
        // strings.
        mTitleView.setTextColor(mOptions.getInt(selected ? "selected_title_color" : "normal_title_color"));
    }

}
