/*
 * Callback that gets a task's progress, whether it has completed, and extra information in an
 * OptionMap.
 */
package com.privodex.lang;

/**
 * Receives the progress of a task, from 0 to 1, and whether it has completed.
 */
public interface Progressable {
    void progress(float progress, boolean completed, OptionMap info);
}
