/*
 * Serves as the trim tutorial overlay, a FrameLayout. When inflation finishes it binds a text
 * panel and a touch layout by id. The panel is filled from the "tutorial_trim" string, and each
 * touch on the touch layout reports dismissal to the listener set through setOnEventListener.
 * showHideLayout shows or hides the overlay at once or with an alpha fade; only an animated hide
 * also detaches the view from its parent.
 */
package com.privodex.videolab.edit.ui.tutorial;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.List;

public class TrimTutorialLayout extends FrameLayout {

    private ConstraintLayout mTimelineTutorialDesign;
    private RefConstraintLayout mTouchLayout;

    public TrimTutorialLayout(@NonNull Context context) {
        this(context, null);
    }

    public TrimTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEventListener(TrimTutorialLayout.OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * While null, touches on the touch layout are ignored apart from the view's own handling.
     */
    private TrimTutorialLayout.OnEventListener mOnEventListener;
    public interface OnEventListener {

        void onTrimTutorialLayoutDismissed();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int viewId) {

                if (viewId == R.id.ui_trim_tutorial_text_view) {
                    // Set before makeTimelineTutorial is called, since that method finds its text
                    // views inside this panel.
                    mTimelineTutorialDesign = (ConstraintLayout) view;
                    String text = GlobalResource.getString("tutorial_trim");
                    makeTimelineTutorial(text);
                }

                if (viewId == com.privodex.videolab.R.id.av_trim_tutorial_touch_layout) {
                    mTouchLayout = (RefConstraintLayout) view;
                    mTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (mOnEventListener != null) {
                                mOnEventListener.onTrimTutorialLayoutDismissed();
                            }

                            // The event is not consumed, so the touch layout's normal touch
                            // handling still follows the callback.
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * A newline in the text picks which child shows it. "Trim\nclip" goes to the view in
     * singleText, while text with no newline goes to the view in multiText; the other view is set
     * GONE.
     */
    private void makeTimelineTutorial(String text) {
        SingleLineTextView multiText = (SingleLineTextView) mTimelineTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView singleText = mTimelineTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        multiText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        singleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        if (text.contains("\n")) {
            singleText.setText(text);
            multiText.setVisibility(GONE);
            singleText.setVisibility(VISIBLE);
        }
        else {
            multiText.setText(text);
            multiText.setVisibility(VISIBLE);
            singleText.setVisibility(GONE);
        }
    }

    public void showHideLayout(boolean fVisible, boolean fAnimate) {

        final float alpha;
        final int visibility;
        final boolean visible;

        if (fVisible) {
            alpha = 1.0f;
            visibility = VISIBLE;
            visible = true;
        }
        else {
            alpha = 0.0f;
            visibility = GONE;
            visible = false;
        }

        // Skips all work when alpha and visibility already match the target. An overlay at alpha 1
        // but GONE still takes the show path.
        if (getAlpha() == alpha && getVisibility() == visibility) { return; }

        if (fAnimate) {

            // Show 일때.
            if (fVisible) {
                // A show must become VISIBLE first for the fade-in to be visible. A hide waits for
                // the end callback.
                setVisibility(visibility);
            }

            GlobalAnimator.animateView(TrimTutorialLayout.this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(alpha));
                }
            }, () -> {

                // After a fade-out the view becomes GONE and is removed from its parent. A later
                // show needs it re-added to a parent.
                if (!visible) {
                    setVisibility(visibility);
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }

            });
        }
        else {
            // Applies the target at once, with no animation and no removal from the parent.
            setAlpha(alpha);
            setVisibility(visibility);
        }
    }
}
