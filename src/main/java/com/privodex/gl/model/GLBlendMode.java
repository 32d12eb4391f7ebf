/*
 * Two blend modes, each carrying the integer code that asInt hands to the blend shaders.
 */
package com.privodex.gl.model;

/**
 * Blend modes, with the codes the blend shaders switch on (GLRenderBlend.FRAGMENT).
 */
public enum GLBlendMode {

    NORMAL(0),
    SCREEN(2);

    private final int value;

    GLBlendMode(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
