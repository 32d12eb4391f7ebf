/*
 * Shows the music license page in a WebView under a navigation bar, as a panel that slides up from
 * the bottom of a parent and slides back down to leave it. onFinishInflate finds both views by id,
 * wires the bar's button to this object and loads the license address, so the layout must be
 * inflated before it is presented. presentLayout adds the panel to the parent, and dismissLayout
 * removes it from whatever parent holds it. Navigation button presses go to a weakly held
 * listener.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.ui.content.ContentNavigationBarLayout;
import com.privodex.ui.ref.RefConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicLicenseLayout extends RefConstraintLayout implements ContentNavigationBarLayout.OnButtonClickListener {

    public interface OnEventListener {
        void onLicenseLayoutEvented(MusicLicenseLayout musicLicenseLayout, ContentNavigationBarLayout.ButtonPosition buttonPosition);
    }

    protected ContentNavigationBarLayout mNavigationBarLayout;
    /**
     * Held weakly so this layout does not keep the listener alive; once the listener is collected,
     * button presses are dropped without notice.
     */
    protected WeakReference<OnEventListener> mEventListener;


    protected WebView mWebView;



    public MusicLicenseLayout(Context context) {
        super(context);
    }

    public MusicLicenseLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MusicLicenseLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // set properties
        if (mNavigationBarLayout == null) {
            // The null checks keep this setup from running twice if inflation finishes again.
            mNavigationBarLayout = findViewById(GR.id("id", "music_license_navigation"));
            mNavigationBarLayout.setTitle("LICENSE");
            mNavigationBarLayout.setLeftButtonDrawable(GR.drawable("top_back"));
            mNavigationBarLayout.setOnButtonClickListener(this);
        }

        if (mWebView == null) {
            mWebView = findViewById(GR.id("id", "music_license_web_view"));
            // The page starts loading at inflation, before the panel is ever presented.
            mWebView.loadUrl(GlobalFeature.getMusicLicenseUri().toString());
        }

    }

    public void setEventListener(OnEventListener listener) {
        // Replaces any earlier listener. Passing null gives a reference whose get() is null, so
        // later presses are ignored.
        mEventListener = new WeakReference<>(listener);
    }

    public void presentLayout(ViewGroup parentLayout) {
        presentLayout(parentLayout, true, null);
    }

    public void presentLayout(ViewGroup parentLayout, Runnable finish) {
        presentLayout(parentLayout, true, finish);
    }


    public void presentLayout(ViewGroup parentLayout, boolean animated, Runnable finish) {
        // Starts one parent height below its resting place; for a parent 1920 px tall,
        // translationY begins at 1920 and animates to 0. A parent that has not been measured gives
        // 0, so there is no slide.
        setTranslationY(parentLayout.getMeasuredHeight());
        // The offset is set before adding, so the panel's first frame is already off-screen.
        parentLayout.addView(this);

        if (animated) {
            // Animates translationY to 0 over 0.3; finish runs only from the completion callback.
            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorProperties) {
                    animatorProperties.add(GlobalAnimator.getTranslationYHolder(0));
                }
            }, () -> {
                if (finish != null) {
                    finish.run();
                }
            });
        }
        else {
            // Without animation, the panel jumps straight into place and finish runs at once.
            setTranslationY(0);
            if (finish != null) {
                finish.run();
            }
        }
    }

    public void dismissLayout(boolean animated) {
        dismissLayout(animated, null);
    }

    /**
     * The panel stays attached while it slides down by its own height, is removed when the
     * animation ends, and only then runs finish.
     */
    public void dismissLayout(boolean animated, Runnable finish) {
        if (animated) {
            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorProperties) {
                    animatorProperties.add(GlobalAnimator.getTranslationYHolder(MusicLicenseLayout.this.getMeasuredHeight()));
                }
            }, () -> {
                // The parent check lets dismiss run on a detached panel and still call finish.
                if (getParent() != null) {
                    ((ViewGroup) this.getParent()).removeView(this);
                }
                if (finish != null) {
                    finish.run();
                }
            });
        }
        else {
            if (getParent() != null) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
            if (finish != null) {
                finish.run();
            }
        }
    }


    @Override
    public void onNavigationButtonClick(View layout, ContentNavigationBarLayout.ButtonPosition buttonPosition) {

        // Both the reference and its target are checked, since the field is null until
        // setEventListener is called.
        if (mEventListener != null && mEventListener.get() != null) {
            mEventListener.get().onLicenseLayoutEvented(this, buttonPosition);
        }

    }
}
