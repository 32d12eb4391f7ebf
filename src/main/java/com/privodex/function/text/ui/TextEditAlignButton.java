/*
 * Keeps mAlign and the button's image in step; setAlign is the only place either changes. toggle
 * steps through AlignType in declaration order and wraps at the end.
 */
package com.privodex.function.text.ui;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValue;

/**
 * The text editor's alignment button: it shows the current alignment and each tap moves it on,
 * LEFT, CENTER, RIGHT and round again.
 */
public class TextEditAlignButton extends ImageView {

    private LetterTextValue.AlignType mAlign = LetterTextValue.AlignType.LEFT;

    public TextEditAlignButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setAlign(mAlign);
    }

    public LetterTextValue.AlignType getAlign() {
        return mAlign;
    }

    public void setAlign(LetterTextValue.AlignType align) {
        mAlign = align;
        // The drawable name comes from the lower-cased constant name, so CENTER loads
        // "text_tab_align_center", and each AlignType constant needs a drawable with a matching
        // name.
        setImageDrawable(GlobalResource.getDrawable("text_tab_align_" + align.name().toLowerCase()));
    }

    /**
     * Moves to the next alignment and returns it.
     */
    public LetterTextValue.AlignType toggle() {
        LetterTextValue.AlignType[] values = LetterTextValue.AlignType.values();
        // The modulo wraps the last constant back to the first: with three constants, ordinal 2
        // gives (2+1)%3 = 0.
        setAlign(values[(mAlign.ordinal() + 1) % values.length]);
        return mAlign;
    }
}
