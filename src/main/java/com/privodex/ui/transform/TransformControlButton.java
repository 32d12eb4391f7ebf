/*
 * Keeps a small image button on one corner of a target view, with the corner named by the button's
 * string tag, and keeps the button the same on-screen size and upright while that view is scaled
 * and rotated. initWithImage sizes the drawable and viewRect to a square dimension resource and
 * puts the pivot at the center. moveCenterOnView then undoes the target's scale and rotation on
 * the button and shifts the button so its center sits on the corner's local coordinates. It also
 * stores that corner's rotated, scaled position in the parent as viewCenterFromParent.
 * getRectPosition and containsPoint build their hit rectangle around that stored point, so
 * moveCenterOnView must run before them, and taps reach the optional delegate through
 * onControlButtonClick.
 */
package com.privodex.ui.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.geometry.Point;
import com.pelratec.control.ui.ControlImageButton;

public class TransformControlButton extends ControlImageButton {

    private static final String TAG = "TransformControlButton";

    public enum TransformControlPosition {

        TOP_RIGHT,
        TOP_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT;

        /**
         * Only the exact upper-case names match, and any other string falls back to TOP_RIGHT, so
         * "top_left" yields TOP_RIGHT. A null tag throws NullPointerException at tag.equals.
         */
        public static TransformControlPosition getPositionTag(String tag) {
            if (tag.equals("TOP_RIGHT")) {
                return TOP_RIGHT;
            } else if (tag.equals("TOP_LEFT")) {
                return TOP_LEFT;
            } else if (tag.equals("BOTTOM_RIGHT")) {
                return BOTTOM_RIGHT;
            } else if (tag.equals("BOTTOM_LEFT")) {
                return BOTTOM_LEFT;
            } else {
                return TOP_RIGHT;
            }
        }
    }

    /**
     * Receives the button itself, so one delegate can tell several corner buttons apart by tag.
     */
    public interface TransformControlButtonTouchDelegate {
        void onControlButtonSingleTap(TransformControlButton button);
    }

    // MARK: - PROPERTIES

    private TransformControlButtonTouchDelegate mDelegate;

    // 뷰 Rect 설정 (내부 CG View 으로)
    private RectF viewRect = new RectF();

    // Image 뷰 크기.
    private int imageViewWidth = 0;
    private int imageViewHeight = 0;

    // 기본 뷰 크기 비율
    private float defaultViewScale = 1.0f;
    /**
     * Holds the last counter-scale from scaleCenterOnView. defaultViewScale stays 1.0, so the
     * value is 1 / target scaleX.
     */
    private float changeViewScale = 1.0f;

    // 타겟 뷰
    private View mTargetView;

    // 타겟 뷰에서 센터 좌표 반영
    private PointF viewCenterFromParent;

    // 디버깅 백그라운드 색상 반영할 경우.
    private final boolean TEST_SHOW_BACKGROUND = false;
    private Paint backgroundPaint;


    public TransformControlButton(Context context) {
        super(context);
    }

    private Drawable imageNamed(String imgName) {
        return GlobalResource.getDrawable(imgName);
    }



    // MARK: Init Method

    public void init() {
        initWithImageNamed("neo_transform_view_control_default");
    }

    public ImageView initWithImageNamed(String imgName) {
        return initWithImage(imageNamed(imgName));
    }

    public ImageView initWithImage(Drawable image) {

        // The float dimension is truncated to whole pixels and used for both sides, so the button
        // is always square here.
        int defaultViewWidth = (int) GlobalResource.getDimension("action_deco_sub_button_size");
        int defaultViewHeight = defaultViewWidth;

        // Image 크기 초기화.
        imageViewWidth = defaultViewWidth;
        imageViewHeight = defaultViewHeight;

        // Bounds are set before the drawable is installed, so it draws at the resource size rather
        // than its intrinsic size.
        image.setBounds(0, 0, imageViewWidth, imageViewHeight);

        setImageDrawable(image);

        // View Rect 설정.
        viewRect.set(0, 0, imageViewWidth, imageViewHeight);

        // 기본 스케일 Pivot 위치값.
        this.setPivotX(viewRect.width() / 2);
        // A centered pivot makes the later scale and rotation turn about the button center, which
        // is the point moveCenterOnView places on the corner.
        this.setPivotY(viewRect.height() / 2);

        return this;
    }

    // MARK: - Init Method / Usage for Copy Constructor

    private ImageView initWithTransformControlButton(TransformControlButton otherButton) {

        // Copies only the interaction flag, drawable and tag from the other button. The tag
        // matters because moveCenterOnView reads the corner from it.
        int defaultViewSize = (int) GlobalResource.getDimension("action_deco_sub_button_size");

        // Interaction 설정.
        setInteractionEnabled(otherButton.isInteractionEnabled());

        // Image 크기 초기화.
        Drawable image = otherButton.getDrawable();
        image.setBounds(0, 0, defaultViewSize, defaultViewSize);
        setImageDrawable(image);

        setTag(otherButton.getTag());

        return this;
    }

    // MARK: - Set Method

    public void setDelegate(TransformControlButtonTouchDelegate delegate) {
        mDelegate = delegate;
    }

    // MARK: - Actions

    public void scaleCenterOnView(View targetView) {
        // With the target at scaleX 2.0, the button gets 0.5 on both axes. Target scaleY is
        // ignored, and a scaleX of 0 gives an infinite scale.
        changeViewScale = defaultViewScale / targetView.getScaleX();
        this.setScaleX(changeViewScale);
        this.setScaleY(changeViewScale);
    }

    public void rotateCenterOnView(View targetView) {
        // A target rotated 30 degrees gives the button -30 degrees.
        this.setRotation(targetView.getRotation() * -1.0f);
    }

    /**
     * Needs a tag on the button, since getTag().toString() throws on null. Scale and rotation are
     * set before translation, but both act about the centered pivot, so the order does not move
     * the center.
     */
    public void moveCenterOnView(View targetView) {

        // 스케일.
        scaleCenterOnView(targetView);

        // 회전.
        rotateCenterOnView(targetView);

        // TAG 으로 위치 확인.
        TransformControlPosition position = TransformControlPosition.getPositionTag(getTag().toString());

        // Gives the corner in the target's own unscaled, unrotated frame, for example (width,
        // height) for BOTTOM_RIGHT.
        PointF movePosition = getMovePosition(targetView, position);

        // Subtract Position (Move Position)
        PointF subtractPosition = convertCenterPosition(movePosition);

        // 위치 적용.
        this.setTranslationX(subtractPosition.x);
        // For a 48 px button and a 200x100 target at BOTTOM_RIGHT, the translation is (200 - 24,
        // 100 - 24) = (176, 76).
        this.setTranslationY(subtractPosition.y);

        // Raises the button above its siblings so the target's content cannot cover it.
        bringToFront();

        //  뷰 위치 색인.
        viewCenterFromParent = convertGlobalCenterPosition(targetView, position);
    }

    /**
     * A position matching no branch, such as null, leaves the point at (0, 0).
     */
    public PointF getMovePosition(View targetView, TransformControlPosition position) {

        PointF point = new PointF();

        if (position == TransformControlPosition.TOP_RIGHT) {
            point.set((float) targetView.getWidth(), 0.0f);
        } else if (position == TransformControlPosition.TOP_LEFT) {
            point.set(0.0f, 0.0f);
        } else if (position == TransformControlPosition.BOTTOM_RIGHT) {
            point.set((float) targetView.getWidth(), (float) targetView.getHeight());
        } else if (position == TransformControlPosition.BOTTOM_LEFT) {
            point.set(0.0f, (float) targetView.getHeight());
        }

        return point;
    }

    public PointF convertCenterPosition(float x, float y) {
        // Turns a desired center into a top-left offset by subtracting half of viewRect.
        return new PointF(x - viewRect.centerX(), y - viewRect.centerY());
    }

    public PointF convertCenterPosition(PointF point) {
        return new PointF(point.x - viewRect.centerX(), point.y - viewRect.centerY());
    }

    /// 회전/스케일이 반영된 타겟 뷰 모서리의 글로벌 Point
    public PointF convertGlobalCenterPosition(View targetView, TransformControlPosition position) {

        // The corner point of the target view
        PointF rotationCenterPoint = new PointF();

        // The corner in parent coordinates from getX/getY, which include translation but not scale
        // or rotation.
        if (position == TransformControlPosition.TOP_RIGHT) {
            rotationCenterPoint.set(targetView.getX() + (float) targetView.getWidth(), targetView.getY());
        } else if (position == TransformControlPosition.TOP_LEFT) {
            rotationCenterPoint.set(targetView.getX(), targetView.getY());
        } else if (position == TransformControlPosition.BOTTOM_RIGHT) {
            rotationCenterPoint.set(targetView.getX() + (float) targetView.getWidth(), targetView.getY() + (float) targetView.getHeight());
        } else if (position == TransformControlPosition.BOTTOM_LEFT) {
            rotationCenterPoint.set(targetView.getX(), targetView.getY() + (float) targetView.getHeight());
        }

        // Container points
        PointF containerCenterPoint = getCenterGlobalPosition(targetView);

        // Rotation matrix values
        double cosTheta = Math.cos(Math.toRadians(targetView.getRotation()));
        double sinTheta = Math.sin(Math.toRadians(targetView.getRotation()));

        // yaOriginal and yaRotated hold the corner's x and y offsets from the center, scaled by
        // the absolute scale, so a mirrored negative scale is not applied.
        double yaOriginal = (rotationCenterPoint.x - containerCenterPoint.x) * Math.abs(targetView.getScaleX());
        double yaRotated = (rotationCenterPoint.y - containerCenterPoint.y) * Math.abs(targetView.getScaleY());

        // A 2D rotation about the center, matching View rotation in y-down space. Take a 100x50
        // view at (0,0), rotated 90 degrees, at TOP_RIGHT: the offsets are (50, -25), and the
        // result is (0 + 25 + 50, 50 + 0 + 25) = (75, 75).
        double xaRotated = (yaOriginal * cosTheta - yaRotated * sinTheta) + containerCenterPoint.x;
        double yaRotated2 = (yaOriginal * sinTheta + yaRotated * cosTheta) + containerCenterPoint.y;

        return new PointF((float) xaRotated, (float) yaRotated2);
    }

    /// 프레임 센터 글로벌 Point
    public PointF getCenterGlobalPosition(View targetView) {
        // The width and height are halved in integer math before adding, so a width of 101 adds
        // 50.
        return new PointF(targetView.getX() + targetView.getWidth() / 2, targetView.getY() + targetView.getHeight() / 2);
    }

    /**
     * Does nothing when no delegate is set.
     */
    public void onControlButtonClick() {
        if (mDelegate != null) {
            mDelegate.onControlButtonSingleTap(this);
        }
    }

    // MARK: - Custom Accessors - Target View

    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    public View getTargetView() {
        return mTargetView;
    }

    // MARK: - Custom Accessors

    // 표시 상태 확인.
    @Override
    public boolean isShown() {
        // Unlike View.isShown, this ignores ancestor visibility and needs full opacity, so an
        // alpha of 0.99 counts as not shown.
        return getVisibility() == VISIBLE && getAlpha() == 1f;
    }

    /**
     * imageFillRect values are added to each edge rather than inset, so (-10, -10, 10, 10) grows
     * the hit area by 10 on every side.
     */
    public boolean containsPoint(Point point, Rect imageFillRect) {

        // Rect
        RectF contentRect = getRectPosition();

        if (imageFillRect != null) {
            contentRect.left += imageFillRect.left;
            contentRect.right += imageFillRect.right;
            contentRect.top += imageFillRect.top;
            contentRect.bottom += imageFillRect.bottom;
        }

        TransformControlPosition.getPositionTag(getTag().toString());

        return contentRect.contains(point.x, point.y);
    }

    public RectF getRectPosition() {

        float width = getViewRect().width();
        float height = getViewRect().height();

        float centerX = width / 2.0f;
        float centerY = height / 2.0f;

        // Copies viewRect so the mapping below leaves the shared field unchanged.
        RectF targetRect = new RectF(getViewRect());
        Matrix matrix = getMatrix();
        // setTranslate replaces any earlier matrix contents and moves the rect center to the
        // origin. The rect is then rotated there and moved onto viewCenterFromParent.
        matrix.setTranslate(-centerX, -centerY);
        matrix.postRotate(getRotation(), 0, 0);
        matrix.postScale(1.0f, 1.0f);
        // The +centerX - centerX terms cancel, so the rect ends centered on the stored corner.
        // This needs moveCenterOnView to have run first, because viewCenterFromParent is null
        // before then.
        matrix.postTranslate(getViewCenterFromParent().x + centerX - centerX, getViewCenterFromParent().y + centerY - centerY);

        RectF dstRect = new RectF();
        // mapRect returns the axis-aligned bounds of the rotated square, so a 48 px button at 45
        // degrees gives a square about 67.9 px wide.
        matrix.mapRect(dstRect, targetRect);

        return dstRect;
    }

    /**
     * Returns the live field, not a copy.
     */
    public RectF getViewRect() {
        return viewRect;
    }

    public PointF getViewCenterFromParent() {
        return viewCenterFromParent;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }
}
