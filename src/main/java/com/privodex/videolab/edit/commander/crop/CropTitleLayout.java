/*
 * After inflation, finds the title text view among the children by its resource name, stores it in
 * the inherited mTitleView field, and restyles it with a fixed size and a regular-weight font.
 */
package com.privodex.videolab.edit.commander.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

public class CropTitleLayout extends TitleLayout {

    public CropTitleLayout(Context context) {
        super(context);
    }

    public CropTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View view, int viewId) {

                // The id is resolved from its resource name for every visited child, and only the
                // view whose id matches av_title_text_view is taken.
                if(viewId == GlobalResource.getId("id", "av_title_text_view")) {

                    // The cast throws ClassCastException if the view with that id is not a
                    // RefTextView.
                    mTitleView = (RefTextView) view;

                    // Because the size of 15 is in density-independent units, it scales with
                    // screen density but ignores the user's font scale setting.
                    mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

                }

            }

        });

    }

}
