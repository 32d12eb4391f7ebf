/*
 * Lets straight, cubic and chained curves be used in the same way, so BezierMulti can chain any of
 * them.
 */
package com.privodex.geometry;

/**
 * An easing curve over 0..1: maps a linear progress ratio to a curved one.
 */
public interface BezierInterface {

    double getRatioValue(double ratio);

}
