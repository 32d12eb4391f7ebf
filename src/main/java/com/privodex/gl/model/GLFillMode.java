package com.privodex.gl.model;

/**
 * How a texture is fitted into a target of another aspect ratio.
 */
public enum GLFillMode {

    /** Drawn at its own size, neither stretched nor fitted. */
    NONE,

    /** Stretched over the whole target. */
    FILL,

    /** Scaled to lie wholly inside the target, leaving bars. */
    ASPECT_FIT,

    /** Scaled to cover the whole target, cropping the overflow. */
    ASPECT_FILL
}
