/*
 * Three anchors: the middle, the left/top edge, or the right/bottom edge.
 */
package com.privodex.gl.model;

/**
 * Which part of an aspect-filled mask stays in view: the overflow is cropped on the other side.
 */
public enum GLMaskPosition {

    CENTER,
    LEFT_TOP,
    RIGHT_BOTTOM
}
