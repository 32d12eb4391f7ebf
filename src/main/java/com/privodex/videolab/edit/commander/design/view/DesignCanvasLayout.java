/*
 * Hosts movable TransformView items over a canvas and routes every touch itself. Interception is
 * claimed unconditionally, so onTouchEvent hit-tests the view tree top-down with getLocatedView
 * and hands events to a TransformView through dispatchTouchEvent. One selected TransformView, held
 * in mSelectedTransformView, receives drags and multi-finger gestures. Selecting on ACTION_DOWN
 * and a short tap on empty space are reported to the OnCanvasTouchListener. A separate list
 * mirrors the TransformView children so they can be found by identifier, reordered from an addon
 * list and removed without touching other children. Pixel/translate conversions need
 * setRenderingViewSize first, and guideline calls need initGuideLayout first.
 */
package com.privodex.videolab.edit.commander.design.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.geometry.Point;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.lang.transform.Transform3D;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.transform.TransformControlButton;
import com.privodex.ui.transform.TransformView;

import java.util.ArrayList;
import java.util.List;

public class DesignCanvasLayout extends RefFrameLayout {

    /**
     * Select fires on ACTION_DOWN over a different shown item not already under control. Unselect
     * fires on a short tap over no TransformView, with the current selection as its argument,
     * which may be null. Double tap fires for any item hit with the enlarged insets.
     */
    public interface OnCanvasTouchListener {
        public void onCanvasSelectTransformView(TransformView transformView);
        public void onCanvasUnselectTransformView(TransformView transformView);
        public void onCanvasDoubleTapTransformView(TransformView transformView);
    }

    /**
     * Position of the latest ACTION_DOWN; the unselect check measures how far the finger moved
     * from it.
     */
    protected Point mFirstTouchPoint;
    /**
     * Result of the latest hit test, set during onTouchEvent and cleared at its end.
     */
    protected View mLocatedView;
    /**
     * Mirrors TransformView children added through addView(View); getTransformView(int) and
     * sortTransformView search only this list.
     */
    protected ArrayList<TransformView> mTransformViews;
    protected TransformView mSelectedTransformView;
    /**
     * getTranslate and getViewCenter divide or multiply by this size, so it must be set before
     * either runs.
     */
    protected Size mRenderingViewSize;
    /**
     * Grows hit boxes outward by getPxInt(5) on each side: the negative left and top move those
     * edges out, and the positive right and bottom move theirs out.
     */
    protected Rect mTransformInsets;
    protected DesignCanvasGuideLayout mGuideLayout;
    protected ConstraintLayout mGuideWrapLayout;
    protected OnCanvasTouchListener mTouchListener;

    /**
     * Set by the double-tap callback; onTouchEvent then swallows the rest of that gesture until
     * ACTION_UP.
     */
    private boolean mIsDoubleTap = false;
    protected GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mDoubleTapListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Marks the gesture so onTouchEvent ignores the following events until the finger
            // lifts.
            mIsDoubleTap = true;

            Point touchPoint = getTouchPoint(e);
            // Uses the enlarged insets, so a double tap just outside an item still counts.
            View located = getLocatedView(getCanvasLayout(), touchPoint, mTransformInsets);

            TransformView transformView = getTransformView(located);
            if (transformView != null) {
                if (mTouchListener != null)
                    mTouchListener.onCanvasDoubleTapTransformView(transformView);
                return true;
            }

            return false;
        }
    };

    public DesignCanvasLayout(Context context) {
        super(context);
        init(context);
    }

    public DesignCanvasLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DesignCanvasLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; every field that touch handling relies on is created here.
     */
    protected void init(Context context) {

        mTransformViews = new ArrayList<>();

        // The guide wrapper is added first, so TransformViews added later sit above it in both
        // drawing and hit-test order.
        initGuideWrapLayout(context);

        // Lets children draw past this layout's bounds.
        setClipChildren(false);

        mTransformInsets = new Rect(GlobalResource.getPxInt(-5), GlobalResource.getPxInt(-5), GlobalResource.getPxInt(5), GlobalResource.getPxInt(5));

        mGestureDetector = new GestureDetector(context, mDoubleTapListener);

    }

    protected void initGuideWrapLayout(Context context) {

        // Full-size ConstraintLayout that later holds the guide layout.
        mGuideWrapLayout = new ConstraintLayout(context);
        mGuideWrapLayout.setId(View.generateViewId());
        ConstraintLayout.LayoutParams guidelineParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        mGuideWrapLayout.setLayoutParams(guidelineParams);
        addView(mGuideWrapLayout);

    }

    /**
     * Constraining all four sides to the parent with a fixed width and height centres the guide
     * layout in the wrapper at the rendering view's size; setAngleGuidelineTransform relies on
     * that centring.
     */
    public void initGuideLayout(Size renderingViewSize) {
        // GuideLayout 초기화.
        mGuideLayout = new DesignCanvasGuideLayout(getContext());
        mGuideLayout.setId(View.generateViewId());
        mGuideLayout.setClipChildren(true);
        mGuideWrapLayout.addView(mGuideLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        //targetID,side,toID,side
        constraintSet.connect(mGuideLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mGuideLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mGuideLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mGuideLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainWidth(mGuideLayout.getId(), renderingViewSize.width);
        constraintSet.constrainHeight(mGuideLayout.getId(), renderingViewSize.height);
        constraintSet.applyTo(mGuideWrapLayout);
    }

    /**
     * removeAllViews here detaches only tracked TransformViews, so the guide wrapper stays
     * attached.
     */
    public void destroy() {
        mSelectedTransformView = null;
        mLocatedView = null;
        mTouchListener = null;
        removeAllViews();
    }

    /**
     * Tracking happens only through this overload; a view added with it and removed with
     * removeView(View) stays in step with mTransformViews.
     */
    @Override
    public void addView(View child) {
        super.addView(child);

        if (child instanceof TransformView) {
            TransformView transformView = (TransformView) child;
            mTransformViews.add(transformView);
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);

        if (view instanceof TransformView) {
            TransformView transformView = (TransformView) view;
            mTransformViews.remove(transformView);
        }
    }

    /**
     * Detaches the view but leaves mTransformViews untouched, which removeAllViews needs while it
     * iterates that list.
     */
    public void removeOnlyView(View view) {
        super.removeView(view);
    }

    /**
     * Looks the view up by addon identifier; an unknown identifier does nothing.
     */
    public void removeView(int identifier) {
        TransformView transformView = getTransformView(identifier);
        if (transformView != null) {
            removeView(transformView);
        }
    }

    /**
     * Does not call super, so only tracked TransformViews are detached, and other children such as
     * the guide wrapper remain. Removing through removeOnlyView keeps the list unchanged during
     * the loop; the list is then cleared in one step.
     */
    @Override
    public void removeAllViews() {
        mSelectedTransformView = null;

        for (TransformView transformView : mTransformViews) {
            removeOnlyView(transformView);
        }

        mTransformViews.clear();
    }

    /**
     * Because every event is claimed, children do not get touch streams from the framework;
     * onTouchEvent forwards them by hand.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point touchPoint = getTouchPoint(event);
        int action = event.getAction();

        // Multi-finger gestures skip hit testing and go straight to the selected view, if it is
        // shown.
        if (event.getPointerCount() > 1) {
            if (mSelectedTransformView != null && mSelectedTransformView.getShown())
                mSelectedTransformView.dispatchTouchEvent(event);

        } else {
            if (mGestureDetector != null) {
                // Fed before the double-tap check so onDoubleTap can set the flag for this same
                // event.
                mGestureDetector.onTouchEvent(event);

                if (mIsDoubleTap) {
                    // Events after a double tap are consumed until ACTION_UP; the UP itself clears
                    // the flag and falls through to normal handling.
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return true;

                    mIsDoubleTap = false;
                }
            }

            // Hit test without insets, unlike the double-tap path.
            mLocatedView = getLocatedView(getCanvasLayout(), touchPoint);

            if (action == MotionEvent.ACTION_DOWN) {
                mFirstTouchPoint = touchPoint;
            }

            TransformView touchTransformView = getTransformView(mLocatedView);
            // A press on a different shown item changes the selection. A press on the already
            // selected item or on nothing goes to the else branch.
            if (touchTransformView != null && touchTransformView != mSelectedTransformView && touchTransformView.getShown()) {
                if (action == MotionEvent.ACTION_DOWN) {

                    // An item whose getControl is already true is not reselected and gets no event
                    // here.
                    if (!touchTransformView.getControl()) {
                        // The DOWN is dispatched before selecting, so the item sees the start of
                        // the drag.
                        touchTransformView.dispatchTouchEvent(event);

                        setSelectedTransformView(touchTransformView);

                        if (mTouchListener != null)
                            mTouchListener.onCanvasSelectTransformView(touchTransformView);
                    }

                } else {
                    // 항목간 MOVE, UP은 바로 이전에 선택된 TRANSFORM으로 전달
                    if (mSelectedTransformView != null && mSelectedTransformView.getShown())
                        mSelectedTransformView.dispatchTouchEvent(event);
                }

            } else {
                // 기존 SELECT 된 항목으로 이벤트 전달.
                if (mSelectedTransformView != null && mSelectedTransformView.getShown())
                    mSelectedTransformView.dispatchTouchEvent(event);

                // Lifting the finger or cancelling hides all guidelines and may end the selection.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                    if (mGuideLayout != null) {
                        mGuideLayout.animateAllGuidelineHide();
                    }

                    if (touchTransformView == null) {
                        // Taking the threshold as 3 pixels: DOWN at (100,200) and UP at (102,199)
                        // give (2,1), a tap. UP at (104,200) gives (4,0) and is treated as a drag.
                        Point point = new Point(Math.abs(mFirstTouchPoint.x - touchPoint.x), Math.abs(mFirstTouchPoint.y - touchPoint.y));

                        // 터치 위치에 Transform 이 없을 때만 터치 deselect 가능.
                        // 이동 거리가 두 축 모두 3 보다 작을 때 터치이벤트로 판단.
                        if ((point.x < GlobalResource.getPxInt(3) && point.y < GlobalResource.getPxInt(3))) {
                            // Passes the current selection, which may be null; this method itself
                            // does not clear mSelectedTransformView.
                            if (mTouchListener != null)
                                mTouchListener.onCanvasUnselectTransformView(mSelectedTransformView);
                            return true;
                        }
                    }
                }

            }
        }

        mLocatedView = null;

        return true;
    }

    /**
     * Each bringToFront moves that view to the end of the child list. After the loop the views
     * follow the addon order, so the last addon is drawn on top and hit-tested first. Addons with
     * no matching view are skipped.
     */
    public void sortTransformView(List<Addon> addons) {

        for (Addon addon : addons) {
            TransformView transformView = getTransformView(addon.getIdentifier());

            if (transformView != null) {
                transformView.bringToFront();
                transformView.refreshControlButtons();
            }
        }

    }

    /**
     * Coordinates are relative to this layout and truncated to int.
     */
    private Point getTouchPoint(MotionEvent event) {
        return new Point((int) event.getX(), (int) event.getY());
    }

    /**
     * Resolves a hit result to its TransformView: the view itself, then its direct parent, then a
     * control button's target; anything else gives null.
     */
    private TransformView getTransformView(View view) {
        if (view == null)
            return null;

        if (view instanceof TransformView) {
            return (TransformView) view;
        } else {
            View parentView = (View) view.getParent();
            if (parentView instanceof TransformView) {
                return (TransformView) parentView;
            } else if (view instanceof TransformControlButton) {
                // TransformControlButton 인 경우 대상 TransformView 를 직접 가져옴.
                return (TransformView) ((TransformControlButton) view).getTargetView();
            }
        }

        return null;
    }
    /**
     * Linear search that returns the first match, or null.
     */
    public TransformView getTransformView(int addonIdentifier) {
        for (TransformView transformView : mTransformViews) {
            if (transformView.getIdentifier() == addonIdentifier) {
                return transformView;
            }
        }

        return null;
    }
    /**
     * Returns the live list rather than a copy, so callers see later additions and removals.
     */
    public List<TransformView> getTransformViews() {
        return mTransformViews;
    }

    /**
     * Focuses the view and asks doControl to reset its position.
     */
    public void setSelectedTransformView(TransformView addonTransView) {
        setSelectedTransformView(addonTransView, true, true);
    }
    /**
     * isAnimation is passed on as isFocusing, with no position reset.
     */
    public void setSelectedTransformView(TransformView addonTransView, boolean isAnimation) {
        setSelectedTransformView(addonTransView, isAnimation, false);
    }

    /**
     * Always replaces the stored selection. Only when isFocusing is true is the new view switched
     * into control and the old one out of it. The old view is left alone when its identifier
     * matches the new one's, so reselecting does not toggle it off. Passing null with focusing
     * turns the old view off unless its identifier is -1.
     */
    public void setSelectedTransformView(TransformView addonTransView, boolean isFocusing, boolean isInitPosition) {

        TransformView oldSelected = mSelectedTransformView;
        mSelectedTransformView = addonTransView;

        if (isFocusing) {

            int selectedID = -1;

            if (mSelectedTransformView != null) {
                selectedID = mSelectedTransformView.getIdentifier();
                mSelectedTransformView.doControl(true, isInitPosition);
            }

            if (oldSelected != null && oldSelected.getIdentifier() != selectedID) {
                oldSelected.doControl(false, isInitPosition);
            }
        }
    }

    public void setCanvasTouchListener(OnCanvasTouchListener listener) {
        mTouchListener = listener;
    }

    public TransformView getSelectedTransformView() {
        return mSelectedTransformView;
    }

    public void setRenderingViewSize(Size size) {
        mRenderingViewSize = size;
    }

    public void performBounceAnimation(int addonIdentifier) {
        performBounceAnimation(getTransformView(addonIdentifier));
    }
    public void performBounceAnimation(TransformView transformView) {
        if (transformView != null) {
            transformView.animateWithType(TransformView.TransformViewAnimationType.ZOOM_IN_OUT, null);
        }
    }

    /**
     * Null inputs do nothing. Translate becomes a pixel centre, sx becomes the scale and the
     * degree becomes the angle. Without flip the degree is negated; with flip the scale is negated
     * and the degree is kept.
     */
    public void applyTransform3D(TransformView transformView, Transform3D transform3D, boolean isFlipTransform3D) {
        if (transformView == null || transform3D == null)
            return;

        PointF viewCenter = getViewCenter(transform3D.translate);
        float viewScale = (float) getViewScale(transform3D.scale, isFlipTransform3D);
        double viewDegree = transform3D.getViewDegree();
        float viewAngle = isFlipTransform3D ? (float) viewDegree : (float) -viewDegree;

        transformView.setViewCenter(viewCenter);
        transformView.setViewScale(viewScale);
        transformView.setViewAngle(viewAngle);

        // Applied once, after all three setters.
        transformView.refreshViewTransform();
    }

    /**
     * 뷰 중심 좌표를 렌더링 뷰 크기 기준의 translate 로 변환.
     *
     * @param viewCenter
     * @return translate
     */
    public Transform3D.Translate getTranslate(PointF viewCenter) {
        PointF currentCenter = getCenter();
        // Takes the offset from the canvas centre, divides by the rendering size and multiplies by
        // 2, so ±1 reaches half the rendering size. Example: canvas width 1200 (centre 600),
        // rendering width 1000 and view centre x 850 give (850-600)/1000*2 = 0.5. The z part is
        // always 0.
        return new Transform3D.Translate(
                (viewCenter.x - currentCenter.x) / mRenderingViewSize.width * 2.0,
                (viewCenter.y - currentCenter.y) / mRenderingViewSize.height * 2.0,
                0.0);
    }

    /**
     * TransformView 의 현재 정보 추출.
     *
     * @param transformView the addon transform view
     * @param isFlipCamera  좌우 반전 여부
     * @return the addon transform 3 d
     */
    public Transform3D getAddonTransform3D(TransformView transformView, boolean isFlipCamera) {
        Transform3D transform3D = new Transform3D();

        float angle = transformView.getViewAngle();
        float scale = transformView.getViewScale();

        // Scale is uniform; only the x part is negated when flipped.
        SizeF resultScale = new SizeF(scale, scale);

        // Flip negates sx and the angle, and getViewScale undoes the sign on the way back: a view
        // scale of 1.5 is stored as sx -1.5 and read back as 1.5.
        if (isFlipCamera) {
            resultScale.width = -resultScale.width;
            angle = -angle;
        }

        transform3D.translate = getTranslate(transformView.getViewCenter());
        transform3D.setDegree(angle);
        transform3D.scale = new Transform3D.Scale(resultScale.width, resultScale.height, 1);

        return transform3D;
    }

    /**
     * translate 를 통해 View Center 반환.
     *
     * @param translate the translate
     * @return view center
     */
    public PointF getViewCenter(Transform3D.Translate translate) {
        // Inverse of getTranslate: translate x 0.5 with rendering width 1000 and canvas centre 600
        // gives 0.5/2*1000+600 = 850.
        PointF currentCenter = getCenter();
        return new PointF((float) (translate.x / 2.0 * mRenderingViewSize.width + currentCenter.x),
                (float) (translate.y / 2.0 * mRenderingViewSize.height + currentCenter.y));
    }

    /**
     * 반전된 경우 REVERSE 하여 Scale 추출.
     *
     * @param scale           the scale
     * @param isFlippedCamera 좌우 반전 여부
     * @return the view scale
     */
    public double getViewScale(Transform3D.Scale scale, boolean isFlippedCamera) {
        return isFlippedCamera ? -scale.sx : scale.sx;
    }

    /**
     * 반전된 경우 REVERSE 하여 각도 추출.
     *
     * @param angle           the angle
     * @param isFlippedCamera 좌우 반전 여부
     * @return the view angle
     */
    public double getViewAngle(Transform3D.Angle angle, boolean isFlippedCamera) {
        double newAngle = isFlippedCamera ? -angle.a : angle.a;

        return newAngle;
    }

    /**
     * Centre in this layout's own coordinates, taken from its current width and height, so before
     * layout it is (0,0).
     */
    public PointF getCenter() {
        return new PointF(this.getWidth() / 2f, this.getHeight() / 2f);
    }

    public DesignCanvasGuideLayout getGuideLayout() {
        return mGuideLayout;
    }

    /**
     * mGuideLayout must exist. Because it is centred in this layout, subtracting half the size
     * difference moves a canvas point into its coordinates. Example: a 1200x800 canvas with a
     * 1000x600 guide gives dx=dy=100, so (600,400) becomes (500,300). Integer division drops half
     * pixels.
     */
    public void setAngleGuidelineTransform(PointF viewCenter, float angle) {
        int dx = (getWidth() - mGuideLayout.getWidth()) / 2;
        int dy = (getHeight() - mGuideLayout.getHeight()) / 2;

        PointF center = new PointF(viewCenter.x - dx, viewCenter.y - dy);

        mGuideLayout.setAngleGuidelineTransform(center, angle);
    }

    /**
     * Entering edit mode hides the TOP_RIGHT and BOTTOM_LEFT function buttons on every tracked
     * view. Leaving it shows them again only on views that are VISIBLE and under control. Either
     * way the flag is passed to each view.
     */
    public void setEditMode(boolean isEditMode) {
        boolean isShown = !isEditMode;
        TransformControlButton.TransformControlPosition[] positions = new TransformControlButton.TransformControlPosition[] {TransformControlButton.TransformControlPosition.TOP_RIGHT, TransformControlButton.TransformControlPosition.BOTTOM_LEFT};

        if (isEditMode) {
            for (TransformView emoticonView : mTransformViews) {
                emoticonView.setEditMode(isEditMode);
                emoticonView.functionButtonShown(positions, isShown);
            }
        } else  {
            for (TransformView emoticonView : mTransformViews) {
                emoticonView.setEditMode(isEditMode);
                if (emoticonView.getVisibility() == View.VISIBLE && emoticonView.getControl()) {
                    emoticonView.functionButtonShown(positions, isShown);
                }
            }
        }
    }

    /**
     * 디자인 캔버스의 구성 화면에서 현재 터치 위치에 있는 종단 뷰 검색.
     *
     * @param parent the parent
     * @param point  the point
     * @return the located view
     */
    private View getLocatedView(ViewGroup parent, Point point) {
        return getLocatedView(parent, point, null);
    }

    /**
     * 디자인 캔버스의 구성 화면에서 현재 터치 위치에 있는 종단 뷰를 insets 포함하여 검색.
     *
     * @param parent the parent
     * @param point  the point
     * @param insets the insets
     * @return the located view
     */
    private View getLocatedView(ViewGroup parent, Point point, Rect insets) {
        return getLocatedView(parent, point, insets, false);
    }

    /**
     * 디자인 캔버스의 구성 화면에서 현재 터치 위치에 있는 종단 뷰를 insets 포함하여 검색.
     *
     * @param parent      the parent
     * @param point       the point
     * @param insets      the insets
     * @param ignoreAlpha 숨겨진 ALPHA 뷰들 무시
     * @return the located view
     */
    private View getLocatedView(ViewGroup parent, Point point, Rect insets, boolean ignoreAlpha) {
        // Walks children from last to first, so the topmost drawn child wins.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View currentChild = parent.getChildAt(i);

            // 표시된 객체만 판별.
            if ((currentChild.getVisibility() == View.VISIBLE && currentChild.getAlpha() == 1) || !ignoreAlpha) {

                com.privodex.geometry.Rect rect = new com.privodex.geometry.Rect(currentChild);

                if (insets != null) {
                    rect.setRight(rect.right() + insets.right);
                    rect.setLeft(rect.left() + insets.left);
                    rect.setTop(rect.top() + insets.top);
                    rect.setBottom(rect.bottom() + insets.bottom);
                }

                // A TransformView is tested by its own containsPoint rather than rect. Its visible
                // control buttons are checked first, with insets, so a button over the body or
                // just outside it is found before the body.
                if (currentChild instanceof TransformView) {
                    TransformView transformView = (TransformView) currentChild;

                    // TransformView 안에 있는 객체를 판별.
                    for (int j = transformView.getChildCount() - 1; j >= 0; j--) {
                        View subChild = transformView.getChildAt(j);

                        if (subChild.getVisibility() == View.VISIBLE && subChild instanceof TransformControlButton) {
                            TransformControlButton controlButton = (TransformControlButton) subChild;
                            if (controlButton.containsPoint(point, insets)) {
                                return controlButton;
                            }
                        }
                    }

                    // The body counts only while shown. A hidden item with no button hit is passed
                    // over, and the search continues below it.
                    if (transformView.containsPoint(point) && transformView.getShown()) {
                        return currentChild;
                    }

                } else if (rect.contains(point)) {
                    // 좌표 변환
                    Point convertPoint = convertPoint(point, parent, currentChild);

                    // Other groups are searched recursively, without insets and with the point
                    // converted into their coordinates. A group is returned itself only when the
                    // search below it finds nothing.
                    if (ViewGroup.class.isAssignableFrom(currentChild.getClass())) {
                        View grandSubChild = getLocatedView((ViewGroup) currentChild, convertPoint);
                        if (grandSubChild != null) {
                            return grandSubChild;
                        }
                    }

                    return currentChild;
                }
            }
        }

        // With no hit, the searched group is returned, so the top-level call yields this layout
        // rather than null.
        return parent;
    }

    /**
     * Point 표준화. 대상 point 와 from 뷰의 위치 차이만큼 변환.
     *
     * @param point the point
     * @param from  the from
     * @param to    the to
     * @return the point
     */
    private Point convertPoint(Point point, View from, View to) {
        // Screen positions of both views give the offset between their coordinate spaces. Example:
        // from at screen (0,100) and to at (50,150) turn point (80,200) into (30,150).
        int fromLocations[] = new int[2];
        int toLocations[] = new int[2];

        from.getLocationOnScreen(fromLocations);
        to.getLocationOnScreen(toLocations);

        return new Point((fromLocations[0] - toLocations[0]) + point.x, (fromLocations[1] - toLocations[1]) + point.y);
    }

    /**
     * canvas layout 객체를 반환
     */
    protected DesignCanvasLayout getCanvasLayout() {
        return this;
    }

}
