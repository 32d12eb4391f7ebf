/*
 * Base activity that swallows input while GlobalInteraction says to. Touches are dropped when
 * either touch events or all events are ignored, and keys only when all events are. Returning true
 * marks the event handled, so no view in the activity receives it.
 */
package com.pelratec.control.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelratec.GlobalInteraction;

/**
 * An activity that drops touch events, and key events too, while GlobalInteraction ignores them.
 */
public class ControlActivity extends Activity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (GlobalInteraction.isIgnoringTouchEvents()) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (GlobalInteraction.isIgnoringAllEvents()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
