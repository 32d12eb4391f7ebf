/*
 * Shows one timeline item as a trimmable block. It builds a tree of FrameLayout, a wrap
 * ConstraintLayout and a base ConstraintLayout; the base holds the edge view, an overlay layout
 * and a content layout, and the last two are inset by the handle width so they sit between the
 * handles. init has to run its steps in order: the base layout's constraints use the wrap layout's
 * id, the three children need the base layout, and the overlay and content insets read the handle
 * width from mEdgeView. Selection shows or hides the edge view, while the pressed, moving and
 * overlapped flags are only stored for outside code to read. Overridable hooks such as
 * getHandleLeftDrawable, getOverlayLayoutParams and getContentLayoutTransitionMargin return base
 * defaults and are read during init.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.layout.TrimmerContentLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class TrimmerLayout extends RefFrameLayout {

    private static final String TAG = "TrimmerLayout";

    /**
     * setTimeRange, setTrackIndex, getTrackIndex, getTimeRange, cache and refreshItem dereference
     * this without a null check, so setItem has to come first; only getIdentifier handles null.
     */
    protected TimelineItem mItem;
    protected TimelineRuler mRuler;

    protected TrimmerEdgeView mEdgeView;

    protected TrimmerContentLayout mOverlayLayout;
    protected TrimmerContentLayout mContentLayout;

    protected ViewGroup mTitleContentLayout;

    /**
     * Starts as an empty Rect from init, is replaced by cache() and is set to null by resetCache,
     * so getCacheRect can return null.
     */
    protected Rect mCacheRect;
    protected TimeRange mCacheTimeRange;

    protected ConstraintLayout mWrapLayout, mBaseLayout;

    /**
     * mSelected drives the edge view's visibility, and mOverlapped drives the layout's alpha; the
     * other flags are stored but never read in this class.
     */
    protected boolean mSelected, mPressedLeft, mPressedRight, mMoving, mOverlapped;

    public TrimmerLayout(Context context) {
        super(context);
        init(null, TrimmerEdgeView.defaultHandleWidth());
    }

    public TrimmerLayout(Context context, int handleWidth) {
        super(context);
        init(null, handleWidth);
    }

    /**
     * A refStyle width of 0 means none was given, so the default handle width is used; init always
     * receives null attrs.
     */
    public TrimmerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (this.refStyle.width != 0) {
            init(null, this.refStyle.width);
        } else {
            init(null, TrimmerEdgeView.defaultHandleWidth());
        }
    }

    public TrimmerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (this.refStyle.width != 0) {
            init(null, this.refStyle.width);
        } else {
            init(null, TrimmerEdgeView.defaultHandleWidth());
        }
    }
    
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    protected void init(AttributeSet attrs, int handleWidth) {

        // A view created in code has NO_ID, so a generated id is assigned to give it one.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        initWrapLayout();
        initBaseLayout();
        initEdgeView(handleWidth);
        initOverlayLayout();
        initContentLayout();

        // The edge view was added to the base layout before the overlay and content layouts, so it
        // would draw underneath them. Moving it to the end of the base layout's child list makes
        // the handles and box draw on top.
        mEdgeView.bringToFront();

        setClipChildren(true);

        mCacheRect = new Rect();

        // Hides the edge view as INVISIBLE, which keeps its size in the layout.
        setSelected(false);
        mPressedLeft = false;
        mPressedRight = false;
        mMoving = false;
        mOverlapped = false;
    }

    /**
     * Wrap layout 을 초기화 한다.
     */
    protected void initWrapLayout() {

        // Wrap layout Id 설정
        mWrapLayout = new ConstraintLayout(getContext());
        // The base layout's constraints point at this id, so it has to be set before
        // initBaseLayout runs.
        mWrapLayout.setId(View.generateViewId());

        // wrapLayout 위치 및 크기 지정
        FrameLayout.LayoutParams wrapConstraintLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWrapLayout.setLayoutParams(wrapConstraintLayoutParams);

        // wrapLayout FrameLayout 넣기
        addView(mWrapLayout);
    }

    protected void initBaseLayout() {

        mBaseLayout = new ConstraintLayout(getContext());
        mBaseLayout.setId(View.generateViewId());

        // baseLayout 위치 및 크기 지정
        ConstraintLayout.LayoutParams baseLayoutParams = new Constraints.LayoutParams(0, 0);

        baseLayoutParams.startToStart = mWrapLayout.getId();
        baseLayoutParams.endToEnd = mWrapLayout.getId();
        baseLayoutParams.topToTop = mWrapLayout.getId();
        baseLayoutParams.bottomToBottom = mWrapLayout.getId();

        mBaseLayout.setLayoutParams(baseLayoutParams);

        // baseLayout wrapLayout 에 넣기
        mWrapLayout.addView(mBaseLayout);
    }

    /**
     * 트리머 에지 뷰를 초기화 한다.
     */
    protected void initEdgeView(int handleWidth) {

        Drawable leftDrawable = getHandleLeftDrawable();
        Drawable rightDrawable = getHandleRightDrawable();

        // Both hooks return null here, so this class always uses the edge view's default arrows; a
        // subclass has to override both for its drawables to be used.
        if (Objects.nonNull(leftDrawable) && Objects.nonNull(rightDrawable)) {
            mEdgeView = new TrimmerEdgeView(getContext(), handleWidth, leftDrawable, rightDrawable);
        } else {
            mEdgeView = new TrimmerEdgeView(getContext(), handleWidth);
        }

        if (mEdgeView.getId() == View.NO_ID) {
            mEdgeView.setId(View.generateViewId());
        }

        mBaseLayout.addView(mEdgeView);

        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(0, 0);

        layoutParams.startToStart = mBaseLayout.getId();
        layoutParams.endToEnd = mBaseLayout.getId();
        layoutParams.topToTop = mBaseLayout.getId();
        layoutParams.bottomToBottom = mBaseLayout.getId();

        mEdgeView.setLayoutParams(layoutParams);
    }

    protected void initOverlayLayout() {

        // Inflated with a null root, so the XML root's layout params are dropped and replaced
        // below.
        mOverlayLayout = getTrimmerOverlayLayout();
        if (mOverlayLayout.getId() == View.NO_ID) {
            mOverlayLayout.setId(View.generateViewId());
        }

        mBaseLayout.addView(mOverlayLayout);

        ConstraintLayout.LayoutParams overlayLayoutParams = getOverlayLayoutParams();
        // Reads the width from mEdgeView, so initEdgeView must run first. Example: with a width of
        // 200 and handles of 17, the overlay spans x 17 to 183.
        int handleWidth = getHandleWidth();

        overlayLayoutParams.leftToLeft = mBaseLayout.getId();
        overlayLayoutParams.leftMargin = handleWidth;
        overlayLayoutParams.rightToRight = mBaseLayout.getId();
        overlayLayoutParams.rightMargin = handleWidth;

        overlayLayoutParams.topToTop = mBaseLayout.getId();
        overlayLayoutParams.bottomToBottom = mBaseLayout.getId();

        mOverlayLayout.setLayoutParams(overlayLayoutParams);
    }


    /**
     * 콘텐츠 레이아웃을 초기화 한다.
     */
    protected void initContentLayout() {

        mContentLayout = getTrimmerContentLayout();
        if (mContentLayout.getId() == View.NO_ID) {
            mContentLayout.setId(View.generateViewId());
        }

        mBaseLayout.addView(mContentLayout);


        // 부모크기 따라감
        ConstraintLayout.LayoutParams trimmContentLayoutParam = new Constraints.LayoutParams(0, 0);
        // Adds the transition margin to both sides of the content layout; its default is 0, which
        // makes the content layout match the overlay.
        int handleWidth = getHandleWidth() + getContentLayoutTransitionMargin();

        // Handle width 을 뺀다.
        trimmContentLayoutParam.leftToLeft = mBaseLayout.getId();
        trimmContentLayoutParam.leftMargin = handleWidth;
        trimmContentLayoutParam.rightToRight = mBaseLayout.getId();
        trimmContentLayoutParam.rightMargin = handleWidth;
        trimmContentLayoutParam.topToTop = mBaseLayout.getId();
        trimmContentLayoutParam.bottomToBottom = mBaseLayout.getId();

        mContentLayout.setLayoutParams(trimmContentLayoutParam);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After the normal layout pass, the wrap layout is laid out again at (0, 0) at its
        // measured size.
        mWrapLayout.layout(0, 0, mWrapLayout.getMeasuredWidth(), mWrapLayout.getMeasuredHeight());
    }

    public void refreshLayout() {
    }

    //region Animator

    /**
     * 바운스 효과를 준다.
     */
    public void bounceAnimation(int duration, Runnable completion) {

        // 애니메티션 생성
        ArrayList<Animator> animators = new ArrayList<>();
        // The target is 14 extra pixels of width. Example with a width of 200 and a left edge
        // width of 17: maxScaleX = 48, which does not exceed 200, so endScaleX stays 14 and scaleX
        // = 214 / 200 = 1.07. With a width of 24, the ratio is 0.5, endScaleX becomes 7 and scaleX
        // is about 1.29.
        float endScaleX = 7 * 2;


        int width = getWidth();
        int maxScaleX = (int)(this.mEdgeView.getLeftEdgeLocalRect().width() * 2 + endScaleX);
        if (width < maxScaleX) {
            float ratioToMax = width / (float)maxScaleX;
            endScaleX *= ratioToMax;
        }

        // Prevents division by zero. A width of 0 has already made the ratio 0 and endScaleX 0, so
        // scaleX comes out as exactly 1.
        width = (width == 0) ? 1 : width;
        float scaleX = (width + endScaleX) / (float) width;

        Animator scaleXAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, scaleX);
        Animator scaleXAnimatorAni = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.02f);
        Animator scaleXAnimatorInit = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1f);
        Animator scaleYAnimatorInit = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1f);

        // All four animators play together, but the two that return to 1 start after a delay of
        // one duration. The view therefore grows for one duration and shrinks back for a second
        // one.
        scaleXAnimator.setDuration(duration);
        scaleXAnimatorAni.setDuration(duration);
        scaleXAnimatorInit.setDuration(duration);
        scaleXAnimatorInit.setStartDelay(duration);
        scaleYAnimatorInit.setDuration(duration);
        scaleYAnimatorInit.setStartDelay(duration);

        animators.add(scaleXAnimator);
        animators.add(scaleXAnimatorAni);
        animators.add(scaleXAnimatorInit);
        animators.add(scaleYAnimatorInit);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationCompleted(Animator animation) {
                // The completion runnable is optional and runs only after the whole set has
                // finished.
                if (Objects.nonNull(completion)) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        set.start();
    }

    public void bounceAnimation() {
        // Each phase takes 135, which makes 270 in total, and there is no callback.
        bounceAnimation(135, null);
    }
    //endregion

    //region Layout

    public void addOverlayLayout(ViewGroup overlaidView) {
        overlaidView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlayLayout.addOverlayLayout(overlaidView);
    }

    public void addContentLayout(ViewGroup clipView, boolean showHide) {

        FrameLayout.LayoutParams clipViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // showHide shifts the clip view's start by the transition margin, matching the extra inset
        // from initContentLayout.
        if (showHide) {
            clipViewLayoutParams.setMarginStart(getContentLayoutTransitionMargin());
        }

        clipView.setLayoutParams(clipViewLayoutParams);
        mContentLayout.addContentLayout(clipView);
    }

    /**
     * 레이아웃을 제거한다.
     */
    public void removeContentLayout() {
        mContentLayout.removeContentLayout();
    }

    /**
     * 레이아웃을 제거한다.
     */
    public void removeOverlayLayout() {
        mOverlayLayout.removeOverlayLayout();
    }


    //endregion

    //region Setter

    /**
     * 선텍 여부를 설정한다.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        // The edge view is made INVISIBLE rather than GONE, so the handles disappear but the frame
        // keeps its layout.
        if (this.mEdgeView != null) {
            this.mEdgeView.setVisibility(selected ? VISIBLE : INVISIBLE);
        }
    }

    public void setTimeRange(TimeRange timeRange) {
        mItem.setTimeRange(timeRange);
    }

    public void setTrackIndex(int trackIndex) {
        mItem.setTrackIndex(trackIndex);
    }

    public void setItem(TimelineItem timelineItem) {
        mItem = timelineItem;
    }

    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    public void setPressedLeft(boolean pressedLeft) {
        mPressedLeft = pressedLeft;
    }

    public void setPressedRight(boolean pressedRight) {
        mPressedRight = pressedRight;
    }

    public void setMoving(boolean moving) {
        mMoving = moving;
    }

    public void setOverlapped(boolean overlapped) {
        mOverlapped = overlapped;
        // The alpha applies to the whole layout, handles and content included.
        if (overlapped) {
            setAlpha(0.4f);
        } else {
            setAlpha(1f);
        }
    }

    public void setBorderLength(int num) {
        mEdgeView.setBoxLineWidth(num);
    }

    public int getLimitedPointX(TimeRange timeRange, Point pointInWindow, TrimmerEdgeView.Position side) {
        // The base class returns the constant -99999 whatever the arguments are; subclasses can
        // override it.
        return -99999;
    }

    //endregion

    //region Getter

    /**
     * 선택 여부를 반환한다.
     */
    @Override
    public boolean isSelected() {
        return mSelected;
    }

    public boolean isPressedLeft() {
        return mPressedLeft;
    }

    public boolean isPressedRight() {
        return mPressedRight;
    }

    public boolean isMoving() {
        return mMoving;
    }

    public boolean isOverlapped() {
        return mOverlapped;
    }

    public boolean isEnableEdgeHandle() {
        // True only while the layout is selected (so the edge view is visible), the handle type is
        // HANDLE and every ancestor is shown.
        return mEdgeView.isEnableEdgeHandle();
    }

    public int getIdentifier() {
        if (mItem != null) {
            return mItem.getIdentifier();
        }
        // A layout with no item reports -1.
        return -1;
    }

    public int getTrackIndex() {
        return mItem.getTrackIndex();
    }

    public int getTrimmerOverlayLayoutId() {
        return GlobalResource.getId("layout", "av_editor_trimmer_overlay_layout");
    }

    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_trimmer_content_layout");
    }

    public TimelineRuler getRuler() {
        return mRuler;
    }

    public TrimmerContentLayout getTrimmerOverlayLayout() {
        // The cast throws ClassCastException if the inflated root is not a TrimmerContentLayout.
        return (TrimmerContentLayout) LayoutInflater.from(getContext()).inflate(getTrimmerOverlayLayoutId(), null);
    }

    public TrimmerContentLayout getTrimmerContentLayout() {
        return (TrimmerContentLayout) LayoutInflater.from(getContext()).inflate(getTrimmerContentLayoutId(), null);
    }

    public TimeRange getTimeRange() {
        return mItem.getTimeRange();
    }

    public TimeRange getCacheTimeRange() {
        return mCacheTimeRange;
    }

    public TimelineItem getItem() {
        return mItem;
    }

    public TrimmerEdgeView getEdgeView() {
        return mEdgeView;
    }

    public int getHandleWidth() {
        return mEdgeView.getHandleWidth();
    }

    public Rect getNaturalRect() {
        // Excludes both handles and uses the parent's coordinates. Example with left 100, right
        // 300 and handles of 17: left = 117 and right = 283, and the third argument is 166.
        int left = getLeft() + getHandleWidth();
        int right = getRight() - getHandleWidth();
        return new Rect(left, getTop(), right - left, getHeight());
    }

    /**
     * Window system 기준 rect
     */
    public Rect getNaturalRectInWindow() {
        // Applies the same handle inset to the rect PositionUtil reports for the window.
        Rect rect = new Rect(PositionUtil.getRectInWindow(this));
        int left = rect.left() + getHandleWidth();
        int right = rect.right() - getHandleWidth();
        return new Rect(left, rect.top(), right - left, rect.height());
    }

    public Rect getCacheRect() {
        return mCacheRect;
    }

    public Rect getLeftEdgeRect() {
        return getLeftEdgeRect(1f);
    }

    public Rect getRightEdgeRect() {
        return getRightEdgeRect(1f);
    }

    public Rect getScaledLeftEdgeRect() {
        // Both "scaled" getters pass 1f, so they return the same result as the unscaled getters.
        return getLeftEdgeRect(1f);
    }

    public Rect getScaledRightEdgeRect() {
        return getRightEdgeRect(1f);
    }

    public Rect getLeftEdgeRect(float scaleFactor) {
        // The rect is in the edge view's local coordinates, not the parent's.
        return getScaledEdgeRect(scaleFactor, mEdgeView.getLeftEdgeLocalRect());
    }

    public Rect getRightEdgeRect(float scaleFactor) {
        return getScaledEdgeRect(scaleFactor, mEdgeView.getRightEdgeLocalRect());
    }

    public Rect getScaledEdgeRect(float scaleFactor, Rect rect) {

        // With a factor of exactly 1, the same Rect instance is returned without a copy.
        if (scaleFactor == 1f) {
            return rect;
        }

        Point center = rect.center();
        // The rect is scaled about its centre, and the sizes are truncated to int. Example: a
        // factor of 2 on a 17 × 60 rect gives 34 × 120 around the same centre.
        int width = (int) (rect.width() * scaleFactor);
        int height = (int) (rect.height() * scaleFactor);
        return new Rect(center.x - width / 2, center.y - height / 2, width, height);
    }

    public ConstraintLayout.LayoutParams getOverlayLayoutParams() {
        return new Constraints.LayoutParams(0, 0);
    }

    public int getContentLayoutTransitionMargin() {
        return 0;
    }

    public int getPlayBarWidth() {
        return GlobalResource.getPxInt(2);
    }

    public Drawable getPlayBarDrawable() {
        return GlobalResource.getDrawable("trimmer_play_bar_rounded");
    }

    public Drawable getHandleLeftDrawable() {
        return null;
    }

    public Drawable getHandleRightDrawable() {
        return null;
    }

    public float getNaturalWidth() {
        return getWidth() - (getHandleWidth() * 2);
    }

    public double getTrimmerMinimumLimitSeconds() {
        return 0;
    }

    public ViewGroup getOverlayLayout() {
        return mOverlayLayout;
    }
    //endregion

    public void cache() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Assumes the parent uses FrameLayout.LayoutParams, or the cast fails. The width and
        // height are stored as given, so a constant such as MATCH_PARENT is stored as is.
        mCacheRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
        // Builds a new TimeRange from the item's current range, to compare against after a trim or
        // move.
        mCacheTimeRange = new TimeRange(mItem.getTimeRange());
    }

    public void resetCache() {
        // After this, getCacheRect and getCacheTimeRange return null until cache() runs again.
        mCacheRect = null;
        mCacheTimeRange = null;
    }

    public void refreshItem() {
        // The item refreshes first, so the content layout is rebuilt from its updated state.
        mItem.refresh();
        mContentLayout.refresh(mItem);
    }

    public void refreshEdgeView() {
        // Use this after setBorderLength or a spacing change, because those setters do not redraw.
        mEdgeView.invalidate();
    }

    public void refreshScroll() {

        // Passed to UIUtil.getParentView to receive a point; it stays at zero unless the call sets
        // it.
        AtomicReference<PointF> scrollViewPoint = new AtomicReference<>(PointF.zero());
        View scrollView = UIUtil.getParentView(this, "TimelineScrollView", scrollViewPoint);
        // With no ancestor found by that name, the content margins are left as they are.
        if (Objects.isNull(scrollView)) {
            return;
        }

        int handleWidth = getHandleWidth();

        float scrollX = scrollView.getScrollX();
        float relativeX = scrollViewPoint.get().x - scrollX;

        int scaledMarginStart = getContentLayoutTransitionMargin();
        // Example with handles of 17 and no transition margin: when relativeX is -50, the margin
        // becomes 50, following the visible left edge; when it is -10, it stays 17. The result is
        // then raised to at least the handle width plus the transition margin.
        int relativeMarginStart = (relativeX < -handleWidth) ? (int)Math.abs(relativeX) : handleWidth;
        if (relativeMarginStart < (handleWidth + scaledMarginStart)) {
            relativeMarginStart = handleWidth + scaledMarginStart;
        }

        // The handle width is passed twice, once from the local variable and once from
        // getHandleWidth.
        mContentLayout.refreshScroll(relativeMarginStart, handleWidth, getHandleWidth());
    }

    public void showHideContentLayout(boolean visibility) {
        mContentLayout.showHideContentLayout(visibility);
    }

    //region Alpha

    public void showHideChildTitleContentLayout(boolean show) {

        // Nothing in this class assigns this field, so the method does nothing while it is null.
        if (mTitleContentLayout != null) {

            if (show) {
                // Showing fades the alpha to 1 with 0.3, while hiding fades it to 0 with the
                // shorter 0.1.
                GlobalAnimator.animateView(mTitleContentLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> animationParams) {
                        animationParams.add(GlobalAnimator.getAlphaHolder(1f));
                    }
                });
            } else {
                GlobalAnimator.animateView(mTitleContentLayout, 0.1f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> animationParams) {
                        animationParams.add(GlobalAnimator.getAlphaHolder(0f));
                    }
                });
            }
        }
    }

    //endregion
}
