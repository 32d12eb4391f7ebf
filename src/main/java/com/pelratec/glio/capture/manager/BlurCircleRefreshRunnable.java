/*
 * Runnable that, when run, has the shared GLIOCaptureViewManager instance refresh its blur circle
 * view; it reads no state of its own.
 */
package com.pelratec.glio.capture.manager;

class BlurCircleRefreshRunnable implements Runnable {

    final GLIOCaptureControlManager manager;

    BlurCircleRefreshRunnable(GLIOCaptureControlManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GLIOCaptureViewManager.getManager().refreshBlurCircleView();
    }
}
