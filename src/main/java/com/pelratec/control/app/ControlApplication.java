package com.pelratec.control.app;

import com.privodex.app.AppApplication;

/**
 * The application base of the control activities; it finishes activities by class like
 * AppApplication.
 */
public abstract class ControlApplication extends AppApplication {
}
