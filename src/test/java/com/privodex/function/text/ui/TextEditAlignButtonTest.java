/*
 * Checks that toggling a TextEditAlignButton steps its alignment from CENTER to RIGHT and then to
 * LEFT. It also checks that toggle returns the alignment it has just set, which getAlign then
 * reports.
 */
package com.privodex.function.text.ui;

import static org.junit.Assert.assertEquals;

import com.privodex.GlobalContext;
import com.privodex.function.letter.LetterTextValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextEditAlignButtonTest {

    @Before
    public void setUp() {
        // This runs before every test, so each button is built after GlobalContext holds the
        // Robolectric application.
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void toggleGoesRoundTheAlignments() {
        // The button is built with the same application that was just registered.
        TextEditAlignButton button = new TextEditAlignButton(RuntimeEnvironment.getApplication());
        button.setAlign(LetterTextValue.AlignType.CENTER);

        assertEquals(LetterTextValue.AlignType.RIGHT, button.toggle());
        assertEquals(LetterTextValue.AlignType.LEFT, button.toggle());
        assertEquals(LetterTextValue.AlignType.LEFT, button.getAlign());
    }
}
