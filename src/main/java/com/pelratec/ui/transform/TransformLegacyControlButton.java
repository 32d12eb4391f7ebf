/*
 * Places a small image button on a corner of a target view so that it follows that view's rotation
 * and scale. The button's tag string selects the corner through the nested enum. getMovePosition
 * finds the unrotated corner, then scales and rotates it about the target's center.
 * convertCenterPosition shifts that point by the center of viewRect so the button's middle lands
 * on the corner, and moveCenterOnView applies the result as a translation. An initWith method
 * should run before moving so viewRect has a size, and setDelegate before performSingleTap.
 */
package com.pelratec.ui.transform;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.pelratec.control.ui.ControlImageButton;

public class TransformLegacyControlButton extends ControlImageButton {

    @SuppressWarnings("unused")
    private static final String TAG = "TransformControlButton";

    private TransformLegacyControlButton.TransformControlButtonTouchDelegate delegate;
    /**
     * Touch area 1.5 times the image size; only its center is used, as the offset that centers the
     * button on a point (size 40 gives 60x60, center 30,30).
     */
    private RectF viewRect = new RectF();

    //***********************************************************
    // region - Constructor
    //***********************************************************

    public TransformLegacyControlButton(Context context) {
        super(context);
    }

    private Drawable imageNamed(String imageName) {
        return GlobalResource.getDrawable(imageName);
    }

    public void init() {
        this.initWithImageNamed("neo_transform_view_control_default");
    }

    public ImageView initWithImageNamed(String imageName) {
        return this.initWithImage(this.imageNamed(imageName));
    }

    public ImageView initWithImage(Drawable image) {
        int size = (int) GlobalResource.getDimension("action_deco_sub_button_size");

        image.setBounds(0, 0, size, size);
        this.setImageDrawable(image);
        this.viewRect.set(0, 0, size * 1.5f, size * 1.5f);
        return this;
    }

    /**
     * Copies the interaction flag, drawable and tag from another button and resizes the drawable,
     * but leaves viewRect untouched.
     */
    private ImageView initWithTransformControlButton(com.pelratec.ui.transform.TransformLegacyControlButton button) {
        int size = (int) GlobalResource.getDimension("action_deco_sub_button_size");

        this.setInteractionEnabled(button.isInteractionEnabled());
        Drawable drawable = button.getDrawable();
        drawable.setBounds(0, 0, size, size);
        this.setImageDrawable(drawable);
        this.setTag(button.getTag());
        return this;
    }

    //***********************************************************
    // endregion
    //***********************************************************

    //***********************************************************
    // region - Delegate
    //***********************************************************

    public void setDelegate(TransformLegacyControlButton.TransformControlButtonTouchDelegate delegate) {
        this.delegate = delegate;
    }

    public interface TransformControlButtonTouchDelegate {
        void onControlButtonSingleTap(TransformLegacyControlButton controlButton);
    }

    //***********************************************************
    // endregion
    //***********************************************************

    //***********************************************************
    // region - Move
    //***********************************************************

    public void moveCenterOnView(View view) {
        // Translation moves the button from its laid-out position; bringToFront raises it above
        // its siblings so it stays visible over the target.
        PointF position = convertCenterPosition(getMovePosition(view));
        setTranslationX(position.x);
        setTranslationY(position.y);
        bringToFront();
    }

    public PointF getMovePosition(View view) {
        // getTag() must be non-null; any tag that is not an exact corner name falls back to
        // TOP_RIGHT.
        TransformLegacyControlButton.TransformLegacyControlButtonPosition position = TransformLegacyControlButtonPosition.getPositionTag(getTag().toString());
        PointF movePosition = new PointF();

        if (position == TransformLegacyControlButtonPosition.TOP_RIGHT) {
            movePosition.set(
                    view.getX() + view.getWidth(),
                    view.getY());
        } else if (position == TransformLegacyControlButtonPosition.TOP_LEFT) {
            movePosition.set(
                    view.getX(),
                    view.getY());
        } else if (position == TransformLegacyControlButtonPosition.BOTTOM_RIGHT) {
            movePosition.set(
                    view.getX() + view.getWidth(),
                    view.getY() + view.getHeight());
        } else if (position == TransformLegacyControlButtonPosition.BOTTOM_LEFT) {
            movePosition.set(
                    view.getX(),
                    view.getY() + view.getHeight());
        }

        // apply view scale and rotation around its center
        PointF centerPosition = this.getCenterPosition(view);
        double radian = Math.toRadians(view.getRotation());
        double cos = Math.cos(radian);
        double sin = Math.sin(radian);
        double dx = (movePosition.x - centerPosition.x) * Math.abs(view.getScaleX());
        double dy = (movePosition.y - centerPosition.y) * Math.abs(view.getScaleY());
        return new PointF(
                (float) (cos * dx - sin * dy + centerPosition.x),
                (float) (sin * dx + cos * dy + centerPosition.y));
    }

    public PointF convertCenterPosition(float x, float y) {
        // Subtracting the touch-area center turns a desired center point into the top-left
        // translation; with size 40 both coordinates drop by 30.
        return new PointF(x - this.viewRect.centerX(), y - this.viewRect.centerY());
    }

    public PointF convertCenterPosition(PointF pointf) {
        return new PointF(pointf.x - this.viewRect.centerX(), pointf.y - this.viewRect.centerY());
    }

    public PointF getCenterPosition(View view) {
        // Width and height are halved with integer division before the float add, so an odd width
        // of 201 gives an offset of 100.
        return new PointF(
                view.getX() + view.getWidth() / 2,
                view.getY() + view.getHeight() / 2);
    }

    //***********************************************************
    // endregion
    //***********************************************************

    //***********************************************************
    // region - Touch
    //***********************************************************

    public void performSingleTap() {
        // Throws NullPointerException if setDelegate has not been called with a non-null delegate.
        this.delegate.onControlButtonSingleTap(this);
    }

    //***********************************************************
    // endregion
    //***********************************************************

    public enum TransformLegacyControlButtonPosition {
        TOP_RIGHT,
        TOP_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT;

        /**
         * Matching is exact and case-sensitive; any other string, including lower-case names, maps
         * to TOP_RIGHT, and a null string throws.
         */
        public static TransformLegacyControlButton.TransformLegacyControlButtonPosition getPositionTag(String str) {
            if (str.equals("TOP_RIGHT")) {
                return TOP_RIGHT;
            } else if (str.equals("TOP_LEFT")) {
                return TOP_LEFT;
            } else if (str.equals("BOTTOM_RIGHT")) {
                return BOTTOM_RIGHT;
            } else if (str.equals("BOTTOM_LEFT")) {
                return BOTTOM_LEFT;
            }

            return TOP_RIGHT;
        }
    }
}
