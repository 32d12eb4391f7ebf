/*
 * Builds a text bubble from the "title" option, plus an endless animator that fades only the text
 * view between full and 0.3 alpha and back, 800 ms each way. It starts on the first show and keeps
 * running through later shows. release cancels and drops it, after which show no longer starts it.
 */
package com.privodex.ui.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import java.util.HashMap;

/**
 * A bubble with the caller's "title" whose text fades out and back in for as long as it is shown.
 */
public class GuideTextFadeTapHereLayout extends GuideTapHereView {

    private ObjectAnimator mFadeAnimator;

    public GuideTextFadeTapHereLayout(Context context, HashMap<String, Object> options) {
        super(context, options);

        View textView = addTextBubble((String) options.get("title"));

        mFadeAnimator = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f, 0.3f);
        mFadeAnimator.setDuration(800);
        mFadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mFadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void show(boolean alphaAnimation) {
        super.show(alphaAnimation);
        // isStarted keeps a second show from restarting the pulse partway through.
        if (mFadeAnimator != null && !mFadeAnimator.isStarted()) {
            mFadeAnimator.start();
        }
    }

    @Override
    public void release() {
        super.release();
        if (mFadeAnimator != null) {
            mFadeAnimator.cancel();
            mFadeAnimator = null;
        }
    }

}
