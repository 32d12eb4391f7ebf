/*
 * Supplies a ThreadFactory that gives every thread it creates the same name, so an executor's
 * threads can be told apart by name.
 */
package com.privodex.lang;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads with the given name.
 */
public class ThreadMainFactory implements ThreadFactory {
    private final String mName;

    public ThreadMainFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, mName);
    }
}
