/*
 * Keeps two nesting counters, one for ignoring touches and one for ignoring all events, which
 * activities read as they dispatch input. Each begin adds one and each end takes one away. A flag
 * clears only after every begin has had its end.
 */
package com.pelratec;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide switches that make the screens ignore touch events, or all events, e.g. while an
 * animation runs. Begin and end calls nest; an end without a begin does nothing.
 */
public class GlobalInteraction {

    private static final AtomicInteger touchIgnoringCount = new AtomicInteger();
    private static final AtomicInteger allIgnoringCount = new AtomicInteger();

    public static void beginIgnoringTouchEvents() {
        touchIgnoringCount.incrementAndGet();
    }

    public static void endIgnoringTouchEvents() {
        // The count stops at zero, so an extra end cannot make it negative and cancel out a later
        // begin.
        touchIgnoringCount.getAndUpdate(count -> Math.max(count - 1, 0));
    }

    public static void beginIgnoringAllEvents() {
        allIgnoringCount.incrementAndGet();
    }

    public static void endIgnoringAllEvents() {
        allIgnoringCount.getAndUpdate(count -> Math.max(count - 1, 0));
    }

    /**
     * Touches are also ignored while all events are.
     */
    public static boolean isIgnoringTouchEvents() {
        return touchIgnoringCount.get() > 0 || isIgnoringAllEvents();
    }

    public static boolean isIgnoringAllEvents() {
        return allIgnoringCount.get() > 0;
    }
}
