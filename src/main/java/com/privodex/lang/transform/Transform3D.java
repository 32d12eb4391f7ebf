/*
 * Describes a layer's placement as three mutable parts, a translation, a scale and an axis-angle
 * rotation, each with an identity value and a deep clone. Transforms are stacked with combine and
 * fitted to the content size with getNaturalTransform3D. getMatrix4f then turns the result into a
 * column-major 4x4 float matrix for GL drawing. Both the matrix and combine work from angle.a only
 * and keep or assume the z axis.
 */
package com.privodex.lang.transform;

import com.privodex.geometry.SizeF;

/**
 * Translate, scale and rotation of a layer on the canvas. translate is in canvas units, 0 at the
 * centre and ±1 half the canvas width or height away (y grows downward, as on screen). scale 1
 * shows the content at its own pixel size (see getNaturalTransform3D). angle.a is in degrees,
 * counterclockwise, about the z axis.
 */
public class Transform3D implements Cloneable {

    public static class Translate implements Cloneable {

        public double x;
        public double y;
        public double z;

        public static Translate identity() {
            return new Translate(0.0, 0.0, 0.0);
        }

        public Translate(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Translate clone() {
            return new Translate(x, y, z);
        }
    }

    public static class Scale implements Cloneable {

        public double sx;
        public double sy;
        public double sz;

        public static Scale identity() {
            return new Scale(1.0, 1.0, 1.0);
        }

        public Scale(double sx, double sy, double sz) {
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        @Override
        public Scale clone() {
            return new Scale(sx, sy, sz);
        }

        @Override
        public String toString() {
            // Debug form such as {1.0,1.0,1.0}, using Java's default text for doubles.
            return "{" + sx + "," + sy + "," + sz + "}";
        }
    }

    /**
     * a degrees about the axis (x, y, z); the identity turns 0 degrees about z.
     */
    public static class Angle implements Cloneable {

        public double a;
        public double x;
        public double y;
        public double z;

        public static Angle identity() {
            return new Angle(0.0, 0.0, 0.0, 1.0);
        }

        public Angle(double a, double x, double y, double z) {
            this.a = a;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Angle clone() {
            return new Angle(a, x, y, z);
        }
    }

    /**
     * A canvas size in pixels.
     */
    public static class Size {

        public double width;
        public double height;

        public Size(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }


    /**
     * Public fields that callers replace or edit directly; Transform3DAnimationCreator, for one,
     * edits a clone's parts.
     */
    public Translate translate;
    public Scale scale;
    public Angle angle;


    public static Transform3D identity() {
        return new Transform3D();
    }

    public Transform3D() {
        translate = Translate.identity();
        scale = Scale.identity();
        angle = Angle.identity();
    }

    public Transform3D(Transform3D transform3D) {
        translate = transform3D.translate.clone();
        scale = transform3D.scale.clone();
        angle = transform3D.angle.clone();
    }

    @Override
    public Transform3D clone() {
        return new Transform3D(this);
    }


    // Angle

    /**
     * Sets a rotation of degree about the z axis.
     */
    public void setDegree(double degree) {
        // Replaces the whole Angle, so any axis set before is reset to z.
        angle = new Angle(degree, 0.0, 0.0, 1.0);
    }

    /**
     * The stored angle in degrees. Views turn clockwise, so callers negate it for View rotation.
     */
    public double getViewDegree() {
        return angle.a;
    }


    // Combine

    /**
     * Applies transform3D on top of this one and returns the result as a new object: translations
     * add, scales multiply, angles add. This one is not changed.
     */
    public Transform3D combine(Transform3D transform3D) {
        Transform3D result = new Transform3D();

        // Each component is summed on its own: (0.5, 0, 0) combined with (0.25, 0.1, 0) gives
        // (0.75, 0.1, 0).
        result.translate = new Translate(translate.x + transform3D.translate.x,
                translate.y + transform3D.translate.y,
                translate.z + transform3D.translate.z);
        // Scales multiply per axis: 2 combined with 0.5 gives 1.
        result.scale = new Scale(scale.sx * transform3D.scale.sx,
                scale.sy * transform3D.scale.sy,
                scale.sz * transform3D.scale.sz);
        // The degrees are summed, but the axis is kept from this transform, so the other
        // transform's axis plays no part.
        result.angle = new Angle(angle.a + transform3D.angle.a, angle.x, angle.y, angle.z);

        return result;
    }


    // Rendering

    /**
     * This transform for a content of contentSize pixels drawn into a normalized frame that fills
     * a canvas of canvasSize pixels: the scale is multiplied by the share of the canvas the content
     * takes, so scale 1 shows it at its own pixel size. A 540x960 content on a 1080x1920 canvas
     * with scale 1 gets 0.5 x 0.5.
     */
    public Transform3D getNaturalTransform3D(com.privodex.geometry.Size canvasSize, SizeF contentSize) {
        // Starts from a clone, so translate, angle and scale.sz carry over unchanged and this
        // transform is left alone.
        Transform3D natural = clone();

        // Content 540 wide on a 1080-wide canvas gives 1 * 540 / 1080 = 0.5.
        natural.scale.sx = scale.sx * contentSize.width / canvasSize.width;
        natural.scale.sy = scale.sy * contentSize.height / canvasSize.height;

        return natural;
    }

    /**
     * A column-major 4x4 matrix (as glUniformMatrix4fv takes it without transposing) that scales,
     * rotates about z and then translates. ratioSize gives the canvas aspect (1 x height/width) so
     * the rotation does not skew a non-square canvas.
     */
    public float[] getMatrix4f(SizeF ratioSize) {
        // Only angle.a is read, so the matrix always rotates about z whatever axis is stored.
        double radian = Math.toRadians(angle.a);
        double cos = Math.cos(radian);
        double sin = Math.sin(radian);
        // A 1080x1920 canvas gives ratioSize 1 x 1.78, so aspect is about 1.78.
        double aspect = ratioSize.height / ratioSize.width;

        float[] matrix = new float[16];

        // Column 0 is where the x axis goes: cos and sin times sx, with the y part divided by
        // aspect so the rotation stays rigid in pixels on a canvas whose y units are longer.
        matrix[0] = (float) (cos * scale.sx);
        matrix[1] = (float) (sin / aspect * scale.sx);
        // Column 1 is where the y axis goes, with its x part multiplied by aspect for the same
        // reason; at angle 0 both sin terms vanish, leaving plain scale plus translate.
        matrix[4] = (float) (-sin * aspect * scale.sy);
        matrix[5] = (float) (cos * scale.sy);
        // z gets scale only; every entry not set here stays 0 from the new array.
        matrix[10] = (float) scale.sz;
        // Column 3 holds the translation, applied after scale and rotation; entry 15 is 1 so w
        // stays 1.
        matrix[12] = (float) translate.x;
        matrix[13] = (float) translate.y;
        matrix[14] = (float) translate.z;
        matrix[15] = 1.0f;

        return matrix;
    }

}
