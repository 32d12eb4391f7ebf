/*
 * A ThreadFactory that puts every thread it makes into one ThreadGroup and names each thread after
 * the group with a rising number.
 */
package com.privodex.lang;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads in one thread group named after the factory, numbered from 1.
 */
public class ThreadGroupFactory implements ThreadFactory {
    private final ThreadGroup mThreadGroup;
    private final AtomicInteger mThreadCount = new AtomicInteger();

    public ThreadGroupFactory(String name) {
        mThreadGroup = new ThreadGroup(name);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet runs before the first name is built, so threads are named "name-1",
        // "name-2" and so on, with no repeats even when several threads call this at once.
        return new Thread(mThreadGroup, runnable, mThreadGroup.getName() + "-" + mThreadCount.incrementAndGet());
    }
}
