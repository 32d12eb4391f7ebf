/*
 * Checks how SelectedImageView swaps between a normal and a pressed drawable and scales the image
 * alpha. Selected and pressed both show the pressed drawable, and the alpha becomes the normal
 * alpha times the pressed multiplier. A view given only one drawable keeps it when pressed and
 * only dims.
 */
package com.privodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectedImageViewTest {

    @Test
    public void pressedOrSelectedShowsThePressedImageAtTheMultipliedAlpha() {
        SelectedImageView view = new SelectedImageView(RuntimeEnvironment.getApplication());
        ColorDrawable normal = new ColorDrawable();
        ColorDrawable pressed = new ColorDrawable();
        view.setImageDrawable(normal, pressed);
        view.setStateNormalAlpha(0.8f);
        view.setStatePressedMultiplier(0.5f);

        assertSame(normal, view.getDrawable());
        // 0.8 of 255 is 204 as an image alpha.
        assertEquals(204, view.getImageAlpha());

        view.setSelected(true);
        assertSame(pressed, view.getDrawable());
        // Selected multiplies 0.8 by 0.5 to get 0.4, which is 102 of 255.
        assertEquals(102, view.getImageAlpha());

        view.setSelected(false);
        view.setPressed(true);
        // Pressed alone, with selection cleared, also shows the pressed drawable.
        assertSame(pressed, view.getDrawable());
    }

    @Test
    public void aSingleImageStaysWhenPressed() {
        SelectedImageView view = new SelectedImageView(RuntimeEnvironment.getApplication());
        ColorDrawable image = new ColorDrawable();
        view.setImageDrawable(image);

        view.setPressed(true);

        assertSame(image, view.getDrawable());
        // No alpha or multiplier is set here, yet pressing reads 128, which is half of 255 (127.5)
        // rounded up.
        assertEquals(128, view.getImageAlpha());
    }
}
