/*
 * Identity easing: as a BezierMulti segment it makes that segment linear across its share.
 */
package com.privodex.geometry;

/**
 * The straight curve: every ratio maps to itself.
 */
public class BezierPassThrough implements BezierInterface {

    @Override
    public double getRatioValue(double ratio) {
        return ratio;
    }

}
