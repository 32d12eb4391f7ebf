/*
 * Ties a LetterText to the track and saves and reloads it. The first constructor takes a fresh
 * LetterText and points its bitmap at the addon's identifier and base folder. The second rebuilds
 * one from a saved "text" element, and the bitmap path is rebuilt from the folder and the saved
 * bitmap name. appendBasicTo writes that element and the placement, and getGLProcessInfoMap hands
 * both to the drawing process. clone copies the LetterText and the placement, so editing a copy
 * leaves the original text and position alone.
 */
package com.privodex.av.multitrack.addon.text;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.data.Data;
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
    /**
     * Starts at zero.
     */
    protected Time mOffset = Time.zero();

    /**
     * The text's bitmap takes the addon's identifier and is kept under the "base_path" folder.
     */
    public TextAddon(LetterText letterText, OptionMap options) {
        super(options);
        mLetterText = letterText;
        // The identifier goes first: with a base path set, setIdentifier copies the cached bitmap.
        mLetterText.setIdentifier(mIdentifier);
        mLetterText.setBasePath(options.getString("base_path"));
    }

    /**
     * Reads a text saved by appendTo: its values and bitmap name in a "text" element, its
     * placement in a "transform3d" element; the bitmap is under the "base_path" folder.
     */
    public TextAddon(OptionMap options) {
        super(options);
        // A saved text must have a "text" element. Without one, the put below fails.
        OptionMap text = options.get("text");
        // For example, base path B and bitmap name N give the path getLetterTextDirectory(B) + "/"
        // + N. It is nested under "letter-text" for the LetterText constructor to read.
        text.put("letter-text", new OptionMap("bitmap-path",
                LetterText.getLetterTextDirectory(options.getString("base_path")) + "/" + text.getString("bitmap-name")));
        mLetterText = new LetterText(text);
        // The lines and item frames the text is drawn with are only built by redraw, which a
        // loaded cached bitmap skips.
        if (mLetterText.getLines().isEmpty()) mLetterText.redraw();
        mTransform3D = readTransform3D(options.get("transform3d"));
    }

    @Override
    public TextAddon clone() throws CloneNotSupportedException {
        TextAddon addon = (TextAddon) super.clone();
        // The LetterText is cloned too, so changing the copy's text doesn't redraw the original.
        addon.mLetterText = mLetterText.clone();
        addon.mTransform3D = mTransform3D == null ? null : mTransform3D.clone();
        return addon;
    }

    /**
     * What the GL process that draws this text is built from.
     */
    public OptionMap getGLProcessInfoMap() {
        // Built anew on each call, so the process always gets the current LetterText and placement
        // objects.
        return new OptionMap("class", GLProcess.class.getName(), "letter-text", mLetterText, "transform3d", mTransform3D);
    }

    /**
     * Writes the text's values and placement besides the addon's timing.
     */
    @Override
    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);
        // The bitmap name is derived from the addon identifier, and the reading constructor joins
        // it back to the base path's letter-text folder.
        data.appendTabFormat("<text " + mLetterText.getValue().parsableDescription() + "bitmap-name='" + getLetterTextName() + "' />");
        data.appendTabFormat("<transform3d " + transform3DDescription(mTransform3D) + "/>");
    }

    public LetterText getLetterText() { return mLetterText; }

    /**
     * Derived from mIdentifier each time, so the name follows the identifier rather than being
     * stored.
     */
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
