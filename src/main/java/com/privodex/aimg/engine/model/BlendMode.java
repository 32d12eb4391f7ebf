/*
 * The blend modes accepted by ImageEngine.createBlendColor; OVERLAY is the only one.
 */
package com.privodex.aimg.engine.model;

/**
 * How a colour is blended onto an image.
 */
public enum BlendMode {
    OVERLAY
}
