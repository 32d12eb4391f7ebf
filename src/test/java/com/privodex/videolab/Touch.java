/*
 * Test helpers that act as a finger on the screen. A view-relative point is turned into window
 * coordinates, and down, move and up events sharing one down time are dispatched to the window's
 * root view. The Robolectric main looper is then run so posted work takes effect. find searches a
 * view tree, and await polls a condition set by work on other threads. Everything is static and
 * meant to be called from the main test thread.
 */
package com.privodex.videolab;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A finger on the screen: touches go through the window that holds the view, at window
 * coordinates, as the device delivers them; then the main looper runs what they posted.
 */
public final class Touch {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Touch() {
    }

    /** Runs what the main looper has due. */
    public static void idle() {
        // Advances the looper's clock by up to 10 s, so delayed posts run too, not only those
        // already due.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** Runs the looper until the condition holds, as work on other threads posts back; fails after 10 s. */
    public static void await(String message, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock because the awaited work runs on other threads, not on
        // the looper's clock. Each round idles the looper, then sleeps 20 ms so those threads can
        // post back.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** A tap at the view's centre. */
    public static void tap(View view) {
        // The centre is half the width and half the height, so a 100×40 view is tapped at (50,
        // 20).
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A tap at a point given relative to the view. */
    public static void tapAt(View view, float x, float y) {
        float[] at = inWindow(view, x, y);
        View root = view.getRootView();
        // Both events share the down time t, and the up is stamped 50 ms later. Only the event
        // timestamps carry that interval, and no looper time passes between the two events.
        long t = SystemClock.uptimeMillis();
        dispatch(root, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        dispatch(root, t, t + 50, MotionEvent.ACTION_UP, at[0], at[1]);
        settle();
    }

    /** Runs the looper while what a touch started on other threads (commands, the player) posts back. */
    private static void settle() {
        // Runs five rounds of idling plus a 20 ms sleep, then idles once more. An interrupt
        // restores the thread's flag instead of being thrown, since tap and tapAt declare no
        // checked exception.
        for (int i = 0; i < 5; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** A finger held still at the view's centre past the long-press timeout, then lifted. */
    public static void longPress(View view) {
        float[] at = inWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        dispatch(root, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Advances the looper 100 ms past the long-press timeout while the finger is still down,
        // so the view's delayed long-press check runs before the up.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up is stamped with the uptime after that wait, so the press lasts past the timeout.
        dispatch(root, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1]);
        idle();
    }

    /** A finger put down at the view's centre, moved by dx, dy in steps, rested, then lifted. */
    public static void drag(View view, float dx, float dy) {
        dragFrom(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy);
    }

    /** A drag that starts at a point given relative to the view. */
    public static void dragFrom(View view, float x, float y, float dx, float dy) {
        float[] at = inWindow(view, x, y);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // Ten moves, 30 ms apart, each at i/steps of the offset: for dx = 60 the finger goes to 6,
        // 12, … 60. The looper runs after every step, so the view sees a gradual drag.
        int steps = 10;
        dispatch(root, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= steps; i++) {
            dispatch(root, t, t + 30L * i, MotionEvent.ACTION_MOVE, at[0] + dx * i / steps, at[1] + dy * i / steps);
            idle();
        }
        // The finger rests before it lifts, so nothing flings on.
        dispatch(root, t, t + 30L * steps + 300, MotionEvent.ACTION_MOVE, at[0] + dx, at[1] + dy);
        // The up comes 20 ms after the resting move, at the same point.
        dispatch(root, t, t + 30L * steps + 320, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
        idle();
    }

    /** The first view of the type under the root that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        // The check is pre-order: the view itself is tested before its children, and the first
        // match in child order wins.
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Adds the view's window location, so the point (5, 5) on a view at (10, 300) becomes (15,
     * 305).
     */
    private static float[] inWindow(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new float[]{location[0] + x, location[1] + y};
    }

    private static void dispatch(View root, long down, long time, int action, float x, float y) {
        // A single-pointer event with no meta state. It is recycled once dispatchTouchEvent
        // returns.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }
}
