/*
 * A full-screen welcome guide overlay that inflates a phone or tablet layout into itself and turns
 * taps into listener callbacks. Taps on the backdrop or the close button report a close, and taps
 * on the content image report a content click. Callers show it with a fade-in that starts from
 * zero alpha. They dismiss it with a fade-out whose completion detaches the view from its parent
 * before running the caller's callback. Touches that reach the view itself are always consumed, so
 * nothing beneath the overlay receives them.
 */
package com.privodex.videolab.edit.ui.guide;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.videolab.R;

import java.util.List;

public class GuideWelcomeLayout extends GuideTutorialLayout {

    /*****************************************************************
     * 상속 설정
     *****************************************************************/

    @Override
    public int getTutorialLayoutId() {
        // Called from the constructor before inflation, so the tablet check decides which layout
        // variant is built for the lifetime of this view.
        return GlobalFeature.getScreenType().isTablet() ? GlobalResource.getId("layout", "ui_guide_welcome_layout_tablet")
                : GlobalResource.getId("layout", "ui_guide_welcome_layout");
    }

    /*****************************************************************
     * 정적 변수
     *****************************************************************/

    // cache keys
    public static String WELCOME_LAYOUT_KEY = "SHOWN_WELCOME";

    /*****************************************************************
     * 기본 변수
     *****************************************************************/

    // layout
    private ConstraintLayout mRootLayout;
    private SelectedImageView mCloseButton;
    private ImageView mContentView;

    /*****************************************************************
     * 이벤트 변수
     *****************************************************************/

    // OnEventListener
    private OnEventListener mOnEventListener;

    /*****************************************************************
     * 기본 함수
     *****************************************************************/

    public GuideWelcomeLayout(Context context) {
        this(context, null);
    }

    public GuideWelcomeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideWelcomeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot set to true makes the layout's root the first child of this
        // view, which the next line relies on.
        LayoutInflater.from(getContext()).inflate(getTutorialLayoutId(), this, true);

        // The cast assumes the inflated layout's root is a ConstraintLayout; a different root type
        // would throw here during construction.
        mRootLayout = (ConstraintLayout) getChildAt(0);

        // touch block
        mRootLayout.setOnTouchListener((view, e) -> false);
        // The backdrop click covers every area not handled by a child with its own listener. A tap
        // anywhere outside the close button and content image therefore counts as a close. Before
        // a listener is set, these taps do nothing.
        mRootLayout.setOnClickListener((view) -> {
            if (mOnEventListener != null) {
                mOnEventListener.onGuideWelcomeClosed(this);
            }
        });

        // close button
        mCloseButton = mRootLayout.findViewById(R.id.ui_guide_welcome_close_view);
        mCloseButton.setOnClickListener((view) -> {
            if (mOnEventListener != null) {
                mOnEventListener.onGuideWelcomeClosed(this);
            }
        });

        // content view
        mContentView = mRootLayout.findViewById(R.id.ui_guide_welcome_content_view);
        // The content image handles its own click, so a tap on it reports a content click instead
        // of falling through to the backdrop's close handler.
        mContentView.setOnClickListener((view) -> {
            if (mOnEventListener != null) {
                mOnEventListener.onGuideWelcomeContentClicked(this);
            }
        });

    }

    /*****************************************************************
     * 이벤트 리스너
     *****************************************************************/

    public interface OnEventListener {
        void onGuideWelcomeClosed(GuideWelcomeLayout guideWelcomeLayout);
        void onGuideWelcomeContentClicked(GuideWelcomeLayout guideWelcomeLayout);
    }

    /*****************************************************************
     * 이벤트 함수 : OnEventListener
     *****************************************************************/

    public void setOnEventListener(OnEventListener listener) {
        // Replaces any earlier listener; passing null silences both callbacks.
        mOnEventListener = listener;
    }

    /*****************************************************************
     * 기능 함수
     *****************************************************************/

    public void showWelcomeLayout() {
        // Resetting alpha first makes every show fade in from fully transparent, even if the view
        // was already visible or partly faded.
        setAlpha(0);
        GlobalAnimator.animateView(this, 0.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                list.add(GlobalAnimator.getAlphaHolder(1));
            }
        });
    }

    public void hideWelcomeLayout(Runnable completion) {
        // Uses the same 0.4 duration that showWelcomeLayout uses for the fade-in.
        hideWelcomeLayout(completion, 0.4f);
    }

    public void hideWelcomeLayout(Runnable completion, float duration) {
        GlobalAnimator.animateView(this, duration, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                list.add(GlobalAnimator.getAlphaHolder(0));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Removal happens only after the fade finishes and only when the parent is a
                // ViewGroup. The completion runs afterwards, so it sees the view already detached;
                // a null completion is allowed.
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(GuideWelcomeLayout.this);
                }
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /*****************************************************************
     * 터치 이벤트 함수
     *****************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, including ones no child
        // handled, so views under the overlay never receive them.
        return true;
    }

}
