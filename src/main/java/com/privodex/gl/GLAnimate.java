/*
 * Only groups two nested interfaces for animated GL objects: one gives access to the object being
 * moved and one receives the steps of a change. It has no state or behaviour of its own.
 */
package com.privodex.gl;

import com.privodex.lang.time.Time;

/**
 * Interfaces of GL objects that animate.
 */
public class GLAnimate {

    /**
     * Holds the object the animation moves.
     */
    public interface Object<T> {

        T getAnimateObject();

        void setAnimateObject(T animateObject);
    }

    /**
     * Steps of an animated change: ready before it starts, to a time while it runs, and end.
     */
    public interface Change {

        void animateChangeReady();

        void animateChangeTo(Time time);

        void animateChangeEnd();
    }
}
