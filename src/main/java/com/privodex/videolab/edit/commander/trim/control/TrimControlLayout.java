/*
 * Sets up the split button in the trim control bar. After inflation, the code walks the children
 * and takes the ImageView with the split id. It gives that view a state-list image built from one
 * off image and two on images, and sends its clicks to the inherited button listener.
 * showHideSplitButton then toggles the button between VISIBLE and GONE. If no matching child is
 * found, mSplitButton stays null and that method cannot be used.
 */
package com.privodex.videolab.edit.commander.trim.control;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;
import com.pelratec.GlobalStateList;

public class TrimControlLayout extends ControlLayout {

    protected ImageView mSplitButton;

    public TrimControlLayout(Context context) {
        super(context);
    }

    public TrimControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lambda stores the found view into the field through this reference.
        final TrimControlLayout layout = this;

        // 커스텀 버튼 설정
        UIUtil.enumerateChild(this, (view, id) -> {
            // Children that are not ImageViews, or that have another id, are skipped without
            // change.
            if (view instanceof ImageView) {
                if (id == R.id.av_split_button) {
                    layout.mSplitButton = (ImageView) view;

                    // 현재 분활 여부 버튼
                    StateListDrawable stateListDrawable = GlobalStateList.getStateListDrawable("trim_split_off", "trim_split_on", "trim_split_on");

                    // The state-list drawable replaces any image set in the layout XML.
                    layout.mSplitButton.setImageDrawable(stateListDrawable);
                    // Split clicks go to the inherited button listener, so the base class decides
                    // what a split does.
                    layout.mSplitButton.setOnClickListener(mButtonListener);
                }
            }
        });
    }

    /**
     * Split 버튼 보이기 컨트롤.
     */
    public void showHideSplitButton(boolean visibility) {
        if (visibility) {
            mSplitButton.setVisibility(VISIBLE);
        } else {
            mSplitButton.setVisibility(GONE);
        }
    }
}
