/*
 * Declares a callback that receives the zoom layout's content rectangle whenever it changes.
 */
package com.privodex.ui.zoom.listener;

import com.privodex.geometry.RectF;

public interface OnZoomLayoutContentEventListener
{

    public void onZoomLayoutContentRectChanged(RectF contentRect);

}
