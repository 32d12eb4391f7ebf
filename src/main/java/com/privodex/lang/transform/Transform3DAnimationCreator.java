/*
 * Builds an in or out Transform3DAnimation for a layer from an option map and the layer's resting
 * transform. The animation built from the options supplies the animation type and the in/out type.
 * From these, one moved-away transform is made by offsetting a clone of the resting one. Start and
 * end transforms and opacities are then set in the order the direction needs. The resting
 * transform passed in is cloned and never changed.
 */
package com.privodex.lang.transform;

import com.privodex.lang.OptionMap;

/**
 * Builds the in or out animation of a layer whose resting transform is transform3D. An IN
 * animation runs from the moved-away transform to the resting one, an OUT animation from the
 * resting one to the moved-away one. Moved away means, by type: FADE opacity 0; ZOOM_IN scale
 * x0 (in) or x2 (out); ZOOM_OUT scale x2 (in) or x0 (out); TO_RIGHT / TO_LEFT / TO_BOTTOM /
 * TO_TOP one canvas away on the side the layer comes from (in) or goes to (out); SPIN_RIGHT /
 * SPIN_LEFT one full turn clockwise / counterclockwise. Only FADE changes the opacity.
 */
public class Transform3DAnimationCreator {

    /**
     * A canvas is 2 translate units across.
     */
    protected static final double CANVAS_TRANSLATE = 2.0;

    /**
     * option holds what Transform3DAnimation(OptionMap) reads, plus "origin-opacity" as a String,
     * the layer's own opacity (1 when missing).
     */
    public static Transform3DAnimation transform3DAnimation(Transform3D transform3D, OptionMap option) {
        Transform3DAnimation animation = new Transform3DAnimation(option);

        // The opacity the layer keeps at rest; a value that is not a number throws
        // NumberFormatException, and a value that is not a String throws ClassCastException.
        double originOpacity = 1.0;
        if (option.containsKey("origin-opacity")) {
            originOpacity = Double.parseDouble((String) option.get("origin-opacity"));
        }
        animation.setOriginOpacity(originOpacity);

        boolean isIn = animation.getInOutType() == Transform3DAnimation.InOutType.IN;
        Transform3D awayTransform3D = getAwayTransform3D(transform3D, animation.getAnimationType(), isIn);
        // Types other than FADE keep the rest opacity at both ends, so only the transform moves.
        double awayOpacity = animation.getAnimationType() == Transform3DAnimation.AnimationType.FADE ? 0.0 : originOpacity;

        if (isIn) {
            // IN runs from away to rest; the resting end is a clone, so the animation never shares
            // the caller's Transform3D.
            animation.setTransform3D(awayTransform3D, transform3D.clone());
            animation.setOpacity(awayOpacity, originOpacity);
        } else {
            animation.setTransform3D(transform3D.clone(), awayTransform3D);
            animation.setOpacity(originOpacity, awayOpacity);
        }

        return animation;
    }

    protected static Transform3D getAwayTransform3D(Transform3D transform3D, Transform3DAnimation.AnimationType type, boolean isIn) {
        // Works on a clone so the resting transform stays intact; a type not matched below, FADE
        // included, returns this clone unchanged.
        Transform3D away = transform3D.clone();
        // The side the layer comes from when in is the opposite of the side it goes to when out.
        double direction = isIn ? -1.0 : 1.0;

        if (type == Transform3DAnimation.AnimationType.ZOOM_IN) {
            multiplyScale(away, isIn ? 0.0 : 2.0);
        } else if (type == Transform3DAnimation.AnimationType.ZOOM_OUT) {
            multiplyScale(away, isIn ? 2.0 : 0.0);
        } else if (type == Transform3DAnimation.AnimationType.TO_RIGHT) {
            // TO_RIGHT in: direction is -1, so x starts at rest minus 2, one canvas to the left,
            // and slides right into place; out ends at rest plus 2, off to the right.
            away.translate.x += direction * CANVAS_TRANSLATE;
        } else if (type == Transform3DAnimation.AnimationType.TO_LEFT) {
            away.translate.x -= direction * CANVAS_TRANSLATE;
        } else if (type == Transform3DAnimation.AnimationType.TO_BOTTOM) {
            away.translate.y += direction * CANVAS_TRANSLATE;
        } else if (type == Transform3DAnimation.AnimationType.TO_TOP) {
            // y grows downward, so TO_TOP out subtracts 2 and ends one canvas above; in starts one
            // canvas below and rises.
            away.translate.y -= direction * CANVAS_TRANSLATE;
        } else if (type == Transform3DAnimation.AnimationType.SPIN_RIGHT) {
            // Clockwise lowers the counterclockwise angle.
            away.angle.a -= direction * 360.0;
        } else if (type == Transform3DAnimation.AnimationType.SPIN_LEFT) {
            // SPIN_LEFT in starts 360 degrees lower, and the angle rising back to rest turns
            // counterclockwise.
            away.angle.a += direction * 360.0;
        }

        return away;
    }

    /**
     * Leaves sz alone: a factor of 0 shrinks the layer to nothing, and 2 doubles it.
     */
    protected static void multiplyScale(Transform3D transform3D, double factor) {
        transform3D.scale.sx *= factor;
        transform3D.scale.sy *= factor;
    }

}
