/*
 * Guide layout that, once inflated, finds its tutorial child by id and fills it with the string
 * fetched for the "apply_all_clips" key. It shows either a single-line or a multi-line text view,
 * depending on whether the text contains a line break.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class AnimationApplyAllTutorialLayout extends GuideTutorialLayout {

    public static String TUTORIAL_KEY = "ANIMATION_APPLY_ALL_TUTORIAL";

    @Override
    public int getTutorialLayoutId() {
        // Returns this view's own id as set by the layout, or View.NO_ID if it has none.
        return getId();
    }

    public AnimationApplyAllTutorialLayout(Context context) {
        super(context);
    }

    public AnimationApplyAllTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationApplyAllTutorialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, id) -> {

            // Only the child with this id is used. mTutorialTextView is assigned before
            // makeTutorial runs because makeTutorial looks up its text views inside it.
            if (id == R.id.av_animation_tutorial_text_view) {

                mTutorialTextView = (ConstraintLayout) view;
                makeTutorial(GlobalResource.getString("apply_all_clips"));
            }
        });

    }

    //region Tutorial.
    //////////////////////

    private ConstraintLayout mTutorialTextView;

    private void makeTutorial(String tutorialWords) {

        // Both text views are found inside the tutorial container by ids from the com.privodex R
        // class, so that container's layout must contain both.
        SingleLineTextView singleLineTextView = mTutorialTextView.findViewById(com.privodex.R.id.av_rounded_tutorial_text);
        RefTextView multiLineTextView = mTutorialTextView.findViewById(com.privodex.R.id.av_rounded_tutorial_multi_line_text);
        singleLineTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        multiLineTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        // A newline sends the text to the multi-line view. For example, "a\nb" shows the
        // multi-line view and hides the single-line one, while "ab" does the reverse; in both
        // cases exactly one of the two ends up visible.
        if (tutorialWords.contains("\n")) {

            multiLineTextView.setText(tutorialWords);

            singleLineTextView.setVisibility(GONE);
            multiLineTextView.setVisibility(VISIBLE);

        } else {

            singleLineTextView.setText(tutorialWords);

            singleLineTextView.setVisibility(VISIBLE);
            multiLineTextView.setVisibility(GONE);
        }
    }

    //////////////////////
    //endregion

}
