/*
 * Runs queued Runnables one at a time, first in first out, on a single daemon thread. Async
 * callers enqueue a task and go on. Sync callers wrap the task in a FutureTask and block on it,
 * and the FutureTask carries the task's outcome back to them.
 */
package com.privodex.gl;

import com.privodex.lang.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The thread a GLContext runs its GL work on, taking tasks from its queue in order. EGL binds a
 * context to one thread, so every GL call of the context goes through here.
 */
public class GLThread extends Thread {

    private static final String TAG = "GLThread";

    /**
     * Unbounded, so adding a task never blocks or fails for lack of capacity.
     */
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();

    public GLThread() {
        super("GLThread");
        // It never ends on its own, so it must not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            try {
                task = mQueue.take();
            } catch (InterruptedException e) {
                // An interrupt while waiting for a task ends the thread, and any tasks still
                // queued are left unrun.
                return;
            }

            // An async task that throws is reported and the thread goes on with the next one.
            try {
                // A FutureTask from addSync catches its own exceptions, so only async tasks reach
                // the catch below.
                task.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "GL TASK FAILED: " + e);
            }
        }
    }

    public boolean equalsThread(Thread thread) {
        return this == thread;
    }

    /**
     * Queues the task and returns at once.
     */
    public void addAsync(Runnable runnable) {
        mQueue.add(runnable);
    }

    /**
     * Queues the task and waits until it has run; an exception it throws is thrown again here.
     * Must not be called on this thread, which would wait for itself.
     */
    public void addSync(Runnable runnable) {
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        mQueue.add(task);

        try {
            task.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns, even though the task may still be queued or
            // running.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            // Checked causes are wrapped so that the method needs no throws clause.
            throw new RuntimeException(e.getCause());
        }
    }
}
