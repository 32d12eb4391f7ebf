/*
 * Scene transition that morphs the preview's content area from one editor screen to the next. The
 * constructor adds two overlays to the fragment layout: a full-size background image, and an image
 * layout placed over the starting content rectangle and hidden until the animation starts. The
 * capture methods record, for each scene's RootLayout, its PlayLayout, GLLayout and content
 * rectangle, and store 0 or 1 as the interpolation endpoints. createAnimator runs from 0 to 1,
 * fading the background out while moving and resizing the image between the two rectangles. At end
 * or cancel it shows the end PlayLayout, hides the start one and removes both overlays. In crop
 * mode, mMoveToCrop picks which rectangle each scene measures.
 */
package com.privodex.av.edit;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.geometry.Rect;
import com.privodex.geometry.RectF;
import com.privodex.gl.GLLayout;
import com.privodex.lang.Log;
import com.privodex.ui.animating.AnimatingBackground;
import com.privodex.ui.animating.AnimatingImageLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

public class EditorCrossTransition extends Transition {

    /* Enum */
    public enum ItemType {
        /**
         * START selects the rectangle for the scene seen by captureStartValues, and END the one
         * for captureEndValues.
         */
        START,
        END
    }

    /* Class */
    public class Item {

        /**
         * Position and size relative to the RootLayout. It starts as zero and stays zero when the
         * captured view is not a RootLayout or holds no PlayLayout.
         */
        Rect contentRect;

        /**
         * Found by walking the RootLayout's children, with the last match kept. createAnimator
         * dereferences it inside its try block, so a scene without one falls into the catch path.
         */
        PlayLayout playLayout;
        GLLayout renderingLayout;
        RootLayout rootLayout;

        public Item(TransitionValues transitionValues, ItemType type) {
            contentRect = Rect.zero();

            set(transitionValues, type);
        }

        public void set(TransitionValues transitionValues, ItemType type) {

            // Views other than a RootLayout leave every field as it was.
            if (transitionValues.view instanceof RootLayout) {

                rootLayout = (RootLayout) transitionValues.view;

                UIUtil.enumerateChild(rootLayout, new UIUtil.UIUtilViewEnumerable() {
                    @Override
                    public void enumerateView(View view, int depth) {

                        if (view instanceof PlayLayout) {

                            playLayout = (PlayLayout) view;

                            if (mIsCrop) {

                                Rect newRect;

                                // With mMoveToCrop, the start scene uses the edit preview's
                                // texture rectangle and the end scene the padded crop rectangle.
                                // Otherwise the start scene uses the crop rectangle (or
                                // mStartRect) and the end scene the texture rectangle.
                                boolean isPreparedSwapping = mMoveToCrop;
                                if (isPreparedSwapping) {

                                    if (type == ItemType.START)
                                        newRect = getEditPreviewAnimationRect(playLayout, rootLayout);
                                    else
                                        newRect = getCropPreviewAnimationRect(playLayout, rootLayout, null);

                                }
                                else {

                                    if (type == ItemType.START)
                                        newRect = getCropPreviewAnimationRect(playLayout, rootLayout, mStartRect);
                                    else
                                        newRect = getEditPreviewAnimationRect(playLayout, rootLayout);

                                }

                                contentRect = newRect;

                            }
                            else {
                                // Outside crop mode, the content layout's bounds relative to the
                                // root layout are used as they are.
                                contentRect = new Rect(PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), rootLayout));
                            }

                        }

                        if (view instanceof GLLayout) {
                            renderingLayout = (GLLayout) view;
                        }

                    }
                });

            }
        }

    }


    /* Member variables */
    Item mStartItem;
    Item mEndItem;

    ViewGroup mFragmentLayout;
    AnimatingImageLayout mAnimatingLayout;
    AnimatingBackground mAnimatingBackground;

    /**
     * Read by Item.set during capture; both are assigned at the end of the constructor, which
     * completes before any capture.
     */
    boolean mIsCrop;
    boolean mMoveToCrop;

    /**
     * Optional explicit start rectangle when leaving crop; when null, the padded crop rectangle is
     * measured instead.
     */
    Rect mStartRect;

    /* Init */
    public EditorCrossTransition(ViewGroup fragmentLayout, PlayLayout previewLayout, Bitmap animatingBitmap, boolean isCrop, boolean moveToCrop, Rect startRect) {
        // The background is a snapshot of fragmentLayout taken before either overlay is added,
        // because the arguments are evaluated before the delegated constructor runs.
        this(fragmentLayout, BitmapEngine.createViewBitmap(fragmentLayout), previewLayout, animatingBitmap, isCrop, moveToCrop, startRect);

        // Overrides the zero alpha set by the delegated constructor, so the image is visible from
        // construction rather than from animation start.
        mAnimatingLayout.setAlpha(1.0f);
    }

    public EditorCrossTransition(ViewGroup fragmentLayout, Bitmap backgroundBitmap, PlayLayout previewLayout, Bitmap animatingBitmap){
        // Non-crop variant with no start rectangle; the image covers the content layout.
        this(fragmentLayout, backgroundBitmap, previewLayout, animatingBitmap, false, false, null);
    }

    public EditorCrossTransition(ViewGroup fragmentLayout, Bitmap backgroundBitmap, PlayLayout previewLayout, Bitmap animatingBitmap, boolean isCrop, boolean moveToCrop) {
        this(fragmentLayout, backgroundBitmap, previewLayout, animatingBitmap, isCrop, moveToCrop, null);
    }

    public EditorCrossTransition(ViewGroup fragmentLayout, Bitmap backgroundBitmap, PlayLayout previewLayout, Bitmap animatingBitmap, boolean isCrop, boolean moveToCrop, Rect startRect) {

        mFragmentLayout = fragmentLayout;

        mStartRect = startRect;

        // The background is added first, so the image layout added after it draws on top.
        mAnimatingBackground = new AnimatingBackground(mFragmentLayout.getContext());
        mAnimatingBackground.setImageBitmap(backgroundBitmap);
        mAnimatingBackground.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        mFragmentLayout.addView(mAnimatingBackground);

        mAnimatingLayout = new AnimatingImageLayout(mFragmentLayout.getContext());
        mAnimatingLayout.setImageBitmap(animatingBitmap);

        if (isCrop) {
            boolean isPreparedSwapping = moveToCrop;

            Rect newRect;

            // The initial placement matches the start rectangle that Item.set computes for the
            // same crop settings, so the image does not jump on the first frame.
            if (isPreparedSwapping) {
                newRect = getEditPreviewBitmapRect(previewLayout);
                mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(newRect));
            }
            else {
                if (mStartRect != null) {
                    mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(mStartRect));
                }
                else {
                    newRect = getCropPreviewBitmapRect(previewLayout);
                    mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(newRect));
                }
            }
        }
        else {

            // Outside crop mode the image covers the content layout's bounds relative to the
            // fragment layout.
            mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(previewLayout.getContentLayout(), mFragmentLayout));

        }

        // Initial set the alpha to zero for animation. When animation begin, set it to `one`.
        mAnimatingLayout.setAlpha(0.0f);

        mFragmentLayout.addView(mAnimatingLayout);

        mIsCrop = isCrop;
        mMoveToCrop = moveToCrop;

    }

    /* Make layout params */
    private FrameLayout.LayoutParams getAnimatingLayoutParams(Rect rect)
    {
        // Maps a rectangle to FrameLayout params; for example, (18, 28) with size 284×184 gives a
        // 284×184 view with left margin 18 and top margin 28.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left();
        params.topMargin = rect.top();

        return params;
    }

    private FrameLayout.LayoutParams getAnimatingLayoutParams(ViewGroup destLayout, ViewGroup baseLayout)
    {
        Rect destRect = new Rect(PositionUtil.getRawRectOnParent(destLayout, baseLayout));
        return getAnimatingLayoutParams(destRect);
    }

    /* Overrides */
    @Override
    public void captureStartValues(TransitionValues transitionValues) {

        // Make item
        if(mStartItem == null)
            mStartItem = new Item(transitionValues, ItemType.START);
        else
            mStartItem.set(transitionValues, ItemType.START);

        // Inset value for interpolate
        transitionValues.values.put("value", 0.0f);
        // 0 marks the start endpoint; captureEndValues stores 1 under the same key.
        transitionValues.values.put("base", mStartItem.rootLayout);

    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {

        // Make item
        if(mEndItem == null)
            mEndItem = new Item(transitionValues, ItemType.END);
        else
            mEndItem.set(transitionValues, ItemType.END);

        // Inset value for interpolate
        transitionValues.values.put("value", 1.0f);
        transitionValues.values.put("base", mEndItem.rootLayout);


    }


    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {

        // Both scenes are needed to interpolate; otherwise no animator is created.
        if(startValues == null || endValues == null) return null;

        try {

            float s = (float) startValues.values.get("value");
            float e = (float) endValues.values.get("value");

            final ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), s, e);

            Log.a("CREATE ANIMATOR");
            Log.a("mStartItem > " + mStartItem.playLayout + " mEndItem > " + mEndItem.playLayout);

            // Before the first frame the start preview shows, the end preview is hidden, and the
            // overlay image covers the switch.
            mStartItem.playLayout.setAlpha(1.0f);
            mEndItem.playLayout.setAlpha(0.0f);
            mAnimatingLayout.setAlpha(1.0f);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float value = (float)animator.getAnimatedValue();
                    // r weights the start rectangle and value the end one. At value 0.25, a left
                    // edge moving from 0 to 100 is 0·0.75 + 100·0.25 = 25, and a width shrinking
                    // from 400 to 200 is 350.
                    float r = 1.0f-value;

                    mAnimatingBackground.setAlpha(r);

                    com.privodex.geometry.Rect animatingRect =
                            new com.privodex.geometry.RectF(
                                    mStartItem.contentRect.left() * r + mEndItem.contentRect.left() * value,
                                    mStartItem.contentRect.top() * r + mEndItem.contentRect.top() * value,
                                    mStartItem.contentRect.width() * r + mEndItem.contentRect.width() * value,
                                    mStartItem.contentRect.height() * r + mEndItem.contentRect.height() * value
                            ).toIntRect();

                    // Params are rebuilt on every update so the image follows the interpolated
                    // rectangle.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(animatingRect.width(), animatingRect.height());
                    params.leftMargin = animatingRect.left();
                    params.topMargin = animatingRect.top();
                    mAnimatingLayout.setLayoutParams(params);

                }
            });

            animator.addListener(new Animator.AnimatorListener() {

                // Shared by end and cancel, so the previews reach their final visibility and both
                // overlays are removed either way.
                protected void onAnimationFinalize() {

                    mStartItem.playLayout.setAlpha(0.0f);
                    mEndItem.playLayout.setAlpha(1.0f);

                    mFragmentLayout.removeView(mAnimatingLayout);
                    mFragmentLayout.removeView(mAnimatingBackground);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationFinalize();
                }

                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationFinalize();
                }

                @Override
                public void onAnimationRepeat(Animator animation) { }


            });

            return animator;

        } catch (Exception e) {

            // On any failure the start preview stays visible, both overlays are removed, and null
            // is returned so no animation runs.
            e.printStackTrace();

            mStartItem.playLayout.setAlpha(1.0f);

            mFragmentLayout.removeView(mAnimatingLayout);
            mFragmentLayout.removeView(mAnimatingBackground);

            return null;

        }

    }

    private Rect getEditPreviewBitmapRect(PlayLayout previewLayout) {
        // Shifts the texture rectangle by the preview's position in the fragment layout; a texture
        // at top 30 inside a preview at top 100 ends at top 130.
        Rect previewRelativeRect = new Rect(PositionUtil.getRawRectFOnParent(previewLayout, mFragmentLayout));
        Rect textureViewRect = previewLayout.getRenderingLayout().getTextureViewRect();
        textureViewRect.setLeft(textureViewRect.left() + previewRelativeRect.left());
        textureViewRect.setTop(textureViewRect.top() + previewRelativeRect.top());
        return textureViewRect;
    }

    private Rect getCropPreviewBitmapRect(PlayLayout previewLayout) {
        Rect newRect = new Rect(PositionUtil.getRawRectOnParent(previewLayout.getContentLayout(), mFragmentLayout));

        // The padding is read from the dimension resource of that name. Content at (10, 20) sized
        // 300×200 with padding 8 becomes (18, 28) sized 284×184.
        int padding = GR.dimenInt("av_crop_commander_play_wrap_layout_padding");

        newRect.set(
                newRect.origin.x + padding,
                newRect.origin.y + padding,
                newRect.width() - padding * 2,
                newRect.height() - padding * 2);

        return newRect;
    }

    private Rect getEditPreviewAnimationRect(PlayLayout playLayout, RootLayout rootLayout) {
        // Same offsetting as getEditPreviewBitmapRect, but measured against the scene's RootLayout
        // instead of the fragment layout.
        Rect previewRelativeRect = new Rect(PositionUtil.getRawRectFOnParent(playLayout, rootLayout));
        Rect newRect = playLayout.getRenderingLayout().getTextureViewRect();
        newRect.setLeft(newRect.left() + previewRelativeRect.left());
        newRect.setTop(newRect.top() + previewRelativeRect.top());

        return newRect;
    }

    private Rect getCropPreviewAnimationRect(PlayLayout playLayout, RootLayout rootLayout, Rect startRect) {
        Rect newRect;

        // A given start rectangle is returned as it is; only when it is null is the padded content
        // rectangle measured.
        if (startRect == null) {
            newRect = new Rect(PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), rootLayout));

            int padding = GR.dimenInt("av_crop_commander_play_wrap_layout_padding");

            newRect.set(
                    newRect.origin.x + padding,
                    newRect.origin.y + padding,
                    newRect.width() - padding * 2,
                    newRect.height() - padding * 2);
        }
        else {
            newRect = startRect;
        }

        return newRect;
    }

}
