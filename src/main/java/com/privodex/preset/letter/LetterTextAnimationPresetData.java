/*
 * Holds the text animation groups built by LetterTextAnimationPresetParser, stored under KEY.
 */
package com.privodex.preset.letter;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetGroup;

/**
 * The text animations from data/text-animation-presets.xml, by group.
 */
public class LetterTextAnimationPresetData extends PresetData<PresetGroup<LetterTextAnimationPresetItem>, LetterTextAnimationPresetItem> {

    public static final String KEY = "text-animation-presets";
}
