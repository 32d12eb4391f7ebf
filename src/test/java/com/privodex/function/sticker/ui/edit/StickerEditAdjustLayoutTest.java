/*
 * Checks that getPaletteColor picks the palette entry under a touch position along the width.
 * Positions past either edge are clamped to the first or last colour.
 */
package com.privodex.function.sticker.ui.edit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StickerEditAdjustLayoutTest {

    @Test
    public void thePaletteColourIsTheOneUnderTheFingerKeptToTheEnds() {
        // The width gives each entry 10 pixels, so x = 25 falls in the third slot, index 2.
        int width = StickerEditAdjustLayout.PALETTE.length * 10;

        assertEquals(StickerEditAdjustLayout.PALETTE[2], StickerEditAdjustLayout.getPaletteColor(25, width));
        assertEquals(StickerEditAdjustLayout.PALETTE[0], StickerEditAdjustLayout.getPaletteColor(-40, width));
        assertEquals(StickerEditAdjustLayout.PALETTE[StickerEditAdjustLayout.PALETTE.length - 1],
                StickerEditAdjustLayout.getPaletteColor(width + 40, width));
    }
}
