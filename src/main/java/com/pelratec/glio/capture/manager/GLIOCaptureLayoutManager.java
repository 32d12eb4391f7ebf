/*
 * Holds the capture screen's layout state as a process-wide singleton: the layout collections, a
 * selected layout, a capturing layout, a caching layout and the index of the slot being captured.
 * The collections come either from keys resolved through LayoutManager or from built-in defaults,
 * and both paths point the selected and capturing layouts at the first layout of the first
 * collection. Once the capturing layout and slot index are set, refreshLayoutCameraViews,
 * refreshLayoutCameraMask and refreshLayoutButtonViewImage push them onto the camera preview, its
 * black mask and the option button, in that order in
 * refreshAfterSettingSelectedLayoutAndCapturingLayout. getLayoutImage renders a finished layout
 * bitmap and uses none of this state.
 */
package com.pelratec.glio.capture.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.function.layout.LayoutDrawer;
import com.privodex.function.layout.LayoutManager;
import com.privodex.zlegacy.glio.camera.GLIOCamera;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureLayoutManager {

    private final String TAG = "JBGLCaptureLayoutMan.";

    // Singleton
    private static GLIOCaptureLayoutManager sharedInstance = null;

    /**
     * Replaces any existing instance without releasing it; getManager returns null until this has
     * been called.
     */
    public static void newManager(Context context) {
        sharedInstance = new GLIOCaptureLayoutManager(context);
    }

    public static GLIOCaptureLayoutManager getManager() {
        return sharedInstance;
    }

    /**
     * Requires a live instance, since release is called on the shared reference before it is
     * cleared; a second call in a row throws NullPointerException.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    // Layout 관리
    private List<String> layoutKeys = new ArrayList<String>();
    /**
     * Filled in key order by setLayoutKeys, so its indices do not match layoutKeys when some keys
     * resolve to no collection.
     */
    private List<LayoutCollection> layoutCollections = new ArrayList<LayoutCollection>();

    private Layout selectedLayout;
    public Layout getSelectedLayout() {
        return selectedLayout;
    }
    /**
     * Stores layout.clone() instead of the argument itself, and null clears the field; the
     * capturing and caching setters below follow the same rule.
     */
    public void setSelectedLayout(Layout layout) {
        if (layout != null) {
            selectedLayout = layout.clone();
        } else {
            selectedLayout = null;
        }
    }

    private Layout capturingLayout;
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

    private Layout cachingLayout;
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

    /**
     * Only ever reset to 0 or incremented by one, with no upper bound; the refresh methods skip
     * their slot work once it reaches the layout's slotCount.
     */
    private int capturingLayoutSlotIndex;
    public int getCapturingLayoutSlotIndex() {
        return capturingLayoutSlotIndex;
    }

    // Construct / Release
    public GLIOCaptureLayoutManager(Context context) {}
    /**
     * Clears the three layouts and drops both lists; getLayoutCollections then returns null until
     * setDefaults builds a new collection list.
     */
    public void release() {

        setCapturingLayout(null);
        setSelectedLayout(null);
        setCachingLayout(null);

        layoutKeys = null;
        layoutCollections = null;

    }

    // JBLayoutKeys ----------------------------------------------------------------------------------------------------

    public void setLayoutKeys(List<String> layoutKeys) {

        // Both lists must be non-null here. release() nulls both, and setDefaults() leaves
        // layoutKeys empty.
        this.layoutKeys.clear();
        this.layoutCollections.clear();

        // Keys are kept even when their collection is missing, and a key listed twice adds the
        // same collection twice below.
        this.layoutKeys.addAll(layoutKeys);

        for (String collectionKey : this.layoutKeys) {

            // 찾을 수 없는 컬렉션은 뺀다.
            LayoutCollection collection = LayoutManager.getManager().getCollection(collectionKey);
            if (collection != null) {
                this.layoutCollections.add(collection);
            }
        }

        // At least one key must resolve to a collection holding at least one layout, otherwise
        // get(0) throws IndexOutOfBoundsException. The slot index is left as it was.
        setSelectedLayout(this.layoutCollections.get(0).getLayouts().get(0));
        setCapturingLayout(this.layoutCollections.get(0).getLayouts().get(0));

    }

    public void setDefaults() {

        // Nulling
        if (layoutKeys != null) {
            layoutKeys.clear();
            layoutKeys = null;
        }
        // layoutKeys ends up as a new empty list, while layoutCollections is replaced by the list
        // built below.
        layoutKeys = new ArrayList<String>();
        if (layoutCollections != null) {
            layoutCollections.clear();
            layoutCollections = null;
        }

        List<LayoutCollection> aryLayouts = new ArrayList<LayoutCollection>();
        LayoutCollection item = new LayoutCollection();

        // 기본 레이아웃 설정.
        Layout layout = Layout.getDefaultLayout();
        // Each default layout points back to its collection, which resetCapturingLayout uses to
        // look up layouts by name.
        layout.setCollection(item);
        item.getLayouts().add(layout);

        // 1:1 비율의 레이아웃.
        layout = Layout.getDefaultSquareLayout();
        layout.setCollection(item);
        item.getLayouts().add(layout);

        aryLayouts.add(item);
        this.layoutCollections = aryLayouts;

        // Index 0 is the plain default layout, so both selected and capturing start on it rather
        // than on the square one.
        setSelectedLayout(this.getLayoutCollections().get(0).getLayouts().get(0));
        setCapturingLayout(this.getLayoutCollections().get(0).getLayouts().get(0));

    }

    // Get LayoutCollections
    public List<LayoutCollection> getLayoutCollections() {
        return layoutCollections;
    }

    // 현재 선택된 레이아웃이 바뀐후에 필요한 것들을 다시 새로고침을 해야 합니다.
    // 이미지 레이아웃의 상태를 알려면, blackMaskLayout의 상태를 아셔야 합니다.

    public void refreshLayoutCameraViews() {
        refreshLayoutCameraViews(capturingLayout);
    }

    // 새로운 콜라주 레이아웃이 선택되었을 경우 2. 카메라 화면 설정
    public void refreshLayoutCameraViews(Layout layout) {

        // 블렉 마스크 레이아웃에서 사이즈 계산.
        Size sizeCollage = GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLIOCamera.getCamera().getScreenOrientation());

        int currentSlotNumber = capturingLayoutSlotIndex;

        // A zero width or height from the black mask view skips the whole update and leaves the
        // fit interface layout as it was.
        if (sizeCollage.width != 0 && sizeCollage.height != 0) {

            // A slot index at or past slotCount, as after counting up past the last slot, also
            // leaves the view unchanged.
            if (layout.slotCount > capturingLayoutSlotIndex) {

                com.privodex.geometry.RectF frame = LayoutDrawer.getFrame(layout, currentSlotNumber, sizeCollage.toFloatSize());

                RelativeLayout fitInterfaceLayout = GLIOCamera.getCamera().previewLayout.getFitInterfaceLayout();

                // 전체 사이즈의 경우는 인터페이스 사이즈에 꽉차는 사이즈를 입력해주면 됩니다.
                if (layout.isFullScreenLayout(currentSlotNumber, GLIOCamera.getCamera().getScreenOrientation())) {

                    // Full-screen slots take the preview layout's own size with no offset; the
                    // frame computed above is not used on this path.
                    fitInterfaceLayout.getLayoutParams().width = GLIOCamera.getCamera().previewLayout.getWidth();
                    fitInterfaceLayout.getLayoutParams().height = GLIOCamera.getCamera().previewLayout.getHeight();

                    fitInterfaceLayout.setTranslationX(0);
                    fitInterfaceLayout.setTranslationY(0);

                    // Needed because the layout params were changed in place, which does not by
                    // itself start a new layout pass.
                    fitInterfaceLayout.requestLayout();

                    return;

                }

                RectF rect = frame.toRectF();

                // In landscape the frame's axes are swapped: a rect with left 10, top 20, width
                // 300 and height 400 gives a 400 by 300 view translated by 20 on x and 10 on y.
                if (GLIOCamera.getCamera().getScreenOrientation().isLandscape()) {

                    fitInterfaceLayout.getLayoutParams().width = (int) rect.height();
                    fitInterfaceLayout.getLayoutParams().height = (int) rect.width();

                    fitInterfaceLayout.setTranslationX(rect.top);
                    fitInterfaceLayout.setTranslationY(rect.left);

                } else {

                    fitInterfaceLayout.getLayoutParams().width = (int) rect.width();
                    fitInterfaceLayout.getLayoutParams().height = (int) rect.height();

                    fitInterfaceLayout.setTranslationX(rect.left);
                    fitInterfaceLayout.setTranslationY(rect.top);

                }

                fitInterfaceLayout.requestLayout();

            }

        }

    }

    // 새로운 콜라주 레이아웃이 선택되었을 경우 3. 카메라 마스크 설정
    public void refreshLayoutCameraMask() {
        refreshLayoutCameraMask(capturingLayout);
    }

    public void refreshLayoutCameraMask(Layout layout) {

        // Unlike refreshLayoutCameraViews there is no zero-size check here, so the frame and mask
        // are computed from whatever size the black mask view reports.
        Size aspectSize = GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLIOCamera.getCamera().getScreenOrientation());
        com.privodex.geometry.RectF frame;

        int currentSlotNumber = capturingLayoutSlotIndex;

        // 카메라 설정.
        if (layout.slotCount > capturingLayoutSlotIndex) {

            frame = LayoutDrawer.getFrame(layout, currentSlotNumber, aspectSize.toFloatSize());

            if (layout.isFullScreenLayout(currentSlotNumber, GLIOCamera.getCamera().getScreenOrientation())) {

                // Full-screen slots turn cropping off and pass a null path so the mask layout goes
                // back to its default.
                GLIOCamera.getCamera().crop = false;
                GLIOCamera.getCamera().cropRatio = 0.f;

                // 마스크 레이아웃을 초기화 해서 다시 디폴트 값을 적용합니다.
                GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(null, false);

            } else {

                Path path = LayoutDrawer.getMaskPath(layout, currentSlotNumber, aspectSize.toFloatSize());
                boolean isPathClearMode = LayoutDrawer.getUseTransparentMask(layout, currentSlotNumber);

                GLIOCamera.getCamera().crop = true;
                // The crop ratio is the slot frame's height over its width; a frame 300 wide and
                // 400 high gives about 1.333.
                GLIOCamera.getCamera().cropRatio = (float) (frame.size.height / frame.size.width);

                GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(path, isPathClearMode);

            }

        }

        // 그리드 뷰도 변경 됩니다.
        GLIOCaptureViewManager.getManager().refreshGridLevelerView();

    }

    // 새로운 콜라주 레이아웃이 선택되었을 경우 4. 카메라 버튼 설정
    public void refreshLayoutButtonViewImage() {

        // JBLayout.
        Layout layout = getCapturingLayout();

        // 설정 값들
        LayoutDrawer.DrawingOptions options = LayoutDrawer.getMainThumbnailDrawingOptions(layout);

        // 뷰메니저
        GLIOCaptureViewManager viewManager = GLIOCaptureViewManager.getManager();

        // Button 준비 ----------------------------------------------------------------------------------------------------------------------

        // 레이아웃에 따라 Transform 을 설정해 주어야 하는 경우.
        if (layout.needChangeAspect()) {

            // 사용하는 버튼 카메라 버튼에 변형을 생주어야 하는지.
            if (capturingLayoutSlotIndex == 0) {

                // 첫번째 영상이 들어갈 경우에는 카메라 버튼에서 사용하고 있는 Transform을 제거해주기 위함.
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(false);
                // Only the first slot of an aspect-changing layout clears and at once reapplies
                // the button transform; the other branches just switch it on without applying it
                // here.
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().applyButtonTransform();

            } else {

                // 두번째 영상 부터는 카메라 버튼에서 Transform을 적용해 주어진대로 Scale을 생주면 된다.
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);

            }

        }

        // 레이아웃에 따라 Transform 을 설정해 주어야 하는 경우가 아닐 때.
        else {

            GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);

        }

        // The same drawing options give two thumbnails for the current slot: the one drawn with
        // false becomes the visible button image and the one drawn with true the overlay that
        // blinks above it.
        Bitmap bitmap;

        // 보여지는 버튼.
        bitmap = LayoutDrawer.getMainThumbnailBitmap(layout, capturingLayoutSlotIndex, false, options);
        viewManager.getOptionLayout().getLayoutView().imageView.setImageBitmap(bitmap);

        // 보여지는 버튼의 블링크 효과를 위한 오버레이 버튼
        bitmap = LayoutDrawer.getMainThumbnailBitmap(layout, capturingLayoutSlotIndex, true, options);
        viewManager.getOptionLayout().getLayoutView().overlayImageView.setImageBitmap(bitmap);

        // Runs last so the blink setup matches the capturing layout whose images were just set.
        refreshLayoutButtonAnimation();

    }

    /**
     * Removes earlier animations first so repeated calls do not stack blinking animators; the
     * layout is read through getManager(), the shared instance, not through this object.
     */
    public void refreshLayoutButtonAnimation() {

        // 뷰메니저
        final GLIOCaptureViewManager viewManager = GLIOCaptureViewManager.getManager();

        // Animation 준비 --------------------------------------------------------------------------------------------------------------------

        viewManager.getOptionLayout().getLayoutView().removeAllAnimations();

        // Option Animation. 1개 이미지이고 매거진형이 아닐 때 끔.
        if ( getManager().capturingLayout.slotCount == 1 &&
                getManager().capturingLayout.type != Layout.Type.MAGAZINE ) {

            // A single-slot layout that is not a magazine layout gets no blink: the overlay is
            // hidden and no animator is added.
            viewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.INVISIBLE);

        } else {

            // Alpha runs from 1 to 0 in 1000 ms and back again in reverse, repeating without end,
            // so one full fade out and in takes 2000 ms.
            ValueAnimator mapValueAnimator = ValueAnimator.ofFloat(1, 0);
            mapValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    viewManager.getOptionLayout().getLayoutView().overlayImageView.setAlpha(value);
                }
            });
            mapValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mapValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mapValueAnimator.setDuration(1000);

            viewManager.getOptionLayout().getLayoutView().addAnimation(mapValueAnimator);

            viewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.VISIBLE);

        }

    }

    // 새로운 콜라주 레이아웃이 선택되었을 경우
    public void resetCapturingLayout(Orientation screenOrientation) {

        // 현재 선택된 똑같은 레이아웃을 가져온다.
        Layout capturingLayout = null;

        // Picks from the current layout's collection the entry whose name matches; with duplicate
        // names the last one wins, and with no match capturingLayout becomes null and changeAspect
        // below throws NullPointerException.
        for (Layout findLayout : this.capturingLayout.getCollection().getLayouts()) {
            if (findLayout.name.equals(this.capturingLayout.name)) {
                capturingLayout = findLayout;
            }
        }

        // changeAspect below is then applied to a fresh clone of the collection's entry rather
        // than to the layout changed by an earlier call.
        setCapturingLayout(capturingLayout);

        // 현재 디스플레이 값에 맞게 캡쳐 레이아웃을 변경해준다.
        this.capturingLayout.changeAspect(screenOrientation);

        // 현재 캡쳐 레이아웃에서 사용하고 있는 슬롯의 값을 0부터 하기 위해서 초기화 한다.
        resetCapturingLayoutSlotIndex();

    }

    // index -----------------------------------------------------------------------------------------------------------------------------

    public void resetCapturingLayoutSlotIndex() {
        this.capturingLayoutSlotIndex = 0;
    }

    /**
     * Advances to the next slot; the caller decides when, and no bound is checked here.
     */
    public void countUpCapturingLayoutSlotIndex() {
        this.capturingLayoutSlotIndex++;
    }

    public void refreshAfterSettingSelectedLayoutAndCapturingLayout(Layout layout) {

        setSelectedLayout(layout);
        setCapturingLayout(layout);
        resetCapturingLayoutSlotIndex();

        // The three refreshes read capturingLayout and the slot index, so they must follow the
        // setters and the reset above.
        refreshLayoutCameraViews();
        refreshLayoutCameraMask();
        refreshLayoutButtonViewImage();

    }

    // etc -------------------------------------------------------------------------------------------------------------------------------

    public Bitmap getLayoutImage(Layout layout, List<String> paths, List<Bitmap> images, List<SizeF> sizes, List<Boolean> aspectFits) {

        LayoutDrawer.DrawingOptions options = new LayoutDrawer.DrawingOptions();

        // Lines between slots are drawn 0 wide in the exported image.
        options.lineWidth = 0;

        // 만들어지는 비트맵의 이미지 사이즈를 결정한다.
        options.standardType = LayoutDrawer.StandardType.SIZE_LIMIT_PIXELS;
        // JOIN layouts use the first entry of sizes directly as the size limit, other types take
        // their limit from the first aspectFits flag, so the list used must have at least one
        // element.
        if (layout.type == Layout.Type.JOIN) {
            options.size = sizes.get(0);

        } else {

            if (aspectFits.get(0)) {
                options.size.set(2048, 2048);

                // 종횡비를 유지하지 않는다면 최대한 고화질로 출력한다.
            } else {
                options.size.set(99999, 99999);
            }

        }

        // The size handed to getLayoutBitmap comes from LayoutDrawer.getSize applied to the
        // options set above.
        return LayoutDrawer.getLayoutBitmap(layout, paths, images, LayoutDrawer.getSize(layout, options));

    }

}
