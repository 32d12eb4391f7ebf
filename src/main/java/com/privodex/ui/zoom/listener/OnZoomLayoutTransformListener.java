/*
 * Declares callbacks for a zoom layout transform: when it begins, each change and its end, which
 * carry the scale and translation, and when it stays unchanged.
 */
package com.privodex.ui.zoom.listener;

import com.privodex.geometry.PointF;

public interface OnZoomLayoutTransformListener
{

    public void onZoomLayoutTransformBegan();

    public void onZoomLayoutTransformChanged(float scale, PointF translation);

    public void onZoomLayoutTransformEnded(float scale, PointF translation);

    public void onZoomLayoutTransformStayed();

}
