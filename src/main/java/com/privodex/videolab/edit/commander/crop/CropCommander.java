/*
 * Runs a crop editing screen for the focused asset clip. initImages builds the editing bitmap: the
 * clip image is cropped to its leading rect and transformed. It also records that bitmap's size
 * and the leading size that crop coordinates refer to. initFinalizeBack then posts a pass that
 * sizes the image view and lays a CropLayout over it, along with a row of ratio buttons. Holding
 * the title plays an animated preview of the crop. Apply and getCommandOptionMap turn the crop
 * back into source coordinates through getTransformRect and the leading offset, so initImages and
 * initCropLayout must have run before them.
 */
package com.privodex.videolab.edit.commander.crop;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.av.AVUtil;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.GuidelineCommander;

import java.util.List;
import java.util.Objects;

public class CropCommander extends GuidelineCommander {

    /**
     * Transformed clip image shown for editing; initImages also stores the same instance in
     * mPreviewBitmap, and onDestroy recycles it.
     */
    private Bitmap mEditingBitmap;
    /**
     * Temporary view holding the cropped bitmap during a title press; it is added to mPlayLayout
     * by showPreviewAnimation and removed when the hide animation completes.
     */
    private ImageView mCropPreview;
    /**
     * Coordinate space of the crop: the leading rect size (width and height swapped for 90/270
     * orientation with no rotation), or the natural size when rotated; getTransformRect mirrors
     * edges within it.
     */
    private Size mEditingImageLeadingSize;
    /**
     * Pixel size of mEditingBitmap, used to scale the on-screen crop rect into bitmap pixels for
     * the preview.
     */
    private Size mEditingImageSize;

    private RefImageView mCropEditImageView;
    private CropLayout mCropLayout;

    private HorizontalScrollView mCropHorizontalScrollView;
    private RefConstraintLayout mCropScrollLayout;
    private ImageView mCurrentCropRatioButton;
    private RefConstraintLayout mCropPlayWrapLayout;

    /**
     * Passed as the duration of both the show and hide preview animations.
     */
    private float previewAnimationDuration = 0.2f;
    private boolean isApplyAvailable = true;

    /**
     * Both animators are kept so onTitleLayout can ignore title handling while either one is still
     * running.
     */
    private Animator startPreviewAnimator;
    private Animator hidePreviewAnimator;

    /**
     * Preview position captured just before the show animation; the hide animation moves the
     * preview back to this point.
     */
    private float beforeAnimationPreviewX;
    private float beforeAnimationPreviewY;

    @Override
    public Class defaultCommandClass() {
        return CropCommand.class;
    }

    @Override
    public String defaultTitle() {
        return GlobalResource.getString("crop");
    }

    @Override
    public int defaultNoticeMarginHeight() {
        return GlobalResource.getPxInt(-55.0f);
    }

    /**
     * Goes with performCommandApply, which hands getEditedCommand() to the listener.
     */
    @Override
    public boolean useEditedCommand() {
        return true;
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_crop_commander;
    }

    @Override
    public int defaultControlHeightId() {
        return 0;
    }

    @Override
    public int defaultContentHeightId() {
        return R.dimen.av_crop_commander_content_height;
    }

    @Override
    public void initChildView(View childView) {
        super.initChildView(childView);


        if (childView instanceof RefConstraintLayout && childView.getId() == R.id.av_crop_play_wrap_layout) {
            mCropPlayWrapLayout = (RefConstraintLayout) childView;
        }

        if (childView instanceof RefImageView && childView.getId() == R.id.av_crop_edit_image_view) {
            mCropEditImageView = (RefImageView) childView;
            // Shows whatever mEditingBitmap holds at this moment, which is null unless initImages
            // has already run.
            mCropEditImageView.setImageBitmap(mEditingBitmap);
            mCropEditImageView.setAdjustViewBounds(true);
        }

        if (childView instanceof HorizontalScrollView && childView.getId() == R.id.av_crop_scroll_view) {
            mCropHorizontalScrollView = (HorizontalScrollView) childView;
        }

        if (childView instanceof RefConstraintLayout && childView.getId() == R.id.av_crop_scroll_layout) {
            mCropScrollLayout = (RefConstraintLayout) childView;
        }

        if (childView instanceof CropTitleLayout && childView.getId() == com.privodex.R.id.av_title_layout) {
            // Text and listener go on the inherited mTitleLayout rather than on childView;
            // pressing and releasing it drives the crop preview.
            mTitleLayout.setText(defaultTitle());

            mTitleLayout.setOnTouchListener(mOnCropTitlePreviewTouchListener);
        }
    }

    @Override
    protected void initDetails() {
        super.initDetails();
    }

    @Override
    protected void initImages() {
        super.initImages();

        // Image 셋팅을 위해 editing 중인 AssetClip 을 가져옴.
        if (mEditingFocusedClip != null && mEditingFocusedClip instanceof AssetClip) {
            AssetClip assetClip;

            assetClip = (AssetClip) mEditingFocusedClip;

            // When no bitmap comes back, none of the editing fields are set.
            Bitmap originalResizeBitmap = AVUtil.getOriginalResizedBitmap(assetClip);

            if (originalResizeBitmap != null) {

                Size originalSize = new Size(originalResizeBitmap.getWidth(), originalResizeBitmap.getHeight());

                Bitmap cropBitmap = AVUtil.getCropBitmap(originalResizeBitmap,
                        assetClip.getLeadingRect(),
                        assetClip.getNaturalSize(),
                        assetClip.getSize());

                // The source is recycled only when the crop produced a different bitmap; recycling
                // the same instance would free the bitmap still passed on to
                // getTransformWithImage.
                if (!originalResizeBitmap.equals(cropBitmap)) {
                    originalResizeBitmap.recycle();
                }

                Bitmap transformBitmap = AVUtil.getTransformWithImage(cropBitmap, assetClip);

                // Same rule for the transform step: cropBitmap is freed only when a new bitmap
                // replaced it.
                if (!cropBitmap.equals(transformBitmap)) {
                    cropBitmap.recycle();
                }

                // Cropped size, raw size.
                mEditingImageLeadingSize = new Size(assetClip.getLeadingRect().size);

                // Example: a 1920x1080 leading rect with orientation 90 and rotation 0 becomes
                // 1080x1920; any nonzero rotation uses the natural size truncated to ints instead.
                if (assetClip.getRotation() == 0) {
                    if (assetClip.getOrientation() == Orientation.DEGREE_90 || assetClip.getOrientation() == Orientation.DEGREE_270) {
                        mEditingImageLeadingSize = new Size(mEditingImageLeadingSize.height, mEditingImageLeadingSize.width);
                    }
                } else {

                    SizeF naturalSize = assetClip.getNaturalSize();

                    mEditingImageLeadingSize = new Size((int) naturalSize.width, (int) naturalSize.height);
                }

                mEditingImageSize = new Size(transformBitmap.getWidth(), transformBitmap.getHeight());

                // Set Bitmap.
                mPreviewBitmap = mEditingBitmap = transformBitmap;
            }
        }
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // Once the play wrap layout is laid out, so its size is known.
        mBaseLayout.post(() -> {
        // Fits the bitmap's aspect inside the wrap layout's content area; for example a 1000x500
        // bitmap in an 800x800 area gives an 800x400 frame.
        com.privodex.geometry.RectF imageViewRect = getTargetViewSizeRect(new SizeF(mEditingBitmap.getWidth(), mEditingBitmap.getHeight()));

        // The image view gets exactly the fitted size, so its bounds match the frame that
        // CropLayout is placed on.
        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams(imageViewRect.widthInt(), imageViewRect.heightInt());
        mCropEditImageView.setLayoutParams(layoutParams);
        mCropEditImageView.invalidate();

        // The fitted frame is measured inside the padded area, so its origin is offset on both
        // axes by the play wrap layout padding dimension before CropLayout receives it.
        imageViewRect.origin.x += GR.dimenInt("av_crop_commander_play_wrap_layout_padding");
        imageViewRect.origin.y += GR.dimenInt("av_crop_commander_play_wrap_layout_padding");

        // initCropLayout must come first: the ratio button handlers set up next call
        // mCropLayout.setSelectedCropRatio.
        initCropLayout(imageViewRect.toRectF());
        initCropContentLayout();
        });
    }

    @Override
    public void performCommandApply(boolean fixTime, Runnable handler) {

        performCommandTotal();
        buttonEventLogWithTag("Apply");

        Time time = null;
        if (mEditingFocusedClip != null) {

            time = mEditingFocusedClip.getLeadingStart();
        }
        // 0 이 아닌 leading 시작 시간은 조금 뒤로 보정.
        if (!time.isZero()) {
            time = time.add(new Time(0.0010));
        }

        if (Objects.nonNull(mListener)) {

            // applyEventLog and the result both run after initCropLayout, since the log reads the
            // ratio tag from mCropLayout.
            ApplyResult result = ApplyResult.newResult(getEditedCommand(), ApplyResult.Type.NORMAL, mEditingTrack, mEditingFocusedClip, time, fixTime, true, handler);

            // The event is logged before the listener receives the result.
            applyEventLog();
            mListener.onCommandApply(this, result);
        }
    }

    @Override
    public void performBack() {
        // The cancel event is logged before the inherited back handling runs.
        buttonEventLogWithTag("Cancel");
        super.performBack();
    }

    private com.privodex.geometry.RectF getTargetViewSizeRect(SizeF targetSize) {

        // Only the width and height of this rect are used; paddings are subtracted so the frame
        // fits where the image view sits inside the wrap layout.
        Rect editImageViewSize = PositionUtil.getRectOnParent(mCropPlayWrapLayout);

        // Fitted inside the wrap layout's padding, where the image view lies.
        return GLUtilFrame.getAspectFitFrame(targetSize, new SizeF(editImageViewSize.width() - mCropPlayWrapLayout.getPaddingLeft() - mCropPlayWrapLayout.getPaddingRight(),
                editImageViewSize.height() - mCropPlayWrapLayout.getPaddingTop() - mCropPlayWrapLayout.getPaddingBottom()));
    }

    //==================================================================================================================
    //  Crop ImageView Editing Layout
    //==================================================================================================================

    public void initCropLayout(RectF editImageViewRect) {

        // A new CropLayout is made on each call and added to mPlayLayout last, so it sits above
        // the image view.
        mCropLayout = new CropLayout(getContext());

        // getCommandOptionMap treats getOriginalRect as lying in this leading size, while
        // getCropRect stays in on-screen image view pixels.
        mCropLayout.init(editImageViewRect, mEditingImageLeadingSize.width, mEditingImageLeadingSize.height);

        mCropLayout.setOnTouchListener((view, event) -> {

            mCropLayout.onTouchAction(view, event);
            // Returning true consumes every touch, so the CropLayout keeps receiving the rest of
            // each gesture after its down event.
            return true;
        });

        mPlayLayout.addView(mCropLayout);
    }

    //==================================================================================================================
    //  Crop ImageView Ratio Layout
    //==================================================================================================================

    private void initCropContentLayout() {

        if (mCropHorizontalScrollView != null && mCropScrollLayout != null) {

            int numChildren = mCropScrollLayout.getChildCount();

            // 첫번째 버튼 선택.
            if (mCropScrollLayout.getChildAt(0) != null && mCropScrollLayout.getChildAt(0) instanceof ImageView) {
                // The first button starts selected; its tag, set below, is index 0.
                mCurrentCropRatioButton = (ImageView) mCropScrollLayout.getChildAt(0);
                mCurrentCropRatioButton.setSelected(true);
            } else {
                try {
                    throw new Throwable("mCropScrollLayout.getChildAt(0) invalidate type");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Every child is cast to ImageView, so any other child type throws a
            // ClassCastException here.
            for (int i = 0; i < numChildren; i++) {

                ImageView button = (ImageView) mCropScrollLayout.getChildAt(i);
                // The index tag is the ratio id passed to setSelectedCropRatio and later mapped to
                // a name in applyEventLog, where 0 to 11 have names.
                button.setTag(i);
                button.setOnClickListener((view) -> {

                    // A click on the already-selected button does nothing, and all clicks are
                    // ignored when no first button was selected.
                    if (mCurrentCropRatioButton != null && view != mCurrentCropRatioButton) {
                        mCurrentCropRatioButton.setSelected(false);
                        view.setSelected(true);
                        mCurrentCropRatioButton = (ImageView) view;

                        // 1. crop layout 의 ratio 바꿔주기.
                        mCropLayout.setSelectedCropRatio((int) view.getTag());

                        // 2. scroll view 가 적당한 위치로 가게 만들기.
                        int offsetX = mCropHorizontalScrollView.getScrollOffsetXToDisplayCenter((int) view.getX(), view.getWidth());
                        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {

                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {
                                holders.add(GlobalAnimator.getVVH(mCropHorizontalScrollView, GlobalAnimator.getScrollXHolder(offsetX)));
                            }
                        });
                    }
                });
            }
        } else {

            // Only one message is printed: when both views are null, only the scroll view is
            // reported.
            if (mCropHorizontalScrollView == null) {

                try {
                    throw new Throwable("mCropHorizontalScrollView is null");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (mCropScrollLayout == null) {

                try {
                    throw new Throwable("mCropScrollLayout is null");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void performCommandBack(boolean fixTime, Runnable handler) {

        if (Objects.nonNull(mListener)) {

            // Unlike apply, the time starts at zero when there is no focused clip; with no
            // listener nothing happens at all.
            Time time = Time.zero();
            if (mEditingFocusedClip != null) {
                time = mEditingFocusedClip.getLeadingStart();
            }

            // 0 이 아닌 leading 시작 시간은 조금 뒤로 보정.
            if (!time.isZero()) {
                time = time.add(new Time(0.0010));
            }
            mListener.onCommandBack(this, CommanderBase.BackResult.newResult(time, mEditingFocusedClip, fixTime, true, handler));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the shared editing bitmap; the animators are only dereferenced here.
        if (mEditingBitmap != null) {
            mEditingBitmap.recycle();
            mEditingBitmap = null;
        }

        startPreviewAnimator = null;
        hidePreviewAnimator = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    View.OnTouchListener mOnCropTitlePreviewTouchListener = (view, motionEvent) -> {

        switch (motionEvent.getActionMasked()) {
            // Returning true on ACTION_DOWN is what makes Android deliver the matching UP or
            // CANCEL to this listener, where the preview is hidden.
            case MotionEvent.ACTION_DOWN:

                buttonEventLogWithTag("CropPreview");

                showPreviewAnimation();
                String previewString = GlobalResource.getString("crop_preview");
                CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, previewString, false, false, false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                hidePreviewAnimation();
                CommanderAddNotice.hideAllNotice();
                break;
        }

        return true;
    };

    @Override
    public void onTitleLayout(TitleLayout titleLayout, View backView) {

        // Title layout handling is skipped while either preview animation runs, so a press during
        // the animation leaves the title state alone.
        if (startPreviewAnimator != null && startPreviewAnimator.isRunning()) {
            return;
        }

        if (hidePreviewAnimator != null && hidePreviewAnimator.isRunning()) {
            return;
        }

        super.onTitleLayout(titleLayout, backView);
    }

    private void showPreviewAnimation() {

        // A new press before the last hide finished leaves an old preview behind; it is removed
        // before another is built.
        if (mCropPreview != null) {
            mPlayLayout.removeView(mCropPreview);
        }

        // Image view bounds in mPlayLayout coordinates; the crop rect is relative to this box.
        RectF playLayoutRect = PositionUtil.getRawRectFOnParent(mCropEditImageView, mPlayLayout);

        // Screen-to-bitmap scale; for example a 1000-px-wide bitmap in a 500-px view gives ratioX
        // 2, so a crop at x 100 with width 200 reads bitmap pixels 200 to 600.
        float ratioX = mEditingImageSize.width / playLayoutRect.width();
        float ratioY = mEditingImageSize.height / playLayoutRect.height();

        Rect cropRect = new Rect();
        mCropLayout.getCropRect().round(cropRect);

        if (cropRect.width() > 0 && cropRect.height() > 0) {

            Bitmap beforeBitmap = mEditingBitmap;

            // crop 된 bitmap.
            int cropWidth = Math.min((int) (cropRect.width() * ratioX), beforeBitmap.getWidth());
            int cropHeight = Math.min((int) (cropRect.height() * ratioY), beforeBitmap.getHeight());

            if (cropWidth > 0 && cropHeight > 0) {

                Bitmap croppedBitmap = Bitmap.createBitmap(beforeBitmap
                        , (int) (cropRect.left * ratioX)
                        , (int) (cropRect.top * ratioY)
                        , cropWidth
                        , cropHeight);

                Log.ast("left + width : " + (int) (cropRect.left * ratioX + Math.min((int) (cropRect.width() * ratioX), beforeBitmap.getWidth())));
                Log.ast("top + height : " + (int) (cropRect.top * ratioY + Math.min((int) (cropRect.height() * ratioY), beforeBitmap.getHeight())));
                Log.ast("beforeBitmap : " + beforeBitmap.getWidth() + " x " + beforeBitmap.getHeight());
                Log.ast("croppedBitmap : " + croppedBitmap.getWidth() + " x " + croppedBitmap.getHeight());

                // The crop rect is relative to the image view, so adding the view's origin puts
                // the preview exactly over the crop area.
                int croppedPreviewLeft = (int) (cropRect.left + playLayoutRect.left);
                int croppedPreviewTop = (int) (cropRect.top + playLayoutRect.top);

                // The view is sized to the on-screen crop rect, and FIT_XY stretches the
                // pixel-scaled bitmap back to that size.
                ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentSideParams(cropRect.width(), cropRect.height(), Gravity.CENTER);
                mCropPreview = new ImageView(getContext());
                mCropPreview.setLayoutParams(layoutParams);
                mCropPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                mCropPreview.setImageBitmap(croppedBitmap);
                mCropPreview.setX(croppedPreviewLeft);
                mCropPreview.setY(croppedPreviewTop);

                // Adding at the child count places the preview above every other child, including
                // the CropLayout.
                int lastIndex = mPlayLayout.getChildCount();
                mPlayLayout.addView(mCropPreview, lastIndex);

                // play 레이아웃에 fitScale 맞춘 mCropPreview 넣어서 향후 animation 처리.

                // 이동 x, y 좌표, 확대 scale
                int movedX = (int) (playLayoutRect.centerX() - cropRect.width() / 2);
                int movedY = (int) (playLayoutRect.centerY() - cropRect.height() / 2);

                // The smaller ratio lets the scaled crop fit the box on both axes; an 800x400 box
                // and a 200x200 crop give min(4, 2) = 2.
                float scale = Math.min(playLayoutRect.width() / cropRect.width(), playLayoutRect.height() / cropRect.height());

                beforeAnimationPreviewX = mCropPreview.getX();
                beforeAnimationPreviewY = mCropPreview.getY();

                startPreviewAnimator = GlobalAnimator.animateViews(previewAnimationDuration, new GlobalAnimator.AnimatorsCallback() {

                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {

                        // The editor views are hidden when the animator is built, so only the
                        // preview shows while the title is held.
                        mCropEditImageView.setVisibility(View.INVISIBLE);
                        mCropLayout.setVisibility(View.INVISIBLE);
                        holders.add(GlobalAnimator.getVVH(mCropPreview, GlobalAnimator.getTranslationXYHolder(beforeAnimationPreviewX, beforeAnimationPreviewY, movedX, movedY)));
                        holders.add(GlobalAnimator.getVVH(mCropPreview, GlobalAnimator.getScaleXYHolder(scale, scale)));
                    }
                });
                startPreviewAnimator.start();

            }
        } else {
            // A zero-size crop rect only prints a stack trace; no preview or animator is made.
            try {
                throw new Throwable("cropRect size must be > 0");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void hidePreviewAnimation() {
        // Without a preview, for example after a zero-size crop, nothing is animated and the
        // editor views stay as they were.
        if (mCropPreview != null) {
            hidePreviewAnimator = GlobalAnimator.animateViews(previewAnimationDuration, new GlobalAnimator.AnimatorsCallback() {

                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {

                    // Returns the preview to the stored start position at scale 1.
                    holders.add(GlobalAnimator.getVVH(mCropPreview, GlobalAnimator.getTranslationXYHolder(beforeAnimationPreviewX, beforeAnimationPreviewY)));
                    holders.add(GlobalAnimator.getVVH(mCropPreview, GlobalAnimator.getScaleXYHolder(1f, 1f)));
                }

                @Override
                public void animatorCompleted(boolean isFirst) {
                    super.animatorCompleted(isFirst);

                    // Once the animation completes, the preview is removed and the editor views
                    // are shown again; each view is checked for null first.
                    if (mPlayLayout != null) {
                        mPlayLayout.removeView(mCropPreview);
                    }

                    if (mCropEditImageView != null) {
                        mCropEditImageView.setVisibility(View.VISIBLE);
                    }

                    if (mCropLayout != null) {
                        mCropLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            hidePreviewAnimator.start();
        }
    }

    @Override
    public OptionMap getCommandOptionMap() {

        OptionMap optionMap = super.getCommandOptionMap();

        // Crop rect in leading-size coordinates, not on-screen pixels.
        RectF cropRect = mCropLayout.getOriginalRect();

        com.privodex.geometry.Rect intCropRect = new com.privodex.geometry.Rect(cropRect);

        intCropRect.origin.x = (int) (intCropRect.origin.x * 1.0f);
        intCropRect.origin.y = (int) (intCropRect.origin.y * 1.0f);
        intCropRect.size.width = (int) (intCropRect.size.width * 1.0f);
        intCropRect.size.height = (int) (intCropRect.size.height * 1.0f);

        // flipped, rotated 들어가는 기준으로 실제 숫자 바꾸기.
        intCropRect = getTransformRect(intCropRect, mEditingImageLeadingSize);


        // crop rect 가 play 기준이므로, leading 기준으로 바꿔야함.

        if (!intCropRect.isZero()) {
            // Converts the rect to full source coordinates; for example a leading origin of (100,
            // 50) and a crop origin of (10, 20) give (110, 70).
            intCropRect.origin.x += mEditingFocusedClip.getLeadingRect().origin.x;
            intCropRect.origin.y += mEditingFocusedClip.getLeadingRect().origin.y;
        }

        // A rect with zero width or height stores nothing, leaving only the inherited options in
        // the map.
        if (intCropRect.width() != 0 && intCropRect.height() != 0) {
            optionMap.put("rect", intCropRect);
            optionMap.put(Command.Key.Option.CLIP_IDENTIFIER, mEditingFocusedClip.getIdentifier());

            // Sub crop 정보
            RectF yellowRect = PositionUtil.getRawRectFOnParent(mCropEditImageView, mRootLayout);

            // The on-screen crop rect, relative to the image view, is stored as "sub_values".
            com.privodex.geometry.Rect yellowIntRect = new com.privodex.geometry.Rect(mCropLayout.getCropRect());


            // position on commander
            yellowIntRect.setLeft((int) yellowRect.left + yellowIntRect.left());
            yellowIntRect.setTop((int) yellowRect.top + yellowIntRect.top());

            optionMap.put("sub_values", yellowIntRect);
        }

        return optionMap;
    }

    private com.privodex.geometry.Rect getTransformRect(com.privodex.geometry.Rect intCropRect, Size editingBitmapSize) {

        if (mEditingFocusedClip != null) {
            float w, h;

            // The edges are mirrored within the leading size, not the bitmap pixel size.
            w = editingBitmapSize.width;
            h = editingBitmapSize.height;

            // Distances from the rect to the left, top, right and bottom edges; a 1000x600 space
            // with rect (100, 50, 300x200) gives [100, 50, 600, 350].
            float[] origins = new float[]{
                    intCropRect.origin.x,
                    intCropRect.origin.y,
                    w - intCropRect.origin.x - intCropRect.size.width,
                    h - intCropRect.origin.y - intCropRect.size.height};

            // Adding 1080 before the modulo keeps negative degrees positive: -90 becomes 990 % 360
            // = 270.
            int degree = (int) (mEditingFocusedClip.getNaturalDegree() + 1080.0) % 360;
            // Quarter turns; for example 270 gives 3.
            int rotationIndex = (int) Math.round((double) degree / 90);
            Size cropRectSize = new Size(intCropRect.size.width, intCropRect.size.height);


            // The new x and y come from two consecutive edge distances: rotation 90 takes the top
            // distance as x and the right distance as y.
            int[] originIndex = new int[]{(rotationIndex + 0) % 4, (rotationIndex + 1) % 4};

            boolean isVerticalFliped = mEditingFocusedClip.getFlip() == Flip.VERTICAL;
            boolean isHorizontalFliped = mEditingFocusedClip.getFlip() == Flip.HORIZONTAL;

            // A quarter or three-quarter turn swaps the rect's width and height.
            if (rotationIndex == 1 || rotationIndex == 3) {
                cropRectSize = new Size(intCropRect.size.height, intCropRect.size.width);
            }

            // Adding 2 selects the opposite edge: left becomes right, or top becomes bottom for a
            // vertical flip.
            if (isHorizontalFliped) {
                originIndex[0] = (originIndex[0] + 2) % 4;
            }

            if (isVerticalFliped) {
                originIndex[1] = (originIndex[1] + 2) % 4;
            }

            return new com.privodex.geometry.Rect((int) origins[originIndex[0]],
                    (int) origins[originIndex[1]],
                    cropRectSize.width,
                    cropRectSize.height);
        } else {
            // With no focused clip the rect comes back unchanged.
            return intCropRect;
        }
    }

    private void buttonEventLogWithTag(final String tag) {
        GlobalLog.performSafety(() -> {

            // Only these three tags are logged; any other tag produces no event.
            if (tag.equalsIgnoreCase("Cancel") || tag.equalsIgnoreCase("Apply") || tag.equalsIgnoreCase("CropPreview")) {
                GlobalLog.logEvent("Crop", GlobalLog.getParam("Menu", tag));
            }
        });
    }

    private void applyEventLog() {
        GlobalLog.performSafety(() -> {
            // Maps ratio tags 0 to 11 to names in button order; any other tag logs an empty
            // string.
            String param = mCropLayout.getSelectedCropRatioTag() == 0 ? "FREE" :
                    mCropLayout.getSelectedCropRatioTag() == 1 ? "1:1" :
                            mCropLayout.getSelectedCropRatioTag() == 2 ? "2:3" :
                                    mCropLayout.getSelectedCropRatioTag() == 3 ? "3:2" :
                                            mCropLayout.getSelectedCropRatioTag() == 4 ? "3:4" :
                                                    mCropLayout.getSelectedCropRatioTag() == 5 ? "4:3" :
                                                            mCropLayout.getSelectedCropRatioTag() == 6 ? "4:5" :
                                                                    mCropLayout.getSelectedCropRatioTag() == 7 ? "GoldenRatio_Vertical" :
                                                                            mCropLayout.getSelectedCropRatioTag() == 8 ? "GoldenRatio_Horizontal" :
                                                                                    mCropLayout.getSelectedCropRatioTag() == 9 ? "9:16" :
                                                                                            mCropLayout.getSelectedCropRatioTag() == 10 ? "16:9" :
                                                                                                    mCropLayout.getSelectedCropRatioTag() == 11 ? "OriginalRatio" : "";

            GlobalLog.logEvent("Crop", GlobalLog.getParam("Menu", param));
        });
    }
}
