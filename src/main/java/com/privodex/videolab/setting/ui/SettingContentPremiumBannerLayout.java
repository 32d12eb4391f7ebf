/*
 * Shows a settings banner that either promotes the premium purchase or, for an owner, shows the
 * membership title and purchase date, over three photos that cross-fade in a looping pan-and-zoom
 * slideshow. onFinishInflate picks a start index num that differs from the one stored last time
 * and uses it to rotate which inflated photo plays each of three roles. A one-shot layout listener
 * then sizes the photos in setImageViews and starts the animations in createAnimation. The
 * instance set plays the opening move of the first-role photo once, while the first, second and
 * third sets each loop a 16650 ms cycle by restarting from their end listeners. Callers can pause,
 * resume or destroy the sets.
 */
package com.privodex.videolab.setting.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.GlobalFont;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.support.store.StoreService;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class SettingContentPremiumBannerLayout extends SettingContentLayout {

    /**
     * Text layer for non-owners; it and mPurchasedLayout have their visibility set together at
     * inflate, so only one of the two is shown.
     */
    private RefConstraintLayout mDefaultLayout;
    private RefConstraintLayout mPurchasedLayout;

    private TextView mPurchasedTitleText;

    private TextView mMainTitleText;
    private TextView mSubTitleText;
    private TextView mDateText;

    /**
     * Created empty in onFinishInflate and filled only by setImageViews, so it holds constraints
     * for the three photo views alone.
     */
    private ConstraintSet mSet;

    /**
     * Role slots rather than fixed views: setFirstImage, setSecondImage and setThirdImage fill
     * them from photo views a, b and c in an order rotated by num, and mFirstImage is the photo
     * that opens the slideshow.
     */
    private ImageView mFirstImage;
    private ImageView mSecondImage;
    private ImageView mThirdImage;
    private ImageView mBlackPanel;

    private ImageView mShopGo;

    /**
     * The first three sets loop by restarting from their end listeners; mInstanceAnimatorSet has
     * no listener and plays once.
     */
    private AnimatorSet mFirstAnimatorSet;
    private AnimatorSet mSecondAnimatorSet;
    private AnimatorSet mThirdAnimatorSet;
    private AnimatorSet mInstanceAnimatorSet;

    /**
     * mAnimators feeds the one-shot instance set; the other three lists feed the looping sets and
     * are filled once, because the sets replay the same children on each restart.
     */
    private ArrayList<Animator> mAnimators;
    private ArrayList<Animator> mFirstAnimators;
    private ArrayList<Animator> mSecondAnimators;
    private ArrayList<Animator> mThirdAnimators;

    /**
     * 0-based index 0 to 2 chosen this time; it is stored as num + 1, so a stored 0 can mean no
     * earlier choice.
     */
    private int num;

    private View mOverlayView;

    /**
     * Banner width divided by 678, set in setImageViews, which scales the pixel offsets of the pan
     * moves with the banner width.
     */
    private float mRatio;
    /**
     * Seconds of one pan-and-zoom move. Where the code casts it with (long) before multiplying by
     * 1000 it yields 8000 ms; where it multiplies first it yields 8050 ms.
     */
    private float kenBurns = 8.05f;
    /**
     * Seconds of each fade, 2500 ms once multiplied by 1000.
     */
    private float fade = 2.5f;

    /**
     * The constructors only pass through to the superclass; every field is set up in
     * onFinishInflate.
     */
    public SettingContentPremiumBannerLayout(Context context) {
        super(context);
    }

    public SettingContentPremiumBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentPremiumBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Destroy

    public void destroy() {
        // Listeners are removed before end() because end() reports onAnimationEnd, and the looping
        // sets' listeners would otherwise call start() again.
        if (mInstanceAnimatorSet != null) {
            mInstanceAnimatorSet.removeAllListeners();
            mInstanceAnimatorSet.end();
            // Once the fields are null, pauseAllAnimatiorSet and resumeAllAnimatorSet skip these
            // sets and the end listeners' nonNull checks skip any restart.
            mInstanceAnimatorSet = null;
        }
        if (mFirstAnimatorSet != null) {
            mFirstAnimatorSet.removeAllListeners();
            mFirstAnimatorSet.end();
            mFirstAnimatorSet = null;
        }
        if (mSecondAnimatorSet != null) {
            mSecondAnimatorSet.removeAllListeners();
            mSecondAnimatorSet.end();
            mSecondAnimatorSet = null;
        }
        if (mThirdAnimatorSet != null) {
            mThirdAnimatorSet.removeAllListeners();
            mThirdAnimatorSet.end();
            mThirdAnimatorSet = null;
        }

        if (mFirstAnimators != null) {
            mFirstAnimators.clear();
            mFirstAnimators = null;
        }
        if (mSecondAnimators != null) {
            mSecondAnimators.clear();
            mSecondAnimators = null;
        }
        if (mThirdAnimators != null) {
            mThirdAnimators.clear();
            mThirdAnimators = null;
        }
    }

    // Override & Extend

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Renders this view through a hardware layer; setClipToOutline then clips drawing to the
        // view's outline.
        super.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        setClipToOutline(true);

        // The lists and sets must exist before the layout listener fires, since setFirstAnimation
        // and its siblings add to them and start them there.
        mFirstAnimators = new ArrayList<>();
        mSecondAnimators = new ArrayList<>();
        mThirdAnimators = new ArrayList<>();

        mFirstAnimatorSet = new AnimatorSet();
        mSecondAnimatorSet = new AnimatorSet();
        mThirdAnimatorSet = new AnimatorSet();

        // Pick a banner other than the one shown last time (stored as 1-based, 0 when none)
        int num = StoreService.service().getInteger("SETTING_PHOTO_LAST_BANNER_NUMBER");
        if (num == 0) {
            this.num = (int) (Math.random() * 3);
        } else {
            // Example: with stored 2 (last index 1), the candidate is 1 or 2; 2 equals the stored
            // value and becomes 3; subtracting 1 gives index 0 or 2, never 1.
            this.num = (int) (Math.random() * 2 + 1);
            if (this.num == num) {
                this.num += 1;
            }
            this.num -= 1;
        }

        // Saved before the children are enumerated; the next inflate reads it to avoid this index.
        StoreService.service().setValue("SETTING_PHOTO_LAST_BANNER_NUMBER", this.num+1);

        mSet = new ConstraintSet();

        // Must run after num is set, because the photo setters route each photo into a role by
        // num. Children whose id matches no branch are left untouched.
        UIUtil.enumerateChild(this, (child, id, tag) -> {

            if (child instanceof RefConstraintLayout && id == R.id.setting_content_premium_default_layout) {
                mDefaultLayout = (RefConstraintLayout) child;
            } else if (child instanceof RefConstraintLayout && id == R.id.setting_content_premium_purchased_layout) {
                mPurchasedLayout = (RefConstraintLayout) child;
            } else if (child instanceof TextView && id == R.id.setting_content_premium_purchased_title) {
                mPurchasedTitleText = (TextView) child;

                mPurchasedTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

                mPurchasedTitleText.setText(GlobalResource.getString("general_premium_member"));
            } else if (child instanceof TextView && id == R.id.setting_content_premium_purchased_date) {
                mDateText = (TextView) child;

                mDateText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            } else if (child instanceof ImageView && id == R.id.setting_content_premium_panel) {
                mBlackPanel = (ImageView) child;

                mBlackPanel.setBackgroundColor(Color.BLACK);
                mBlackPanel.setAlpha(0.5f);
            } else if (child instanceof TextView && id == R.id.setting_content_premium_banner_title_text) {
                mMainTitleText = (TextView) child;

                mMainTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                // A shadow of radius 4 with no offset, in black at alpha 153 of 255, which is 60
                // percent.
                mMainTitleText.setShadowLayer(4, 0, 0, Color.argb(153, 0, 0, 0));
            } else if (child instanceof TextView && id == R.id.setting_content_premium_banner_sub_title_text) {
                mSubTitleText = (TextView) child;

                mSubTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                mSubTitleText.setShadowLayer(4, 0, 0, Color.argb(153, 0, 0, 0));
            } else if (child instanceof ImageView && id == R.id.setting_content_premium_banner_go) {
                mShopGo = (ImageView) child;
            } else if (child instanceof ImageView && id == R.id.setting_content_premium_banner_photo_image_a) {
                setFirstImage((ImageView) child);
            } else if (child instanceof ImageView && id == R.id.setting_content_premium_banner_photo_image_b) {
                setSecondImage((ImageView) child);
            } else if (child instanceof ImageView && id == R.id.setting_content_premium_banner_photo_image_c) {
                setThirdImage((ImageView) child);
            } else if (id == R.id.setting_content_premium_banner_overlay_view) {
                mOverlayView = child;
            }

        });

        // These calls dereference all three role fields, so the layout needs photo views a, b and
        // c; each num maps the three ids onto the three roles with no role left empty.
        mFirstImage.setClipToOutline(true);
        mSecondImage.setClipToOutline(true);
        mThirdImage.setClipToOutline(true);

        // Within this class, only this step sets the two layouts' visibility; setImageViews later
        // only changes which one draws on top.
        if (checkPremiumMember()) {
            mDefaultLayout.setVisibility(GONE);
            mPurchasedLayout.setVisibility(VISIBLE);
        } else {
            mDefaultLayout.setVisibility(VISIBLE);
            mPurchasedLayout.setVisibility(GONE);
        }

        // Runs on the first layout, when the real bounds are known. Sizes come from right - left
        // and bottom - top, and mRatio must be set before createAnimation builds the pan offsets.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setImageViews(right, left, top, bottom);

                // Removing the listener stops later layout passes from re-applying constraints and
                // adding a second batch of animators and listeners to the same lists and sets.
                removeOnLayoutChangeListener(this);

                createAnimation();
            }
        });

    }

    @Override
    public void setContentData(SettingPresetItem contentData) {
        super.setContentData(contentData);

        // The item's keys are resolved through GlobalResource.getString inside the setters, and
        // the date line is refreshed at the same time.
        setMainTitleText(contentData.getLocaleKey());
        setSubTitleText(contentData.getDescriptionKey());

        setPurchasedDateText();
    }

    private boolean checkPremiumMember() {

        return GlobalPayment.ownedPremium();

    }

    // Animation

    private void createAnimation() {
        // Timeline in ms: the instance set fades the first-role photo out from 3050 to 5550 while
        // the second set fades its photo in at 3050; the third fades in at 8600 as the second
        // fades out; the first set, delayed 5500, fades back in at 5500 + 8600 = 14100, next to
        // the third's fade-out at 14150.
        setInstanceAnimation();
        mInstanceAnimatorSet.start();
        setFirstAnimation();
        // Only the first set is delayed, so its 16650 ms cycle stays 5500 ms behind the other two;
        // its end listener clears this delay before each restart.
        mFirstAnimatorSet.setStartDelay(5500);
        mFirstAnimatorSet.start();
        setSecondAnimation();
        mSecondAnimatorSet.start();
        setThirdAnimation();
        mThirdAnimatorSet.start();
    }

    /**
     * Adds one pan-and-zoom move for imageView, starting delay seconds into its set's cycle.
     * sequence must match the layout setImageViews gave that photo: 0 zooms a centred photo out, 1
     * zooms a top-left photo in while shifting it left and up, and any other value zooms a
     * top-right photo in while shifting it right and down.
     */
    private void chooseAnimation(ArrayList<Animator> animators, ImageView imageView, float delay, int sequence) {

        ObjectAnimator scaleX;
        ObjectAnimator scaleY;
        ObjectAnimator translationX;
        ObjectAnimator translationY;

        AnimatorSet instanceAnimSet = new AnimatorSet();

        if (sequence == 0) {

            // At scale 0.88, the centred photo, sized 1.1764705 times the banner, is still about
            // 1.035 times the banner, so its edges stay outside the frame.
            scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.1f, 0.88f);
            scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.1f, 0.88f);

            // The cast truncates 8.05 to 8 before the multiply, so the move lasts 8000 ms; the
            // set's duration applies to each child it plays.
            instanceAnimSet.setDuration((long)(kenBurns) * 1000L);
            instanceAnimSet.setStartDelay((long)(delay * 1000));
            instanceAnimSet.playTogether(scaleX, scaleY);

            animators.add(instanceAnimSet);
        } else if (sequence == 1) {

            // Example at mRatio 2 (a 1356 px wide banner): X goes from -54 to -160 px and Y ends
            // at -30 px; (int) truncates each offset before negation.
            translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int)(27 * mRatio), -(int)(80 * mRatio));
            translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int)(15 * mRatio));

            scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1f, 1.1f);
            scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1f, 1.1f);

            instanceAnimSet.setDuration((long)(kenBurns) * 1000L);
            instanceAnimSet.setStartDelay((long)(delay * 1000));
            instanceAnimSet.playTogether(translationX, translationY, scaleX, scaleY);

            animators.add(instanceAnimSet);

        } else {

            // The double negation gives positive offsets, moving the photo right and down; at
            // mRatio 1, X goes from 17 to 64 px and Y ends at 7 px.
            translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int)(-17 * mRatio), -(int)(-64 * mRatio));
            translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int)(-7 * mRatio));

            scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1f, 1.075f);
            // X and Y scale differ here (1.075 against 1.1), as this photo is laid out 1.15 times
            // wide but only 1.075 times tall.
            scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1f, 1.1f);

            instanceAnimSet.setDuration((long)(kenBurns) * 1000L);
            instanceAnimSet.setStartDelay((long)(delay * 1000));
            instanceAnimSet.playTogether(translationX, translationY, scaleX, scaleY);

            animators.add(instanceAnimSet);
        }

    }

    /**
     * executionType 0 builds the opening move of the first-role photo; any other value builds a 1
     * ms return to rest. The opening values lie part way along the matching chooseAnimation motion
     * (scale 1.03 rather than 1.1 for sequence 0), so the first photo starts mid-motion.
     */
    protected void chooseInstanceAnimation(ArrayList<Animator> animators, ImageView imageView, float delay, int sequence, int executionType) {

        ObjectAnimator scaleX;
        ObjectAnimator scaleY;
        ObjectAnimator translationX;
        ObjectAnimator translationY;

        AnimatorSet instanceAnimSet = new AnimatorSet();

        if (executionType == 0) {

            if (sequence == 0) {

                scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.03f, 0.88f);
                scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.03f, 0.88f);

                // (long)(8.05 - 2.5) truncates 5.55 to 5, so this zoom lasts 5000 ms rather than
                // the 8000 ms used for sequences 1 and 2; in each case the photo has faded out by
                // 5550 ms.
                instanceAnimSet.setDuration((long)(kenBurns - fade) * 1000L);
                instanceAnimSet.setStartDelay((long)(delay * 1000));
                instanceAnimSet.playTogether(scaleX, scaleY);

                animators.add(instanceAnimSet);
            } else if (sequence == 1) {

                translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int)(45 * mRatio), -(int)(80 * mRatio));
                translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int)(4 * mRatio), -(int)(15 * mRatio));

                scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.0265f, 1.1f);
                scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0265f, 1.1f);

                instanceAnimSet.setDuration((long)(kenBurns) * 1000L);
                instanceAnimSet.setStartDelay((long)(delay * 1000));
                instanceAnimSet.playTogether(translationX, translationY, scaleX, scaleY);

                animators.add(instanceAnimSet);

            } else {

                translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, -(int)(-27 * mRatio), -(int)(-64 * mRatio));
                translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, -(int)(-2 * mRatio), -(int)(-7 * mRatio));

                scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1.02f, 1.075f);
                scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1.0265f, 1.1f);

                instanceAnimSet.setDuration((long)(kenBurns) * 1000L);
                instanceAnimSet.setStartDelay((long)(delay * 1000));
                instanceAnimSet.playTogether(translationX, translationY, scaleX, scaleY);

                animators.add(instanceAnimSet);
            }

        } else {

            if (sequence == 0) {

                // Only scale is reset for sequence 0, because that motion never translates the
                // photo.
                scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, 1f);
                scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, 1f);

                instanceAnimSet.setDuration(1);
                instanceAnimSet.setStartDelay((long)(delay * 1000));
                instanceAnimSet.playTogether(scaleX, scaleY);

                animators.add(instanceAnimSet);
            } else if (sequence == 1) {

                translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, (float)0);
                translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, (float)0);

                scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, (float)1);
                scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, (float)1);

                instanceAnimSet.setDuration(1);
                instanceAnimSet.setStartDelay((long)(delay * 1000));
                instanceAnimSet.playTogether(translationX, translationY, scaleX, scaleY);

                animators.add(instanceAnimSet);

            } else {

                translationX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_X, (float)0);
                translationY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.TRANSLATION_Y, (float)0);

                scaleX = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_X, (float)1);
                scaleY = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.SCALE_Y, (float)1);

                instanceAnimSet.setDuration(1);
                instanceAnimSet.setStartDelay((long)(delay * 1000));
                instanceAnimSet.playTogether(translationX, translationY, scaleX, scaleY);

                animators.add(instanceAnimSet);
            }

        }

    }

    /**
     * Pausing keeps each set's position, and resumeAllAnimatorSet continues from it; sets cleared
     * by destroy are skipped.
     */
    public void pauseAllAnimatiorSet() {
        if (mInstanceAnimatorSet != null) {
            mInstanceAnimatorSet.pause();
        }
        if (mFirstAnimatorSet != null) {
            mFirstAnimatorSet.pause();
        }
        if (mSecondAnimatorSet != null) {
            mSecondAnimatorSet.pause();
        }
        if (mThirdAnimatorSet != null) {
            mThirdAnimatorSet.pause();
        }
    }

    public void resumeAllAnimatorSet() {
        if (mInstanceAnimatorSet != null) {
            mInstanceAnimatorSet.resume();
        }
        if (mFirstAnimatorSet != null) {
            mFirstAnimatorSet.resume();
        }
        if (mSecondAnimatorSet != null) {
            mSecondAnimatorSet.resume();
        }
        if (mThirdAnimatorSet != null) {
            mThirdAnimatorSet.resume();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // The overlay is visible only while the banner is pressed.
        if (pressed) {
            mOverlayView.setVisibility(View.VISIBLE);
        } else {
            mOverlayView.setVisibility(View.GONE);
        }
    }

    /**
     * num rotates the photo ids across roles: num 0 maps a, b, c to first, second, third; num 1
     * maps them to third, first, second; num 2 maps them to second, third, first.
     */
    private void setFirstImage(ImageView first) {
        if (num == 0) {
            mFirstImage = first;
        } else if (num == 1) {
            mThirdImage = first;
        } else {
            mSecondImage = first;
        }
    }

    private void setSecondImage(ImageView second) {
        if (num == 0) {
            mSecondImage = second;
        } else if (num == 1) {
            mFirstImage = second;
        } else {
            mThirdImage = second;
        }
    }

    private void setThirdImage(ImageView third) {
        if (num == 0) {
            mThirdImage = third;
        } else if (num == 1) {
            mSecondImage = third;
        } else {
            mFirstImage = third;
        }
    }


    // Animation

    private void setInstanceAnimation() {
        // A fresh list and set are built here, and all children play together, ordered only by
        // their own delays: the move from 0, the fade-out from 3050 to 5550 ms and the reset at
        // 8050 ms.
        mAnimators = new ArrayList<>();
        mInstanceAnimatorSet = new AnimatorSet();

        // sequence follows num, matching the layout setImageViews gives mFirstImage for that num.
        if (num == 0) {
            chooseInstanceAnimation(mAnimators, mFirstImage, 0, 0, 0);
        } else if (num == 1) {
            chooseInstanceAnimation(mAnimators, mFirstImage, 0, 1, 0);
        } else {
            chooseInstanceAnimation(mAnimators, mFirstImage, 0, 2, 0);
        }

        ObjectAnimator fadeOut = GlobalAnimator.getObjectAnimator(mFirstImage, GlobalAnimator.Property.ALPHA, 0f);
        fadeOut.setDuration((long)(fade * 1000));
        // (8.05 - 2 × 2.5) × 1000 = 3050 ms, the moment the second set starts fading its photo in,
        // so the two photos cross-fade.
        fadeOut.setStartDelay((long)((kenBurns - fade * 2) * 1000));
        mAnimators.add(fadeOut);

        if (num == 0) {
            // A delay of 8.05 s gives 8050 ms, after the fade-out has ended, so the 1 ms reset to
            // rest happens while the photo is invisible.
            chooseInstanceAnimation(mAnimators, mFirstImage, kenBurns, 0, 1);
        } else if (num == 1) {
            chooseInstanceAnimation(mAnimators, mFirstImage, kenBurns, 1, 1);
        } else {
            chooseInstanceAnimation(mAnimators, mFirstImage, kenBurns, 2, 1);
        }

        mInstanceAnimatorSet.playTogether(mAnimators);

    }

    /**
     * Cycle for the first-role photo, timed from the set's start: move from 8600 to 16600 ms,
     * fade-in 8600 to 11100, fade-out 14150 to 16650. The set therefore ends after 16650 ms, the
     * same length as the second and third cycles.
     */
    private void setFirstAnimation() {

        if (num == 0) {
            chooseAnimation(mFirstAnimators, mFirstImage, 8.6f, 0);
        } else if (num == 1) {
            chooseAnimation(mFirstAnimators, mFirstImage, 8.6f, 1);
        } else {
            chooseAnimation(mFirstAnimators, mFirstImage, 8.6f, 2);
        }

        ObjectAnimator fadeIn = GlobalAnimator.getObjectAnimator(mFirstImage, GlobalAnimator.Property.ALPHA, 1f);
        fadeIn.setDuration((long)(fade * 1000));
        fadeIn.setStartDelay((long)(8600));

        mFirstAnimators.add(fadeIn);

        ObjectAnimator fadeOut = GlobalAnimator.getObjectAnimator(mFirstImage, GlobalAnimator.Property.ALPHA, 0f);
        fadeOut.setDuration((long)(fade * 1000));
        fadeOut.setStartDelay((long)(14150));

        mFirstAnimators.add(fadeOut);

        mFirstAnimatorSet.playTogether(mFirstAnimators);

        // Restarting from onAnimationEnd makes the cycle loop, and the zero delay keeps later
        // cycles from waiting the initial 5500 ms again.
        mFirstAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (Objects.nonNull(mFirstAnimatorSet)) {
                    mFirstAnimatorSet.setStartDelay(0);
                    mFirstAnimatorSet.start();
                }
            }
        });

    }

    /**
     * Second-role cycle: fade-in from 3050 to 5550 ms, move from 3050 to 11050, fade-out from 8600
     * to 11100.
     */
    private void setSecondAnimation() {

        ObjectAnimator fadeIn = GlobalAnimator.getObjectAnimator(mSecondImage, GlobalAnimator.Property.ALPHA, 1f);
        fadeIn.setDuration((long)(fade * 1000));
        fadeIn.setStartDelay((long)(3050));

        mSecondAnimators.add(fadeIn);

        // For num 0, 1 and 2 the second role gets sequence 1, 2 and 0, the same layouts
        // setImageViews gives it.
        if (num == 0) {
            chooseAnimation(mSecondAnimators, mSecondImage, 3.05f, 1);
        } else if (num == 1) {
            chooseAnimation(mSecondAnimators, mSecondImage, 3.05f, 2);
        } else {
            chooseAnimation(mSecondAnimators, mSecondImage, 3.05f, 0);
        }

        ObjectAnimator fadeOut = GlobalAnimator.getObjectAnimator(mSecondImage, GlobalAnimator.Property.ALPHA, 0f);
        fadeOut.setDuration((long)(fade * 1000));
        fadeOut.setStartDelay((long)(8600));

        mSecondAnimators.add(fadeOut);

        // Fades an already transparent photo to 0 from 14150 to 16650 ms; nothing shows, but the
        // cycle stretches to 16650 ms, keeping this set's restarts in step with the other two.
        ObjectAnimator dummyFade = GlobalAnimator.getObjectAnimator(mSecondImage, GlobalAnimator.Property.ALPHA, 0f);
        dummyFade.setDuration((long)(fade * 1000));
        dummyFade.setStartDelay((long)(14150));

        mSecondAnimators.add(dummyFade);

        mSecondAnimatorSet.playTogether(mSecondAnimators);

        mSecondAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (Objects.nonNull(mSecondAnimatorSet)) {
                    // No delay needs clearing here, since this set never had one.
                    mSecondAnimatorSet.start();
                }
            }
        });

    }

    /**
     * Third-role cycle: fade-in from 8600 ms as the second photo fades out, move from 8600 to
     * 16600, fade-out from 14150 to 16650, near the first photo's fade-in at 14100.
     */
    private void setThirdAnimation() {

        ObjectAnimator fadeIn = GlobalAnimator.getObjectAnimator(mThirdImage, GlobalAnimator.Property.ALPHA, 1f);
        fadeIn.setDuration((long)(fade * 1000));
        fadeIn.setStartDelay((long)(8600));

        mThirdAnimators.add(fadeIn);

        if (num == 0) {
            chooseAnimation(mThirdAnimators, mThirdImage, 8.6f, 2);
        } else if (num == 1) {
            chooseAnimation(mThirdAnimators, mThirdImage, 8.6f, 0);
        } else {
            chooseAnimation(mThirdAnimators, mThirdImage, 8.6f, 1);
        }

        ObjectAnimator fadeOut = GlobalAnimator.getObjectAnimator(mThirdImage, GlobalAnimator.Property.ALPHA, 0f);
        fadeOut.setDuration((long)(fade * 1000));
        fadeOut.setStartDelay((long)(14150));

        mThirdAnimators.add(fadeOut);

        mThirdAnimatorSet.playTogether(mThirdAnimators);

        mThirdAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (Objects.nonNull(mThirdAnimatorSet)) {
                    mThirdAnimatorSet.start();
                }
            }
        });
    }

    /**
     * Sizes and anchors the three photos for num, then sets their starting alphas. The parameters
     * arrive in the order right, left, top, bottom.
     */
    protected void setImageViews(int right, int left, int top, int bottom) {

        // Example: a 678 px wide banner gives mRatio 1, and a 1017 px one gives 1.5.
        mRatio = (float) (right - left) / 678;

        if (num == 0) {
            // The sequence-0 photo is 1.1764705 times the banner and centred by pinning all four
            // sides to the parent; a 678 x 300 banner gives 797 x 352 px.
            mSet.constrainWidth(mFirstImage.getId(), (int)((right - left) * 1.1764705f));
            mSet.constrainHeight(mFirstImage.getId(), (int)((bottom - top) * 1.1764705f));

            mSet.connect(mFirstImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mFirstImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            mSet.connect(mFirstImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            mSet.connect(mFirstImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

            // The sequence-1 photo is 1.15 times in both directions and pinned top-left, so its
            // overhang on the right and bottom covers the banner while it shifts left and up.
            mSet.constrainWidth(mSecondImage.getId(), (int)((right - left) * 1.15f));
            mSet.constrainHeight(mSecondImage.getId(), (int)((bottom - top) * 1.15f));

            mSet.connect(mSecondImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mSecondImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

            // The sequence-2 photo is pinned top-right, so its overhang on the left and bottom
            // covers the banner while it shifts right and down.
            mSet.constrainWidth(mThirdImage.getId(), (int)((right - left) * 1.15f));
            mSet.constrainHeight(mThirdImage.getId(), (int)((bottom - top) * 1.075f));

            mSet.connect(mThirdImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mThirdImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        } else if (num == 1) {
            // The same three layouts, given to the roles as num rotated them, so each role's
            // layout matches the sequence its animations use.
            mSet.constrainWidth(mThirdImage.getId(), (int)((right - left) * 1.1764705f));
            mSet.constrainHeight(mThirdImage.getId(), (int)((bottom - top) * 1.1764705f));

            mSet.connect(mThirdImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mThirdImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            mSet.connect(mThirdImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            mSet.connect(mThirdImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

            mSet.constrainWidth(mFirstImage.getId(), (int)((right - left) * 1.15f));
            mSet.constrainHeight(mFirstImage.getId(), (int)((bottom - top) * 1.15f));

            mSet.connect(mFirstImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mFirstImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

            mSet.constrainWidth(mSecondImage.getId(), (int)((right - left) * 1.15f));
            mSet.constrainHeight(mSecondImage.getId(), (int)((bottom - top) * 1.075f));

            mSet.connect(mSecondImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mSecondImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        } else {
            mSet.constrainWidth(mSecondImage.getId(), (int)((right - left) * 1.1764705f));
            mSet.constrainHeight(mSecondImage.getId(), (int)((bottom - top) * 1.1764705f));

            mSet.connect(mSecondImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mSecondImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            mSet.connect(mSecondImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            mSet.connect(mSecondImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

            mSet.constrainWidth(mThirdImage.getId(), (int)((right - left) * 1.15f));
            mSet.constrainHeight(mThirdImage.getId(), (int)((bottom - top) * 1.15f));

            mSet.connect(mThirdImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mThirdImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

            mSet.constrainWidth(mFirstImage.getId(), (int)((right - left) * 1.15f));
            mSet.constrainHeight(mFirstImage.getId(), (int)((bottom - top) * 1.075f));

            mSet.connect(mFirstImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mFirstImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        }

        // CENTER_CROP fills each enlarged view with its photo without distortion.
        mFirstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSecondImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mThirdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // bringToFront moves the visible text layout to the end of the child order, so it draws
        // above the photos.
        if (checkPremiumMember()) {
            mPurchasedLayout.bringToFront();
        } else {
            mDefaultLayout.bringToFront();
        }

        // Writes the collected sizes and anchors onto the children with matching ids in this
        // layout.
        mSet.applyTo(this);

        // Only the first-role photo starts visible; the fade-ins of the second and third sets
        // assume the other two begin at 0.
        mFirstImage.setAlpha(1f);
        mSecondImage.setAlpha(0f);
        mThirdImage.setAlpha(0f);
    }

    /**
     * Does nothing when the title view was not found during inflation; text is a resource key
     * looked up through GlobalResource.
     */
    public void setMainTitleText(String text) {
        if (mMainTitleText != null) {
            mMainTitleText.setText(GlobalResource.getString(text));
        }
    }

    public void setSubTitleText(String text) {
        if (mSubTitleText != null) {
            mSubTitleText.setText(GlobalResource.getString(text));
        }
    }

    /**
     * Without premium, the date text is left as it is; with it, the settings_since_date string is
     * filled with the formatted purchase date.
     */
    public void setPurchasedDateText() {

        if (mDateText == null) {
            return;
        }

        if (GlobalPayment.ownedPremium()) {
            String dataText = getDateFormattedString(GlobalPayment.getPurchasedDate());
            String formatTxt = String.format(GlobalResource.getString("settings_since_date"), dataText);

            mDateText.setText(formatTxt);
        }
    }

    public String getDateFormattedString(Date purchaseDate) {

        // Long date style in the first locale of the app context's configuration, so the wording
        // and field order follow that locale.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, GlobalContext.context().getResources().getConfiguration().getLocales().get(0));

        return df.format(purchaseDate);
    }

}
