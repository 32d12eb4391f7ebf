/*
 * Calling register has no effect, so it can be called any number of times.
 */
package com.privodex.payment.inapp;

import android.app.Application;

/**
 * The free in-app items. None is offered in this build, so registering sets nothing up, and
 * nothing here grants premium.
 */
public class InAppFree {

    public static void register(Application application) {
    }
}
