/*
 * Keeps the capture screen's layout state in one process-wide instance: a selected, a capturing
 * and a caching layout, each stored as a clone of what the caller passes, plus the index of the
 * slot being captured. Layout lists come either from keys resolved through LayoutManager or from a
 * built-in default collection, and both paths set selected and capturing to the first layout of
 * the first collection. The refresh methods push the capturing layout's current slot onto the
 * camera preview by sizing and offsetting the fit interface frame, setting the camera crop and
 * mask, and redrawing the layout button images with a blinking overlay. newManager must run before
 * getManager returns an instance, and after release both lists stay null until newManager builds a
 * fresh one.
 */
package com.privodex.zlegacy.glio.capture.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.function.layout.LayoutDrawer;
import com.privodex.function.layout.LayoutManager;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.zlegacy.glio.camera.GLIOCamera;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureLayoutManager {

    /**
     * Replaced on every newManager call; getManager returns null before the first call and after
     * releaseManager.
     */
    private static GLIOCaptureLayoutManager sharedInstance;

    private final String TAG = "JBGLCaptureLayoutMan.";

    private Layout selectedLayout;
    private Layout capturingLayout;
    private Layout cachingLayout;

    /**
     * Zero-based slot of the capturing layout to shoot next; resetCapturingLayoutSlotIndex sets it
     * to 0, countUpCapturingLayoutSlotIndex adds 1, and the refresh methods skip their frame work
     * once it is not below slotCount.
     */
    private int capturingLayoutSlotIndex;

    private List<String> layoutKeys = new ArrayList<>();
    private List<LayoutCollection> layoutCollections = new ArrayList<>();

    public static void newManager(Context context) {
        sharedInstance = new GLIOCaptureLayoutManager(context);
    }

    public static GLIOCaptureLayoutManager getManager() {
        return sharedInstance;
    }

    /**
     * Requires newManager to have run first, since it calls release on sharedInstance before
     * clearing it.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public GLIOCaptureLayoutManager(Context context) {

    }

    public Layout getSelectedLayout() {
        return selectedLayout;
    }

    /**
     * Keeps layout.clone() rather than the argument itself, and null clears the field; the
     * capturing and caching setters follow the same rule.
     */
    public void setSelectedLayout(Layout layout) {
        if (layout != null) {
            selectedLayout = layout.clone();
        } else {
            selectedLayout = null;
        }
    }

    public Layout getCapturingLayout() {
        return capturingLayout;
    }

    public void setCapturingLayout(Layout layout) {
        if (layout != null) {
            capturingLayout = layout.clone();
        } else {
            capturingLayout = null;
        }
    }

    public Layout getCachingLayout() {
        return cachingLayout;
    }

    public void setCachingLayout(Layout layout) {
        if (layout != null) {
            cachingLayout = layout.clone();
        } else {
            cachingLayout = null;
        }
    }

    public int getCapturingLayoutSlotIndex() {
        return capturingLayoutSlotIndex;
    }

    /**
     * Clears the three layouts through their setters, then nulls both lists; setDefaults checks
     * for null lists, but setLayoutKeys calls clear on them directly.
     */
    public void release() {
        setCapturingLayout(null);
        setSelectedLayout(null);
        setCachingLayout(null);

        layoutKeys = null;
        layoutCollections = null;
    }

    /**
     * Keys that LayoutManager cannot resolve are dropped, so layoutCollections can be shorter than
     * layoutKeys and the two lists need not share indexes.
     */
    public void setLayoutKeys(List<String> keys) {
        layoutKeys.clear();
        layoutCollections.clear();

        layoutKeys.addAll(keys);

        for (String key : layoutKeys) {
            LayoutCollection collection = LayoutManager.getManager().getCollection(key);
            if (collection != null) {
                layoutCollections.add(collection);
            }
        }

        // Needs at least one resolved collection holding at least one layout, or get(0) throws
        // IndexOutOfBoundsException; selected and capturing each receive their own clone of that
        // first layout.
        setSelectedLayout(layoutCollections.get(0).getLayouts().get(0));
        setCapturingLayout(layoutCollections.get(0).getLayouts().get(0));
    }

    /**
     * Builds one collection that does not depend on LayoutManager: the default layout at index 0,
     * then the default square layout. layoutKeys is left empty.
     */
    public void setDefaults() {
        // A fresh empty list is only made when the field is non-null, so after release layoutKeys
        // stays null here.
        if (layoutKeys != null) {
            layoutKeys.clear();
            layoutKeys = new ArrayList<>();
        }

        // The old list is emptied before being dropped, so a caller still holding it from
        // getLayoutCollections sees it become empty.
        if (layoutCollections != null) {
            layoutCollections.clear();
            layoutCollections = null;
        }

        List<LayoutCollection> collections = new ArrayList<>();
        LayoutCollection layoutCollection;
        Layout layout;

        layoutCollection = new LayoutCollection();

        layout = Layout.getDefaultLayout();
        // Each layout is linked back to its collection, which resetCapturingLayout needs to find
        // sibling layouts through getCollection().
        layout.setCollection(layoutCollection);
        layoutCollection.getLayouts().add(layout);

        layout = Layout.getDefaultSquareLayout();
        layout.setCollection(layoutCollection);
        layoutCollection.getLayouts().add(layout);

        collections.add(layoutCollection);

        layoutCollections = collections;

        setSelectedLayout(getLayoutCollections().get(0).getLayouts().get(0));
        setCapturingLayout(getLayoutCollections().get(0).getLayouts().get(0));
    }

    public List<LayoutCollection> getLayoutCollections() {
        return layoutCollections;
    }

    /**
     * The no-argument refresh overloads use capturingLayout, so setLayoutKeys, setDefaults or
     * setCapturingLayout must have set it first.
     */
    public void refreshLayoutCameraViews() {
        refreshLayoutCameraViews(capturingLayout);
    }

    public void refreshLayoutCameraViews(Layout layout) {

        // The black mask layout's size for the current screen orientation is the space in which
        // the slot frame and mask are computed.
        Size targetLength = GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLIOCamera.getCamera().getScreenOrientation());

        int layoutSlotIndex = capturingLayoutSlotIndex;
        // Returns without touching the view while the mask view has no size yet or the slot index
        // is past the last slot, for example slotCount 2 with index 2.
        if (targetLength.width == 0 || targetLength.height == 0 || !(layout.slotCount > capturingLayoutSlotIndex)) {
            return;
        }

        // 레이아웃 계산
        RectF drawingFrame = LayoutDrawer.getFrame(layout, layoutSlotIndex, targetLength.toFloatSize());

        RelativeLayout fitFrameLayout = GLIOCamera.getCamera().previewLayout.getFitInterfaceLayout();

        // A full-screen slot makes the frame cover the whole preview layout with no offset.
        if (layout.isFullScreenLayout(layoutSlotIndex, GLIOCamera.getCamera().getScreenOrientation())) {
            fitFrameLayout.getLayoutParams().width = GLIOCamera.getCamera().previewLayout.getWidth();
            fitFrameLayout.getLayoutParams().height = GLIOCamera.getCamera().previewLayout.getHeight();

            fitFrameLayout.setTranslationX(0.0f);
            fitFrameLayout.setTranslationY(0.0f);

            fitFrameLayout.requestLayout();
        } else {
            android.graphics.RectF drawingRect = drawingFrame.toRectF();

            // In landscape the axes are swapped: a rect at left 10, top 40, 300 wide and 200 tall
            // gives a 200 by 300 frame translated to (40, 10); the int casts drop any fraction of
            // a pixel.
            if (GLIOCamera.getCamera().getScreenOrientation().isLandscape()) {
                fitFrameLayout.getLayoutParams().width = (int)drawingRect.height();
                fitFrameLayout.getLayoutParams().height = (int)drawingRect.width();

                fitFrameLayout.setTranslationX(drawingRect.top);
                fitFrameLayout.setTranslationY(drawingRect.left);
            } else {
                fitFrameLayout.getLayoutParams().width = (int)drawingRect.width();
                fitFrameLayout.getLayoutParams().height = (int)drawingRect.height();

                fitFrameLayout.setTranslationX(drawingRect.left);
                fitFrameLayout.setTranslationY(drawingRect.top);
            }

            fitFrameLayout.requestLayout();
        }
    }

    public void refreshLayoutCameraMask() {
        refreshLayoutCameraMask(capturingLayout);
    }

    /**
     * Unlike refreshLayoutCameraViews this does not stop on a zero mask size, and an out-of-range
     * slot index only skips the crop and mask update.
     */
    public void refreshLayoutCameraMask(Layout layout) {
        Size targetLength = GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLIOCamera.getCamera().getScreenOrientation());

        int layoutSlotIndex = capturingLayoutSlotIndex;
        if (layout.slotCount > capturingLayoutSlotIndex) {
            RectF drawingFrame = LayoutDrawer.getFrame(layout, layoutSlotIndex, targetLength.toFloatSize());

            // A full-screen slot turns cropping off, zeroes the ratio and removes the mask path.
            if (layout.isFullScreenLayout(layoutSlotIndex, GLIOCamera.getCamera().getScreenOrientation())) {
                GLIOCamera.getCamera().crop = false;
                GLIOCamera.getCamera().cropRatio = 0.0f;

                GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(null, false);
            } else {
                // 마스크 계산
                Path maskPath = LayoutDrawer.getMaskPath(layout, layoutSlotIndex, targetLength.toFloatSize());
                boolean useTransparent = LayoutDrawer.getUseTransparentMask(layout, layoutSlotIndex);

                GLIOCamera.getCamera().crop = true;
                // Ratio is slot height over width, so a slot frame 300 wide and 450 tall gives a
                // cropRatio of 1.5.
                GLIOCamera.getCamera().cropRatio = drawingFrame.size.height / drawingFrame.size.width;

                GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(maskPath, useTransparent);
            }
        }

        // Runs on every call, including when the slot index is out of range and no mask was
        // changed.
        GLIOCaptureViewManager.getManager().refreshGridLevelerView();
    }

    public void refreshLayoutButtonViewImage() {
        Layout layout = getCapturingLayout();

        LayoutDrawer.DrawingOptions drawingOptions = LayoutDrawer.getMainThumbnailDrawingOptions(layout);
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // Button transform is turned off, and then applied, only for a layout that needs an aspect
        // change while on its first slot; every other case turns it on.
        if (layout.needChangeAspect()) {

            if (capturingLayoutSlotIndex == 0) {
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(false);
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().applyButtonTransform();
            } else {
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
            }

        } else {
            GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
        }

        // Both images show the current slot with the same options; the last argument picks the
        // base image (false) or the overlay (true).
        Bitmap resultBitmap = LayoutDrawer.getMainThumbnailBitmap(layout, capturingLayoutSlotIndex, false, drawingOptions);
        captureViewManager.getOptionLayout().getLayoutView().imageView.setImageBitmap(resultBitmap);

        Bitmap resultOverlayBitmap = LayoutDrawer.getMainThumbnailBitmap(layout, capturingLayoutSlotIndex, true, drawingOptions);
        captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setImageBitmap(resultOverlayBitmap);

        refreshLayoutButtonAnimation();
    }

    public void refreshLayoutButtonAnimation() {

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();
        // Animations added on earlier calls are removed first, before deciding whether a new
        // overlay animation is needed.
        captureViewManager.getOptionLayout().getLayoutView().removeAllAnimations();

        // Reads the capturing layout through the shared instance, not this object; a single-slot
        // layout that is not MAGAZINE hides the overlay, every other layout gets the fading
        // overlay.
        if (getManager().capturingLayout.slotCount == 1 && getManager().capturingLayout.type != Layout.Type.MAGAZINE) {

            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.INVISIBLE);
        } else {

            // Alpha runs from 1 to 0 over 1000 ms and then back in reverse, forever, so one fade
            // out and in lasts 2 seconds; the animator is handed to the layout view rather than
            // started here.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setAlpha(value);
                }
            });
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1000);

            captureViewManager.getOptionLayout().getLayoutView().addAnimation(animator);

            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Picks the layout with the same name from the capturing layout's collection, the last one if
     * several match; with no match capturingLayout becomes null and changeAspect below cannot run.
     */
    public void resetCapturingLayout(Orientation orientation) {
        Layout newCapturingLayout = null;
        for (Layout layout : capturingLayout.getCollection().getLayouts()) {
            if (layout.name.equals(capturingLayout.name)) {
                newCapturingLayout = layout;
            }
        }
        setCapturingLayout(newCapturingLayout);
        // The aspect change is made on the stored clone, not on the collection's entry, and the
        // slot index returns to 0.
        capturingLayout.changeAspect(orientation);
        resetCapturingLayoutSlotIndex();
    }

    public void resetCapturingLayoutSlotIndex() {
        capturingLayoutSlotIndex = 0;
    }

    public void countUpCapturingLayoutSlotIndex() {
        capturingLayoutSlotIndex++;
    }

    /**
     * Order matters: both layouts and the slot index must be set before the three refreshes read
     * capturingLayout and slot 0.
     */
    public void refreshAfterSettingSelectedLayoutAndCapturingLayout(Layout layout) {
        setSelectedLayout(layout);
        setCapturingLayout(layout);
        resetCapturingLayoutSlotIndex();
        refreshLayoutCameraViews();
        refreshLayoutCameraMask();
        refreshLayoutButtonViewImage();
    }

    /**
     * Only the first entry of normalizedSizes and of mediaTypeIsImages is read, and the media
     * lists go on to getLayoutBitmap as given.
     */
    public Bitmap getLayoutImage(Layout layout, List<String> mediaKeys, List<Bitmap> thumbnailBitmaps, List<SizeF> normalizedSizes, List<Boolean> mediaTypeIsImages) {

        LayoutDrawer.DrawingOptions drawingOptions = new LayoutDrawer.DrawingOptions();
        drawingOptions.lineWidth = 0.0f;
        drawingOptions.standardType = LayoutDrawer.StandardType.SIZE_LIMIT_PIXELS;

        // A JOIN layout takes the caller's first SizeF object itself as the limit; otherwise an
        // image first item is capped at 2048 square and any other at 99999 square.
        if (layout.type == Layout.Type.JOIN) {
            drawingOptions.size = normalizedSizes.get(0);
        } else {

            if (mediaTypeIsImages.get(0)) {
                drawingOptions.size.set(2048.0f, 2048.0f);
            } else {
                drawingOptions.size.set(99999.0f, 99999.0f);
            }

        }

        // The output pixel size is worked out by LayoutDrawer from the layout and these options,
        // then used to draw the bitmap.
        SizeF imageSize = LayoutDrawer.getSize(layout, drawingOptions);

        Bitmap layoutBitmap = LayoutDrawer.getLayoutBitmap(layout, mediaKeys, thumbnailBitmaps, imageSize);
        return layoutBitmap;
    }
}
