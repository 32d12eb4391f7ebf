/*
 * Static helpers that build property holders for a view's alpha, rotation, scale, translation and
 * scroll, turn them into ObjectAnimators, and play them alone or together in an AnimatorSet.
 * Callers pass callback objects that fill a list of holders, or view-and-holder pairs plus extra
 * animators. The helper then sets duration and delay, attaches a private listener that tells a
 * finish from a cancel, and starts the animation. One static ease type, set by setCurrentEaseType,
 * is applied to every animator built afterwards unless a call passes its own ease.
 */
package com.privodex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers that build ObjectAnimators from PropertyValuesHolders. Durations and delays are in
 * seconds; animators get the current ease (setCurrentEaseType) unless one is given.
 */
public class GlobalAnimator {

    /** The view properties animators work on. */
    public enum Property {
        ALPHA(View.ALPHA), ROTATION(View.ROTATION), SCALE_X(View.SCALE_X), SCALE_Y(View.SCALE_Y),
        TRANSLATION_X(View.TRANSLATION_X), TRANSLATION_Y(View.TRANSLATION_Y);

        /**
         * The platform float property that the animator sets on the view. It is private, so only
         * getObjectAnimator reads it.
         */
        private final android.util.Property<View, Float> property;

        Property(android.util.Property<View, Float> aProperty) { property = aProperty; }
    }

    /** Easing curves: the curve type shapes the motion, the ease type says at which end it eases. */
    public static class Interpolator implements TimeInterpolator {

        public enum EaseType { EaseIn, EaseOut, EaseInOut }

        public enum CurveType { Linear, Sine }

        private final EaseType easeType;
        private final CurveType curveType;

        public Interpolator(EaseType aEaseType, CurveType aCurveType) {
            easeType = aEaseType;
            curveType = aCurveType;
        }

        /** The ease-in form of the curve: 0 to 1, slow at the start. */
        private float easeIn(float t) {
            // Sine ease-in rises slowly at first: t = 0.5 gives 1 - cos(π/4) ≈ 0.293. Any curve
            // other than Sine, null included, returns t unchanged (linear).
            return curveType == CurveType.Sine ? (float) (1 - Math.cos(t * Math.PI / 2)) : t;
        }

        @Override
        public float getInterpolation(float t) {
            switch (easeType) {
                case EaseIn: return easeIn(t);
                // Ease-out mirrors ease-in about the centre: t = 0.5 gives 1 - 0.293 ≈ 0.707.
                case EaseOut: return 1 - easeIn(1 - t);
                // Each half runs a compressed ease-in: t = 0.25 gives easeIn(0.5)/2 ≈ 0.146, and t
                // = 0.75 gives 1 - 0.146 = 0.854. At t = 0.5 the second branch gives 1 -
                // easeIn(1)/2 = 0.5, so the two halves meet smoothly.
                default: return t < 0.5f ? easeIn(t * 2) / 2 : 1 - easeIn((1 - t) * 2) / 2;
            }
        }
    }

    /** Fills in the holders to animate a view with; told when the animation ends. */
    public static abstract class AnimatorCallback {
        public abstract void animatorAnimateView(View view, List<PropertyValuesHolder> holders);

        /** finish is false when the animation was cancelled. */
        public void animatorCompleted(boolean finish) {}
    }

    /** Fills in the view holders (and any further animators) to play together. */
    public static abstract class AnimatorsCallback {
        public abstract void animatorsAnimateView(List<ViewValuesHolder> holders, List<Animator> animators);

        /** finish is false when the animation was cancelled. */
        public void animatorCompleted(boolean finish) {}

        public void animatorsCompleted(boolean isCanceled) {}
    }

    /** An animator listener told of start and of the end, cancelled or not. */
    public static abstract class AnimationListener implements Animator.AnimatorListener {
        public abstract void onAnimationStart(Animator animation);

        public abstract void onAnimationCompleted(Animator animation);

        /**
         * onAnimationEnd also follows a cancel, so onAnimationCompleted runs whether the animation
         * finished or was cancelled. This class does not tell the two apart.
         */
        @Override
        public void onAnimationEnd(Animator animation) { onAnimationCompleted(animation); }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    }

    /** A view with the holders to animate it with. */
    public static class ViewValuesHolder {
        public final View view;
        public final List<PropertyValuesHolder> holders;

        /**
         * The list is kept as given, not copied. The varargs get wraps the array in a fixed-size
         * list, so holders cannot be added to it afterwards.
         */
        public ViewValuesHolder(View aView, List<PropertyValuesHolder> aHolders) {
            view = aView;
            holders = aHolders;
        }

        public static ViewValuesHolder get(View aView, PropertyValuesHolder... aHolders) {
            return new ViewValuesHolder(aView, Arrays.asList(aHolders));
        }

        public static ViewValuesHolder get(View aView, List<PropertyValuesHolder> aHolders) {
            return new ViewValuesHolder(aView, aHolders);
        }
    }

    /**
     * Shared by every animator built after it is set. It is read when an animator is built, so
     * changing it leaves animators that already exist unchanged.
     */
    private static Interpolator.EaseType currentEaseType;

    /** Sets the ease (with the sine curve) later animators get; null for the platform's default. */
    public static void setCurrentEaseType(Interpolator.EaseType aEaseType) {
        currentEaseType = aEaseType;
    }

    private static <T extends Animator> T applyCurrentEase(T aAnimator) {
        if (currentEaseType != null) {
            // A new Interpolator for each animator, always with the sine curve.
            aAnimator.setInterpolator(new Interpolator(currentEaseType, Interpolator.CurveType.Sine));
        }
        return aAnimator;
    }

    public static Animator setAnimatorInterpolator(Animator aAnimator, Interpolator.EaseType aEaseType, Interpolator.CurveType aCurveType) {
        aAnimator.setInterpolator(new Interpolator(aEaseType, aCurveType));
        return aAnimator;
    }

    /** Holders **/

    public static PropertyValuesHolder getAlphaHolder(float aAlpha) {
        return PropertyValuesHolder.ofFloat(View.ALPHA, aAlpha);
    }

    public static PropertyValuesHolder getRotationHolder(float aRotation) {
        return PropertyValuesHolder.ofFloat(View.ROTATION, aRotation);
    }

    /** Turns from aFrom to aTo the short way round (at most half a turn). */
    public static PropertyValuesHolder getRotationHolderShortWay(float aFrom, float aTo) {
        return PropertyValuesHolder.ofFloat(View.ROTATION, aFrom, aFrom + shortWayDelta(aFrom, aTo));
    }

    private static float shortWayDelta(float aFrom, float aTo) {
        // Java's % keeps the sign of the dividend. From 350 to 10 the delta is -340, which becomes
        // 20, so the rotation runs 350 to 370. From 10 to 350 the delta is 340, which becomes -20,
        // so it runs 10 to -10. A delta of exactly ±180 is kept as it is.
        float lDelta = (aTo - aFrom) % 360f;
        if (lDelta > 180f) lDelta -= 360f;
        if (lDelta < -180f) lDelta += 360f;
        return lDelta;
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float aScaleX, float aScaleY) {
        // Wrapped in an ArrayList so callers can add further holders to the returned list; the
        // list from Arrays.asList alone has a fixed size.
        return new ArrayList<>(Arrays.asList(PropertyValuesHolder.ofFloat(View.SCALE_X, aScaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, aScaleY)));
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float aFromX, float aFromY, float aToX, float aToY) {
        return new ArrayList<>(Arrays.asList(PropertyValuesHolder.ofFloat(View.SCALE_X, aFromX, aToX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, aFromY, aToY)));
    }

    public static PropertyValuesHolder getTranslationXHolder(float aFrom, float aTo) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_X, aFrom, aTo);
    }

    public static PropertyValuesHolder getTranslationYHolder(float aTranslationY) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, aTranslationY);
    }

    public static List<PropertyValuesHolder> getTranslationXYHolder(float aX, float aY) {
        return new ArrayList<>(Arrays.asList(PropertyValuesHolder.ofFloat(View.TRANSLATION_X, aX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, aY)));
    }

    public static List<PropertyValuesHolder> getTranslationXYHolder(float aFromX, float aFromY, float aToX, float aToY) {
        return new ArrayList<>(Arrays.asList(PropertyValuesHolder.ofFloat(View.TRANSLATION_X, aFromX, aToX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, aFromY, aToY)));
    }

    public static PropertyValuesHolder getScrollXHolder(int aScrollX) {
        // An int holder looked up by name, so ObjectAnimator calls the target's setScrollX through
        // reflection.
        return PropertyValuesHolder.ofInt("scrollX", aScrollX);
    }

    public static PropertyValuesHolder getScrollYHolder(int aScrollY) {
        return PropertyValuesHolder.ofInt("scrollY", aScrollY);
    }

    public static ViewValuesHolder getVVH(View aView, PropertyValuesHolder... aHolders) {
        return ViewValuesHolder.get(aView, aHolders);
    }

    public static ViewValuesHolder getVVH(View aView, List<PropertyValuesHolder> aHolders) {
        return ViewValuesHolder.get(aView, aHolders);
    }

    /** Animators (not started) **/

    public static ObjectAnimator getObjectAnimator(View aView, PropertyValuesHolder... aHolders) {
        // Every animator built here gets the current ease, if one is set.
        return applyCurrentEase(ObjectAnimator.ofPropertyValuesHolder(aView, aHolders));
    }

    public static ObjectAnimator getObjectAnimator(View aView, List<PropertyValuesHolder> aHolders) {
        // Turns the list into an array for the varargs overload, so this one also gets the current
        // ease.
        return getObjectAnimator(aView, aHolders.toArray(new PropertyValuesHolder[0]));
    }

    public static ObjectAnimator getObjectAnimator(View aView, Property aProperty, float... aValues) {
        // With a single value, the animator starts from the property's value at the time it
        // starts.
        return applyCurrentEase(ObjectAnimator.ofFloat(aView, aProperty.property, aValues));
    }

    /** With aShortWay, the end value is moved to be reached the short way round (for rotation). */
    public static ObjectAnimator getObjectAnimator(View aView, Property aProperty, float aFrom, float aTo, boolean aShortWay) {
        // Example: ROTATION from 350 to 10 with aShortWay animates from 350 to 370, a 20° turn
        // instead of 340°.
        return getObjectAnimator(aView, aProperty, aFrom, aShortWay ? aFrom + shortWayDelta(aFrom, aTo) : aTo);
    }

    /** By property name, e.g. "y". */
    public static ObjectAnimator getObjectAnimator(View aView, String aPropertyName, float... aValues) {
        // ObjectAnimator finds the matching setter on the view by reflection, for example setY for
        // "y".
        return applyCurrentEase(ObjectAnimator.ofFloat(aView, aPropertyName, aValues));
    }

    public static Animator createAlphaAnimator(View aView, float aFrom, float aTo, Animator.AnimatorListener aListener) {
        // Two floats resolve to the varargs overload, giving an explicit start and end.
        Animator lAnimator = getObjectAnimator(aView, Property.ALPHA, aFrom, aTo);
        if (aListener != null) {
            lAnimator.addListener(aListener);
        }
        return lAnimator;
    }

    /** Started animations **/

    public static Animator animateView(View aView, float aDuration, AnimatorCallback aCallback) {
        return animateView(aView, aDuration, 0f, aCallback, null);
    }

    public static Animator animateView(View aView, float aDuration, AnimatorCallback aCallback, Runnable aCompletion) {
        return animateView(aView, aDuration, 0f, aCallback, aCompletion);
    }

    public static Animator animateView(View aView, float aDuration, float aDelay, AnimatorCallback aCallback) {
        return animateView(aView, aDuration, aDelay, aCallback, null);
    }

    public static Animator animateView(View aView, float aDuration, float aDelay, AnimatorCallback aCallback, Runnable aCompletion) {
        return animateView(aView, aDuration, aDelay, true, false, null, null, aCallback, aCompletion);
    }

    /**
     * Animates the view to the holders aCallback fills in, over aDuration seconds after aDelay
     * seconds. Started only with aStart; with aReverse, repeats play backwards. aCompletion runs
     * when the animation finishes (not when it is cancelled). Without an ease type the current
     * ease applies.
     */
    public static Animator animateView(View aView, float aDuration, float aDelay, boolean aStart, boolean aReverse,
                                       Interpolator.EaseType aEaseType, Interpolator.CurveType aCurveType,
                                       final AnimatorCallback aCallback, final Runnable aCompletion) {
        List<PropertyValuesHolder> lHolders = new ArrayList<>();
        // The callback must fill the list before it returns. The list becomes an array on the next
        // line, so holders added later are not used.
        aCallback.animatorAnimateView(aView, lHolders);

        ObjectAnimator lAnimator = getObjectAnimator(aView, lHolders);
        // Seconds become milliseconds, truncated: 0.25 s gives 250 ms, and 0.0005 s gives 0.
        lAnimator.setDuration((long) (aDuration * 1000));
        lAnimator.setStartDelay((long) (aDelay * 1000));
        if (aReverse) {
            lAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        if (aEaseType != null) {
            // Replaces the current ease that getObjectAnimator applied. A null curve type gives
            // linear motion, since easeIn treats anything other than Sine as linear.
            setAnimatorInterpolator(lAnimator, aEaseType, aCurveType);
        }
        // aCallback.animatorCompleted runs on both a finish and a cancel; only aCompletion is
        // limited to a finish.
        lAnimator.addListener(new CompletionListener() {
            @Override
            void onCompleted(boolean aFinished) {
                aCallback.animatorCompleted(aFinished);
                if (aFinished && aCompletion != null) {
                    aCompletion.run();
                }
            }
        });
        // When aStart is false the caller must start the animator itself, for example by adding it
        // to a set. The listener is attached either way.
        if (aStart) {
            lAnimator.start();
        }
        return lAnimator;
    }

    public static Animator animateViews(float aDuration, AnimatorsCallback aCallback) {
        return animateViews(aDuration, aCallback, null);
    }

    /**
     * Plays together, over aDuration seconds, one animator per view holder aCallback fills in
     * and the animators it adds. Started at once; aCompletion runs when it finishes (not when it
     * is cancelled).
     */
    public static Animator animateViews(float aDuration, final AnimatorsCallback aCallback, final Runnable aCompletion) {
        List<ViewValuesHolder> lViewHolders = new ArrayList<>();
        List<Animator> lAnimators = new ArrayList<>();
        // The callback may fill either list. Animators it adds keep their own settings except
        // duration, which the set's setDuration overrides for every child.
        aCallback.animatorsAnimateView(lViewHolders, lAnimators);

        for (ViewValuesHolder lViewHolder : lViewHolders) {
            // One animator per view, built with the current ease.
            lAnimators.add(getObjectAnimator(lViewHolder.view, lViewHolder.holders));
        }

        AnimatorSet lSet = new AnimatorSet();
        lSet.playTogether(lAnimators);
        lSet.setDuration((long) (aDuration * 1000));
        lSet.addListener(new CompletionListener() {
            @Override
            void onCompleted(boolean aFinished) {
                aCallback.animatorCompleted(aFinished);
                // The same end is reported in two forms: animatorCompleted gets true on a finish,
                // and animatorsCompleted gets true on a cancel.
                aCallback.animatorsCompleted(!aFinished);
                if (aFinished && aCompletion != null) {
                    aCompletion.run();
                }
            }
        });
        lSet.start();
        return lSet;
    }

    /** Reports the end once, telling a finish from a cancel. */
    private static abstract class CompletionListener extends AnimatorListenerAdapter {
        /**
         * Set by a cancel and read at the end that follows.
         */
        private boolean canceled;

        abstract void onCompleted(boolean aFinished);

        @Override
        public void onAnimationStart(Animator animation) { canceled = false; }

        @Override
        public void onAnimationCancel(Animator animation) { canceled = true; }

        @Override
        public void onAnimationEnd(Animator animation) { onCompleted(!canceled); }
    }
}
