/*
 * Shows the apply-to-all-clips tutorial bubble. After inflation it finds the child with id
 * ui_canvas_tutorial_text_view and loads the "apply_all_clips" string into it. It shows either the
 * single-line or the multi-line text view inside that bubble, depending on whether the string
 * holds a newline. getTutorialLayoutId reports this view's own id, and setOnEventListener only
 * stores the callback it is given.
 */
package com.privodex.videolab.edit.ui.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class CanvasApplyAllTutorialLayout extends GuideTutorialLayout {

    public static String TUTORIAL_KEY = "CANVAS_APPLY_ALL_TUTORIAL";

    @Override
    public int getTutorialLayoutId() {
        // Returns the id assigned to this view (View.NO_ID, -1, when none was set), so the
        // tutorial id follows whatever id the inflating XML gives this layout.
        return getId();
    }

    /**
     * Bubble container found during onFinishInflate; it is null until then, and makeTutorial
     * dereferences it, so makeTutorial may only run after this is assigned.
     */
    private ConstraintLayout mTutorialTextView;


    /* LifeCycle */

    public CanvasApplyAllTutorialLayout(Context context) {
        super(context);
    }

    public CanvasApplyAllTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasApplyAllTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* End Of Life Cycle */


    /* Ui */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // enumerateChild hands over each child with its id; only the bubble id triggers setup, so
        // a layout without that child shows no tutorial text.
        UIUtil.enumerateChild(this, (v, id) -> {
            if (id == R.id.ui_canvas_tutorial_text_view) {
                mTutorialTextView = (ConstraintLayout) v;

                String tutorialText = GlobalResource.getString("apply_all_clips");

                makeTutorial(tutorialText);
            }
        });
    }

    private void makeTutorial(String text) {
        SingleLineTextView singleLineTutorialTextView = mTutorialTextView.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView multiLineTutorialTextView = mTutorialTextView.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        singleLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        multiLineTutorialTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        // A newline selects the multi-line view: "Apply\nto all" goes to the RefTextView, while
        // "Apply to all" stays single-line. The unused view is set GONE so it takes no space in
        // the bubble.
        if (text.contains("\n")) {
            multiLineTutorialTextView.setText(text);
            singleLineTutorialTextView.setVisibility(GONE);
            multiLineTutorialTextView.setVisibility(VISIBLE);
        } else {
            singleLineTutorialTextView.setText(text);
            singleLineTutorialTextView.setVisibility(VISIBLE);
            multiLineTutorialTextView.setVisibility(GONE);
        }

    }

    /* End Of Ui */


    /* Listener */

    public interface OnEventListener {

        void onTutorialLayoutDismissed();

    }

    private OnEventListener mOnEventListener;

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /* End Of Listener */


}
