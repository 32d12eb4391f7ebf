/*
 * Holds a 2D affine matrix as six public floats that callers read and write directly, with
 * factory, copy and angle helpers.
 */
package com.privodex.geometry;

/**
 * A 2D affine transform, x' = a*x + c*y + tx and y' = b*x + d*y + ty, as a clip's source rotation.
 */
public class TransformF implements Cloneable {

    public float a, b, c, d;
    public float tx, ty;

    public static TransformF identity() {
        // Unit scale, no shear and no translation, so every point maps to itself.
        return new TransformF(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
    }

    public TransformF(float a, float b, float c, float d, float tx, float ty) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.tx = tx;
        this.ty = ty;
    }

    @Override
    public TransformF clone() {
        return new TransformF(a, b, c, d, tx, ty);
    }

    public void set(TransformF transform) {
        a = transform.a;
        b = transform.b;
        c = transform.c;
        d = transform.d;
        tx = transform.tx;
        ty = transform.ty;
    }

    /**
     * The rotation in degrees, in -180..180: a quarter turn (a 0, b 1) gives 90.
     */
    public float getAngleDegree() {
        // atan2 takes b before a, so the sign of the angle follows b: a -1, b 0 gives 180, and a
        // 1, b -1 gives -45.
        return (float) Math.toDegrees(Math.atan2(b, a));
    }

}
