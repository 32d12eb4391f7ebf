/*
 * Builds translate-and-scale motions from animation presets by matching the preset item's name
 * against a fixed list; each name has its own start and end zoom and position ratio. A missing
 * item or an unmatched name gives a motion whose start and end are both the identity. Every result
 * takes its duration from the preset.
 */
package com.privodex.lang.transform;

import com.privodex.geometry.PointF;
import com.privodex.geometry.SizeF;
import com.privodex.lang.OptionMap;
import com.privodex.preset.animation.AnimationPresetValue;

public class Transform3DMotionCreator {

    public static Transform3DMotion transform3DMotion(Transform3D transform3D, OptionMap value, SizeF baseSize) {
        // Ignores transform3D and value and returns a plain motion with the default duration and
        // operation type.
        return new Transform3DMotion(baseSize);
    }

    public static Transform3DTranslateAndScaleMotion transform3DMotion(AnimationPresetValue animationPresetValue, SizeF baseSize) {

        Transform3DTranslateAndScaleMotion transform3DTranslateAndScale = null;

        if (animationPresetValue.getItem() != null) {

            // Names are compared with equals, so matching is exact and case-sensitive.
            if (animationPresetValue.getItem().getName().equals("Zoom In")) {

                // Zoom only: both positions stay at 0,0, so the constructor's aspect adjustment
                // never changes them. Zoom Out is the same pair reversed.
                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(1.0f, 1.4f, baseSize);
            }
            else if (animationPresetValue.getItem().getName().equals("Zoom Out")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(1.4f, 1.0f, baseSize);
            }

            else if (animationPresetValue.getItem().getName().equals("Right")) {

                // Constant zoom 1.65 with a horizontal move of 0.8, so on a base wider than it is
                // tall the constructor shortens the move, for example to about -0.225..0.225 on
                // 1920x1080. New MotionValue and PointF objects are made on each call, which
                // matters because the constructor rewrites their positions in place.
                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.4f, 0.0f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.4f, 0.0f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Left")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.4f, 0.0f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.4f, 0.0f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Down")) {

                // Vertical presets use a larger constant zoom of 1.85; their move is shortened
                // only when the base is taller than it is wide.
                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new PointF(0.0f, -0.4f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new PointF(0.0f, 0.4f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Up")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new PointF(0.0f, 0.4f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new PointF(0.0f, -0.4f)), baseSize
                );
            }

            else if (animationPresetValue.getItem().getName().equals("Top Right")) {

                // Corner presets move on both axes, but the constructor adjusts at most one: x
                // when the base is wider, y when it is taller, and neither when it is square.
                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.2f, -0.2f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Bottom Left")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.2f, 0.2f)), baseSize
                );
            }

            else if (animationPresetValue.getItem().getName().equals("Bottom Right")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.2f, 0.2f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Top Left")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.2f, -0.2f)), baseSize
                );
            }

            else if (animationPresetValue.getItem().getName().equals("Diagonal A")) {

                // Diagonal presets also zoom from 1.65 to 2.05, so the constructor takes its
                // unequal-zoom branch, which shifts the start point but keeps the full move
                // length.
                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new PointF(0.2f, -0.2f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Diagonal B")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new PointF(-0.2f, 0.2f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Diagonal C")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(-0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new PointF(0.2f, 0.2f)), baseSize
                );
            }
            else if (animationPresetValue.getItem().getName().equals("Diagonal D")) {

                transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new PointF(0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new PointF(-0.2f, -0.2f)), baseSize
                );
            }

        }

        // Covers both a null item and a name not listed above; the resulting motion has identity
        // start and end values.
        if (transform3DTranslateAndScale == null) {
            transform3DTranslateAndScale = new Transform3DTranslateAndScaleMotion(baseSize);
        }

        // Set last so it replaces the Time.max() default that the base constructor assigned.
        transform3DTranslateAndScale.setDuration(animationPresetValue.getDuration());

        return transform3DTranslateAndScale;
    }

}
