package com.privodex.av.multitrack.addon.text;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

/**
 * A text on the track: its LetterText and its placement.
 */
public class TextAddon extends Addon {

    protected LetterText mLetterText;
    protected Transform3D mTransform3D = new Transform3D();
    protected Time mOffset = Time.zero();

    public TextAddon(LetterText letterText, OptionMap options) {
        super(options);
        mLetterText = letterText;
    }

    @Override
    public TextAddon clone() throws CloneNotSupportedException {
        TextAddon addon = (TextAddon) super.clone();
        addon.mLetterText = mLetterText.clone();
        addon.mTransform3D = mTransform3D == null ? null : mTransform3D.clone();
        return addon;
    }

    /**
     * What the GL process that draws this text is built from.
     */
    public OptionMap getGLProcessInfoMap() {
        return new OptionMap("class", GLProcess.class.getName(), "letter-text", mLetterText, "transform3d", mTransform3D);
    }

    public LetterText getLetterText() { return mLetterText; }

    public String getLetterTextName() { return mLetterText.getLetterTextName(mIdentifier); }

    public Time getDefaultDuration() { return Time.valueOf(3.0); }

    public Time getDuration() { return getNaturalTimeRange().getDuration(); }

    public Time getStart() { return getNaturalTimeRange().getStart(); }

    /**
     * The time inside the text where editing started.
     */
    public Time getOffset() { return mOffset; }

    public Transform3D getTransform3D() { return mTransform3D; }

    public void setTransform3D(Transform3D transform3D) { mTransform3D = transform3D; }
}
