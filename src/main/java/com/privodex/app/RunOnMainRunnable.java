/*
 * Runnable wrapper that forwards its target to AppThread's main-thread dispatch whenever it runs.
 */
package com.privodex.app;

class RunOnMainRunnable implements Runnable {
    final Runnable runnable;

    RunOnMainRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        AppThread.runAsyncOnMain(runnable);
    }
}
