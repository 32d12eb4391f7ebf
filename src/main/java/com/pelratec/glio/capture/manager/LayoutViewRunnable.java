/*
 * Runnable that defers a call to the control manager's onLayoutView, passing the view manager's
 * collage layout as fetched at run time and the layout captured at construction.
 */
package com.pelratec.glio.capture.manager;

import com.privodex.function.layout.Layout;

class LayoutViewRunnable implements Runnable {

    final GLIOCaptureControlManager manager;
    final GLIOCaptureViewManager captureViewManager;
    final Layout layout;

    LayoutViewRunnable(GLIOCaptureControlManager manager, GLIOCaptureViewManager captureViewManager, Layout layout) {
        this.manager = manager;
        this.captureViewManager = captureViewManager;
        this.layout = layout;
    }

    @Override
    public void run() {
        manager.onLayoutView(captureViewManager.getCollageLayout(), layout);
    }
}
