/*
 * Keeps a box's place as a centre, scale and angle over a fixed base rect, and applies them to the
 * view's position, scale and rotation in refreshViewTransform. dispatchTouchEvent routes the
 * touches. A down picks a mode: a tap on a non-scale control, a drag from the scale control, or a
 * plain move. A second finger switches to a pinch, and each move computes the place from the
 * values cached when the gesture began. Snapping adjusts the centre and the angle during moves and
 * tells the delegate only about changes of state. The controls are child buttons keyed by corner,
 * and they show with the border only while the box is controlled.
 */
package com.privodex.ui.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.geometry.Point;
import com.privodex.lang.OptionMap;
import com.privodex.ui.transform.TransformControlButton.TransformControlPosition;

import java.util.EnumMap;
import java.util.Map;

/**
 * The box over a sticker or text on the canvas. Its place is a centre (in the parent's
 * coordinates), a scale and an angle (degrees) over a base rect. The parent hands it its touches
 * in parent coordinates: one finger moves it, the scale control (corner "scale_position") or two
 * fingers scale and rotate it, and a tap on another control reports that control. While moving,
 * the centre snaps to the parent's middle lines and the angle to right angles ("magnetic").
 * While controlled it shows a border ("border_width") and its controls.
 */
public class TransformView extends FrameLayout {

    /**
     * Receives taps, long presses, the touch lifecycle, control clicks and snap changes; each call
     * is skipped when no delegate is set.
     */
    public interface TransformViewTouchDelegate {
        void onTransformViewSingleTapConfirmed(TransformView layout);
        void onTransformViewDoubleTap(TransformView layout);
        void onTransformViewLongPress(TransformView layout);
        void onTransformViewTouchBegin(TransformView transformView, MotionEvent event);
        void onTransformViewTouchMoved(TransformView transformView, MotionEvent event);
        void onTransformViewTouchCanceled(TransformView transformView, MotionEvent event);
        void onTransformViewTouchEnded(TransformView transformView, MotionEvent event);
        void onTransformViewClickControlButton(TransformView layout, TransformControlButton button);
        void onTransformViewTranslateMagneticState(TransformView transformView, MagneticState state, MagneticType type);
        void onTransformViewAngleMagneticState(TransformView transformView, MagneticState state);
    }

    /**
     * BEGIN while a snap holds, END otherwise; the delegate hears only the transitions between
     * them.
     */
    public enum MagneticState {
        BEGIN,
        END
    }

    /** HORIZONTAL snaps the centre onto the parent's horizontal middle line, VERTICAL onto the vertical one. */
    public enum MagneticType {
        HORIZONTAL,
        VERTICAL
    }

    public enum TransformViewAnimationType {
        /** A short bounce: up to 115 % and back. */
        ZOOM_IN_OUT
    }

    /**
     * MOVE drags with one finger, SCALE_ROTATE turns and scales around the centre from the scale
     * control, PINCH uses two fingers, and BUTTON waits for a release on a control.
     */
    private enum TouchMode {
        NONE,
        MOVE,
        SCALE_ROTATE,
        PINCH,
        BUTTON
    }

    /**
     * In degrees. Example: 87° is 3° from 90°, so it snaps to 90°, while 84° is 6° away and does
     * not snap.
     */
    private static final float MAGNETIC_ANGLE_RANGE = 5f;

    private int mIdentifier;
    /**
     * The unscaled, unrotated size; it is copied, so the caller's Rect is not shared.
     */
    private final Rect mViewRect;

    /**
     * In parent coordinates; refreshViewTransform turns it into the top-left position.
     */
    private final PointF mViewCenter = new PointF();
    private float mViewScale = 1f;
    private float mViewAngle;

    // Values at the start of the current gesture.
    private final PointF mCacheCenter = new PointF();
    private float mCacheScale = 1f;
    private float mCacheAngle;

    /**
     * The corner whose button scales and rotates the box instead of reporting a click.
     */
    private final TransformControlPosition mScalePosition;
    private final Map<TransformControlPosition, TransformControlButton> mControlButtons = new EnumMap<>(TransformControlPosition.class);
    /**
     * Empty by default, so edit mode hides every control until positions are given.
     */
    private TransformControlPosition[] mEditingFunctionPositions = new TransformControlPosition[0];

    private boolean mControl;
    private boolean mEditMode;
    /**
     * False by default, so touches are refused until this is enabled.
     */
    private boolean mTouchEventEnabled;
    private boolean mMagneticEnabled;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Touch
    private TouchMode mTouchMode = TouchMode.NONE;
    private TransformControlButton mTouchButton;
    private final PointF mTouchBegin = new PointF();
    /**
     * At the gesture's start, both this distance and the angle below are measured from the centre
     * to the finger for SCALE_ROTATE, or between the two fingers for PINCH.
     */
    private float mGestureBeginDistance;
    private float mGestureBeginAngle;
    private final GestureDetector mGestureDetector;
    private TransformViewTouchDelegate mDelegate;

    // Magnetic
    private MagneticState mVerticalMagState = MagneticState.END;
    private MagneticState mHorizontalMagState = MagneticState.END;
    private MagneticState mAngleMagState = MagneticState.END;
    /**
     * The snapped angle recorded when the current snap run began.
     */
    private float mMagCacheFirstAngle;

    public TransformView(Context context, Rect viewRect, OptionMap options) {
        super(context);

        mViewRect = new Rect(viewRect);
        // The option must hold a TransformControlPosition; the scale button is placed at that
        // corner.
        mScalePosition = (TransformControlPosition) options.get("scale_position");

        setClipChildren(false);
        setWillNotDraw(false);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(options.getInt("border_width"));

        // The scale control is always created; any other control comes from
        // addControlViewAtPosition.
        TransformControlButton scaleButton = new TransformControlButton(context);
        scaleButton.init();
        addControlButton(mScalePosition, scaleButton);

        // The detector sees every event before the mode logic does, so taps and long presses are
        // reported alongside move handling.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (mDelegate != null) {
                    mDelegate.onTransformViewSingleTapConfirmed(TransformView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (mDelegate != null) {
                    mDelegate.onTransformViewDoubleTap(TransformView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (mDelegate != null) {
                    mDelegate.onTransformViewLongPress(TransformView.this);
                }
            }
        });
    }

    //--------------------------------------------------
    // Properties
    //--------------------------------------------------

    public int getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public PointF getViewCenter() {
        // Returns a copy, so changing the returned point cannot move the view.
        return new PointF(mViewCenter.x, mViewCenter.y);
    }

    public void setViewCenter(PointF viewCenter) {
        // These setters only store values; refreshViewTransform must be called for them to show.
        mViewCenter.set(viewCenter);
    }

    public float getViewScale() {
        return mViewScale;
    }

    public void setViewScale(float viewScale) {
        mViewScale = viewScale;
    }

    public float getViewAngle() {
        return mViewAngle;
    }

    public void setViewAngle(float viewAngle) {
        mViewAngle = viewAngle;
    }

    /**
     * A new base size; the place is kept.
     */
    public void setViewRect(Rect viewRect) {
        mViewRect.set(viewRect);
        // getLayoutParams is null until layout params are assigned, so the view must already be
        // added to a parent.
        getLayoutParams().width = viewRect.width();
        getLayoutParams().height = viewRect.height();
        setLayoutParams(getLayoutParams());
        refreshViewTransform();
    }

    public void setTransformViewTouchDelegate(TransformViewTouchDelegate delegate) {
        mDelegate = delegate;
    }

    public void setTouchEventEnabled(boolean enabled) {
        mTouchEventEnabled = enabled;
    }

    public void setMagneticEnabled(boolean enabled) {
        mMagneticEnabled = enabled;
    }

    /**
     * Shown on the canvas (visible), so it takes touches.
     */
    public boolean getShown() {
        return getVisibility() == VISIBLE;
    }

    //--------------------------------------------------
    // Transform
    //--------------------------------------------------

    /**
     * Puts the view at its centre, scale and angle and places the controls on its corners.
     */
    public void refreshViewTransform() {
        // Scale and rotation pivot on the view's centre by default, so centring the unscaled rect
        // on mViewCenter keeps that centre fixed. Example: centre (500, 300) with a 200×100 rect
        // gives x 400 and y 250.
        setX(mViewCenter.x - mViewRect.width() / 2f);
        setY(mViewCenter.y - mViewRect.height() / 2f);
        setScaleX(mViewScale);
        setScaleY(mViewScale);
        setRotation(mViewAngle);

        // The buttons follow the new corners, and invalidate redraws the border for the new scale.
        refreshControlButtons();
        invalidate();
    }

    public void refreshControlButtons() {
        for (TransformControlButton button : mControlButtons.values()) {
            button.moveCenterOnView(this);
        }
    }

    /**
     * Whether the parent-coordinate point lies inside the rotated, scaled box.
     */
    public boolean containsPoint(Point point) {
        // Undoes the rotation and scale to bring the point into the box's own axes, then compares
        // it with half the base size. Example: angle 0, scale 2, rect 200×100, centre (500, 300):
        // the point (680, 300) maps to x 90, which is inside; the point (720, 300) maps to 110,
        // which is outside.
        double radians = Math.toRadians(-mViewAngle);
        float dx = point.x - mViewCenter.x;
        float dy = point.y - mViewCenter.y;
        double localX = (dx * Math.cos(radians) - dy * Math.sin(radians)) / Math.abs(mViewScale);
        double localY = (dx * Math.sin(radians) + dy * Math.cos(radians)) / Math.abs(mViewScale);
        return Math.abs(localX) <= mViewRect.width() / 2f && Math.abs(localY) <= mViewRect.height() / 2f;
    }

    /**
     * Remembers the place at the start of a gesture, the base getResized compares with.
     */
    public void setCacheValues() {
        mCacheCenter.set(mViewCenter);
        mCacheScale = mViewScale;
        mCacheAngle = mViewAngle;
    }

    /**
     * Whether the current gesture changed the scale.
     */
    public boolean getResized() {
        // An exact float comparison, so any change at all counts as a resize.
        return mViewScale != mCacheScale;
    }

    /**
     * Takes the current place as settled: no magnetic snap is active.
     */
    public void cacheViewValuesForMagnetic() {
        // Resets without telling the delegate, so the next snap reports BEGIN again.
        mVerticalMagState = MagneticState.END;
        mHorizontalMagState = MagneticState.END;
        mAngleMagState = MagneticState.END;
        mMagCacheFirstAngle = mViewAngle;
    }

    public MagneticState getAngleMagState() {
        return mAngleMagState;
    }

    /**
     * The angle the view snapped to when the angle snap began.
     */
    public float getMagCacheFirstAngle() {
        return mMagCacheFirstAngle;
    }

    //--------------------------------------------------
    // Controls
    //--------------------------------------------------

    public void addControlViewAtPosition(TransformControlPosition position, Drawable drawable) {
        TransformControlButton button = new TransformControlButton(getContext());
        button.initWithImage(drawable);
        addControlButton(position, button);
    }

    private void addControlButton(TransformControlPosition position, TransformControlButton button) {
        // The tag holds the position; onTouchBegin compares it with mScalePosition to tell the
        // scale control apart from the others.
        button.setTag(position);
        button.setTargetView(this);
        button.setDelegate(controlButton -> {
            if (mDelegate != null) {
                mDelegate.onTransformViewClickControlButton(this, controlButton);
            }
        });

        // The button is square, sized by the width of its own rect.
        int size = (int) button.getViewRect().width();
        addView(button, new LayoutParams(size, size));
        // A second button at the same position replaces the first in the map, and only the mapped
        // button is shown, hidden and refreshed.
        mControlButtons.put(position, button);
        // A button added later follows the current control state.
        button.setVisibility(mControl ? VISIBLE : INVISIBLE);
    }

    public void setEditingFunctionPositions(TransformControlPosition[] positions) {
        mEditingFunctionPositions = positions;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public boolean getControl() {
        return mControl;
    }

    /**
     * Turns the border and controls on or off (fading when animated). In edit mode only the
     * editing function positions show.
     */
    public void doControl(boolean control, boolean animated) {
        mControl = control;

        for (Map.Entry<TransformControlPosition, TransformControlButton> entry : mControlButtons.entrySet()) {
            // Example: when controlled in edit mode with editing positions {A}, only the button at
            // A shows; outside edit mode, every button shows.
            boolean shown = control && (!mEditMode || isEditingFunctionPosition(entry.getKey()));
            showButton(entry.getValue(), shown, animated);
        }
        invalidate();
    }

    private boolean isEditingFunctionPosition(TransformControlPosition position) {
        for (TransformControlPosition editingPosition : mEditingFunctionPositions) {
            if (editingPosition == position) {
                return true;
            }
        }
        return false;
    }

    public void functionButtonShown(TransformControlPosition[] positions, boolean shown) {
        for (TransformControlPosition position : positions) {
            TransformControlButton button = mControlButtons.get(position);
            if (button != null) {
                showButton(button, shown, false);
            }
        }
    }

    private void showButton(TransformControlButton button, boolean shown, boolean animated) {
        // A cancelled ViewPropertyAnimator does not run its end action, so an earlier fade cannot
        // apply an outdated visibility afterwards.
        button.animate().cancel();
        if (animated) {
            if (shown) {
                // The button is made visible before it fades in; when hiding, INVISIBLE is set
                // only after the fade reaches 0.
                button.setVisibility(VISIBLE);
            }
            button.animate().alpha(shown ? 1f : 0f).setDuration(200).withEndAction(() -> button.setVisibility(shown ? VISIBLE : INVISIBLE));
        } else {
            button.setAlpha(shown ? 1f : 0f);
            button.setVisibility(shown ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mControl) {
            // The stroke is divided by the scale so the border keeps its width on screen.
            float strokeWidth = mBorderPaint.getStrokeWidth();
            // Example: a 4 px border at scale 2 is stroked at 2 px, and the view's scale doubles
            // it back to 4 px on screen.
            mBorderPaint.setStrokeWidth(strokeWidth / Math.abs(mViewScale));
            // Insetting by half the stroke keeps the whole line inside the view's bounds.
            float inset = mBorderPaint.getStrokeWidth() / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mBorderPaint);
            // Restored so that the stored width stays the unscaled option value for the next draw.
            mBorderPaint.setStrokeWidth(strokeWidth);
        }
    }

    //--------------------------------------------------
    // Animation
    //--------------------------------------------------

    public void animateWithType(TransformViewAnimationType type, Runnable completion) {
        // The factor goes 1 → 1.15 → 1 over 300 ms and is multiplied onto mViewScale without
        // changing it.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.15f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float factor = (float) animation.getAnimatedValue();
            setScaleX(mViewScale * factor);
            setScaleY(mViewScale * factor);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts back the exact stored scale once the bounce ends, and only then runs the
                // completion.
                refreshViewTransform();
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    //--------------------------------------------------
    // Touch (events arrive in parent coordinates)
    //--------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mTouchEventEnabled) {
            // Returning false on a down refuses the gesture, so its later events are not delivered
            // here.
            return false;
        }

        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchBegin(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a control tap is ignored; otherwise the pinch starts
                // again from the current place.
                if (mTouchMode != TouchMode.BUTTON) {
                    setCacheValues();
                    mTouchMode = TouchMode.PINCH;
                    // The pinch is measured between pointers 0 and 1 only.
                    mGestureBeginDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mGestureBeginAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mTouchMode == TouchMode.PINCH) {
                    // The finger that stays moves the view from here on.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    // The centre and touch start are re-based on the remaining finger, because
                    // MOVE adds the finger's offset from mTouchBegin to mCacheCenter; without this
                    // the box would jump.
                    mCacheCenter.set(mViewCenter);
                    mTouchBegin.set(event.getX(remaining), event.getY(remaining));
                    mTouchMode = TouchMode.MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchEnd(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel does not end active snaps, unlike a normal release.
                mTouchMode = TouchMode.NONE;
                if (mDelegate != null) {
                    mDelegate.onTransformViewTouchCanceled(this, event);
                }
                break;
        }
        return true;
    }

    private void onTouchBegin(MotionEvent event) {
        // Coordinates are truncated to integers for the hit tests.
        Point point = new Point((int) event.getX(), (int) event.getY());

        mTouchButton = null;
        for (TransformControlButton button : mControlButtons.values()) {
            // If controls overlap, the last visible hit in position order wins.
            if (button.getVisibility() == VISIBLE && button.getViewCenterFromParent() != null && button.containsPoint(point, null)) {
                mTouchButton = button;
            }
        }

        mTouchBegin.set(event.getX(), event.getY());

        // Any control other than the scale one only waits for a release; no touch-begin is
        // reported and no values are cached.
        if (mTouchButton != null && mTouchButton.getTag() != mScalePosition) {
            mTouchMode = TouchMode.BUTTON;
            return;
        }

        mTouchMode = mTouchButton != null ? TouchMode.SCALE_ROTATE : TouchMode.MOVE;
        // MOVE does not use these; SCALE_ROTATE measures from the centre to the finger.
        mGestureBeginDistance = distance(mViewCenter.x, mViewCenter.y, event.getX(), event.getY());
        mGestureBeginAngle = angle(mViewCenter.x, mViewCenter.y, event.getX(), event.getY());

        if (mDelegate != null) {
            mDelegate.onTransformViewTouchBegin(this, event);
        }
        // This runs after the delegate call, so any place the delegate sets becomes the gesture's
        // base.
        setCacheValues();
    }

    private void onTouchMove(MotionEvent event) {
        switch (mTouchMode) {
            case MOVE:
                // Example: cached centre (500, 300), touch began at (520, 310), finger now at
                // (560, 290); the centre becomes (540, 280).
                mViewCenter.set(mCacheCenter.x + event.getX() - mTouchBegin.x, mCacheCenter.y + event.getY() - mTouchBegin.y);
                applyTranslateMagnetic();
                break;
            case SCALE_ROTATE:
                applyScaleAngle(distance(mViewCenter.x, mViewCenter.y, event.getX(), event.getY()),
                        angle(mViewCenter.x, mViewCenter.y, event.getX(), event.getY()));
                break;
            case PINCH:
                if (event.getPointerCount() < 2) {
                    // While fewer than two pointers remain, nothing is redrawn and no move is
                    // reported.
                    return;
                }
                applyScaleAngle(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                        angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                break;
            default:
                // NONE and BUTTON change nothing and report nothing.
                return;
        }

        refreshViewTransform();

        if (mDelegate != null) {
            mDelegate.onTransformViewTouchMoved(this, event);
        }
    }

    private void onTouchEnd(MotionEvent event) {
        // The mode is read before it is reset, so a later up with no gesture reports nothing.
        TouchMode mode = mTouchMode;
        mTouchMode = TouchMode.NONE;

        if (mode == TouchMode.BUTTON) {
            // The click fires only if the finger lifts while still inside the same control.
            if (mTouchButton.containsPoint(new Point((int) event.getX(), (int) event.getY()), null)) {
                mTouchButton.onControlButtonClick();
            }
            return;
        }

        if (mMagneticEnabled) {
            // Ends any snap that is still active, which tells the delegate; this runs only when
            // snapping is on.
            setTranslateMagState(MagneticType.VERTICAL, MagneticState.END);
            setTranslateMagState(MagneticType.HORIZONTAL, MagneticState.END);
            setAngleMagState(MagneticState.END);
        }

        // Cancelled or never-started touches report no end.
        if (mode != TouchMode.NONE && mDelegate != null) {
            mDelegate.onTransformViewTouchEnded(this, event);
        }
    }

    /**
     * Scales by how the distance grew and turns by how the angle changed since the gesture began.
     */
    private void applyScaleAngle(float distance, float angle) {
        // A zero start distance, with the finger on the centre, keeps the scale, but the angle
        // still updates. Example: cached scale 1, start distance 100 and current distance 150 give
        // scale 1.5; a start angle of 30° and a current angle of 75° add 45°.
        if (mGestureBeginDistance > 0) {
            mViewScale = mCacheScale * distance / mGestureBeginDistance;
        }
        // The angle is not wrapped, so it can pass 360° or -360°.
        mViewAngle = mCacheAngle + angle - mGestureBeginAngle;
        applyAngleMagnetic();
    }

    private void applyTranslateMagnetic() {
        // The parent's size is needed for its middle lines, so a non-View parent skips snapping.
        if (!mMagneticEnabled || !(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        // A range of six, converted to pixels by GlobalResource.getPxInt.
        float range = GlobalResource.getPxInt(6f);

        // Example: with a parent 1080 wide and an 18 px range, a centre x of 543 is 3 px from 540,
        // so it snaps to 540.
        boolean vertical = Math.abs(mViewCenter.x - parent.getWidth() / 2f) < range;
        if (vertical) {
            mViewCenter.x = parent.getWidth() / 2f;
        }
        setTranslateMagState(MagneticType.VERTICAL, vertical ? MagneticState.BEGIN : MagneticState.END);

        boolean horizontal = Math.abs(mViewCenter.y - parent.getHeight() / 2f) < range;
        if (horizontal) {
            mViewCenter.y = parent.getHeight() / 2f;
        }
        setTranslateMagState(MagneticType.HORIZONTAL, horizontal ? MagneticState.BEGIN : MagneticState.END);
    }

    private void applyAngleMagnetic() {
        if (!mMagneticEnabled) {
            return;
        }
        // Rounds to the nearest multiple of 90°. Example: 183° / 90 rounds to 2, giving 180°;
        // since |183 − 180| = 3 < 5, the angle becomes 180°.
        float snapped = Math.round(mViewAngle / 90f) * 90f;
        boolean snapping = Math.abs(mViewAngle - snapped) < MAGNETIC_ANGLE_RANGE;
        if (snapping) {
            mViewAngle = snapped;
            // Only the first snap of a run records its angle.
            if (mAngleMagState != MagneticState.BEGIN) {
                mMagCacheFirstAngle = snapped;
            }
        }
        setAngleMagState(snapping ? MagneticState.BEGIN : MagneticState.END);
    }

    /**
     * Reports only changes of state.
     */
    private void setTranslateMagState(MagneticType type, MagneticState state) {
        // Each type keeps its own state, so the two middle lines report separately.
        MagneticState current = type == MagneticType.VERTICAL ? mVerticalMagState : mHorizontalMagState;
        if (current == state) {
            return;
        }
        if (type == MagneticType.VERTICAL) {
            mVerticalMagState = state;
        } else {
            mHorizontalMagState = state;
        }
        if (mDelegate != null) {
            mDelegate.onTransformViewTranslateMagneticState(this, state, type);
        }
    }

    private void setAngleMagState(MagneticState state) {
        if (mAngleMagState == state) {
            return;
        }
        mAngleMagState = state;
        if (mDelegate != null) {
            mDelegate.onTransformViewAngleMagneticState(this, state);
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Gives degrees in [-180, 180]; screen y grows downward, so positive angles turn
        // clockwise, like setRotation. Crossing ±180° changes the difference by 360°, which is a
        // full turn and looks the same.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

}
