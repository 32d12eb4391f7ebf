package com.privodex.zlegacy.glio.model;

/**
 * How a source image is fitted to a target of another aspect. ASPECT_FILL keeps the aspect and
 * crops the source's overflowing sides.
 */
public enum GLIOFillMode {
    ASPECT_FILL
}
