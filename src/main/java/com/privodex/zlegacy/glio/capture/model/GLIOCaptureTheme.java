package com.privodex.zlegacy.glio.capture.model;

import java.util.ArrayList;

/**
 * A named group of capture filters.
 */
public class GLIOCaptureTheme {

    public String name;
    private final ArrayList<GLIOCaptureFilter> filters = new ArrayList<>();

    public ArrayList<GLIOCaptureFilter> getFilters() {
        return filters;
    }
}
