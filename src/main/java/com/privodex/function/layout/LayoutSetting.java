package com.privodex.function.layout;

/**
 * Where layout assets are kept.
 */
public class LayoutSetting {

    /**
     * The asset folder of the elements' SVG shapes and sources.
     */
    public static String elementAssetPath = "data/layout/element";
}
