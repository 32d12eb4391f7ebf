/*
 * Runs work on chosen threads and delays, and schedules one-shot frame callbacks on the main
 * looper. Every runAsync overload turns its delay into a Time and ends in the Time version, which
 * picks the Android main handler, the AsyncTask pool, a new thread in a shared group, or a handler
 * on the calling thread by Type. runHandler and frameCallbackHandler both post to the main looper,
 * and mainThread is the reference every main-thread check compares against. Frame callbacks are
 * held weakly and fire once, so a caller wanting every frame must post again from inside
 * doFrameTime.
 */
package com.privodex.app;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppThread {
    private static final String TAG = "AppThread";

    /**
     * True only when the calling thread is the main looper's thread, compared by identity with the
     * cached mainThread.
     */
    public static boolean isMainThread() {
        return Thread.currentThread().equals(mainThread);
    }

    public enum Type {
        MAIN, CURRENT, TASK, BACK, NEW;
    }

    public interface ThrowableCallback {
        boolean onCatchThrows(Throwable throwable);
    }

    /**
     * Shared main-looper handler used for MAIN posts, for the fallback in runAsync's catch block
     * and for runSyncOnMain.
     */
    private static final Handler runHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts a task that re-enters Looper.loop() in an endless loop, so a throwable escaping any
     * main-thread message reaches the callback. Returning true swallows it and the loop restarts;
     * returning false, or passing a null callback, rethrows it.
     */
    public static void registerThrowableCallback(final ThrowableCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    if (callback != null) {
                        if (!callback.onCatchThrows(e)) {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }
            }
        });
    }

    public static void runAsync(final Runnable runnable, Type type, final float delaySeconds) {
        runAsync(runnable, type, Time.valueOf(delaySeconds));
    }

    public static void runAsync(final Runnable runnable, Type type, final long delayMilliseconds) {
        runAsync(runnable, type, Time.valueOf(delayMilliseconds, Time.Type.M_MILLI));
    }

    /**
     * MAIN with zero delay runs inline when already on the main thread, otherwise it is posted.
     * TASK and NEW both use AsyncTask.THREAD_POOL_EXECUTOR and sleep inside the pooled thread, so
     * a delayed task holds a pool thread while it waits. An interrupted sleep is ignored and the
     * runnable still runs.
     */
    public static void runAsync(final Runnable runnable, Type type, final Time delay) {
        try {
            if (type == Type.MAIN) {
                if (delay.isZero()) {
                    if (!isMainThread()) {
                        runHandler.post(runnable);
                    } else {
                        runnable.run();
                    }
                } else {
                    runHandler.postDelayed(runnable, delay.getMillis());
                }
            } else if (type == Type.TASK || type == Type.NEW) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.currentThread().sleep(delay.getMillis());
                        } catch (Exception e) {

                        }

                        runnable.run();
                    }
                });
            } else if (type == Type.BACK) {
                // BACK starts a fresh thread per call in backThreadGroup, named "." plus the
                // running count, so the first is ".0", the next ".1".
                Thread thread = new Thread(backThreadGroup, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.currentThread().sleep(delay.getMillis());
                        } catch (Exception e) {

                        }

                        runnable.run();

                        Thread.currentThread().interrupt();
                    }
                });
                thread.setName("." + staticThreadTotalCount);
                thread.start();

                staticThreadTotalCount++;
            } else {
                // CURRENT and any other type bind a Handler to the calling thread's Looper. On a
                // thread without a Looper this constructor throws, and the catch below posts the
                // runnable to the main handler instead.
                new Handler().postDelayed(runnable, delay.getMillis());
            }
        } catch (Exception e) {
            if (type == Type.MAIN && delay.isZero() && isMainThread()) {
                throw e;
            }
            runHandler.postDelayed(runnable, delay.getMillis());
            e.printStackTrace();
        }
    }

    public static void runAsync(final Runnable runnable, final float delaySeconds) {
        runAsync(runnable, Type.MAIN, delaySeconds);
    }

    public static void runAsync(final Runnable runnable, final long delayMilliseconds) {
        runAsync(runnable, Type.MAIN, delayMilliseconds);
    }

    public static void runAsync(final Runnable runnable, Type type) {
        runAsync(runnable, type, 0);
    }

    public static void runAsyncOnMain(final Runnable runnable) {
        runAsync(runnable, Type.MAIN, 0);
    }

    /**
     * Blocks the caller until the runnable has run on the main thread, checking the flag every 10
     * ms. If the waiting thread is interrupted it returns early, and the runnable may still be
     * pending or running.
     */
    public static void runSyncOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return;
        }
        final AtomicBoolean isFinish = new AtomicBoolean(false);

        runHandler.post(() -> {
            try {
                runnable.run();
            } finally {
                // Set in finally so an exception in the runnable still releases the waiting
                // thread.
                isFinish.set(true);
            }
        });

        while (isFinish.get() == false) {
            try {
                Thread.sleep(10); //sleep 10 ms và thử lại;
            } catch (InterruptedException ie) {
                break;
            }
        }
    }

    public static void sleepCurrentThreadUnException(float sec) {
        sleepCurrentThreadUnException(Time.valueOf(sec));
    }

    public static void sleepCurrentThreadUnException(long milliseconds) {
        try {
            Thread.currentThread().sleep(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void sleepCurrentThreadUnException(Time time) {
        try {
            Thread.currentThread().sleep(time.getMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One worker with a bounded queue of queueCapacity tasks; a submit beyond that is rejected by
     * the default policy. queueCapacity must be at least 1. keepAliveSeconds only matters if
     * core-thread timeout is enabled on the returned pool.
     */
    public static ThreadPoolExecutor getSingleThreadPool(int keepAliveSeconds, int queueCapacity) {
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(queueCapacity);
        return new ThreadPoolExecutor(1, 1, keepAliveSeconds, TimeUnit.SECONDS, queue);
    }

    public static ExecutorService newSingleThreadExecutor(String threadName) {
        return Executors.newSingleThreadExecutor(new ThreadMainFactory(threadName));
    }

    private static final Thread mainThread = Looper.getMainLooper().getThread();

    private static final ThreadGroup backThreadGroup = new ThreadGroup("com.privodex.AppThread.Back");
    private static final String BACK_THREAD_NAME = "com.privodex.AppThread.Back";

    private static int staticThreadTotalCount = 0;

    private static int staticFrameCallbackTotalCount = 0;

    private static final Handler frameCallbackHandler = new Handler(Looper.getMainLooper());

    /***
     * FRAME CALLBACK;
     */

    static private Time staticIntervalTime = Time.valueFrameOf(1, 60);

    public interface FrameCallback {
        void doFrameTime(Time frameTime);
    }

    public static int postFrameCallback(FrameCallback callback) {
        return postFrameCallbackDelayed(callback, staticIntervalTime);
    }

    /**
     * Each call bumps a static counter and returns the new value, so the first post returns 1. The
     * callback is held weakly, so if nothing else keeps it alive it may be collected and the post
     * then does nothing. doFrameTime receives the uptime at which the post fired, not the
     * requested delay.
     */
    public static int postFrameCallbackDelayed(FrameCallback callback, final Time runTime) {
        Time clone = runTime;

        staticFrameCallbackTotalCount++;
        final int staticFrameCallbackTotalCountLocal = staticFrameCallbackTotalCount;

        WeakReference weakReferenceCallback = new WeakReference<>(callback);

        // A non-positive delay falls back to the default frame interval
        if (runTime.value <= 0) {
            clone = staticIntervalTime.clone();
        }

        frameCallbackHandler.postDelayed(() -> {
            Time nowTime = Time.nowUptime();

            if (weakReferenceCallback.get() != null) {
                ((FrameCallback) weakReferenceCallback.get()).doFrameTime(nowTime);
            }
        }, clone.getMillis());

        return staticFrameCallbackTotalCountLocal;
    }
}
