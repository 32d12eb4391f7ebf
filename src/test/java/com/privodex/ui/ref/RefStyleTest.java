/*
 * Checks that RefFrameLayout and RefImageView read ref_ attributes into a RefStyle before
 * initStyle runs, so subclasses can use the values there. ProbeLayout records refStyle.width
 * inside its initStyle override. The first test then reads every other field from getStyle. The
 * second builds a view with no attributes and expects zero, null and false.
 */
package com.privodex.ui.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import org.robolectric.RuntimeEnvironment;

import com.privodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefStyleTest {

    /** Reads refStyle in initStyle, as the Ref subclasses do. */
    static class ProbeLayout extends RefFrameLayout {
        int widthSeenInInitStyle;

        ProbeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void initStyle(Context context, AttributeSet attrs) {
            super.initStyle(context, attrs);
            // super runs first and width is read after it, so the recorded value is whatever the
            // attributes set before this hook.
            widthSeenInInitStyle = refStyle.width;
        }
    }

    @Test
    public void layoutAttributesReachRefStyleBeforeInitStyle() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ref_width, "12px")
                .addAttribute(R.attr.ref_horizontal, "16")
                .addAttribute(R.attr.ref_vertical, "9px")
                .addAttribute(R.attr.ref_color, "#ff0000")
                .addAttribute(R.attr.ref_tag, "FormatHorizontalScrollView")
                .addAttribute(R.attr.ref_enabled, "true")
                .addAttribute(R.attr.ref_resourceId, "@color/colorAccent")
                .addAttribute(R.attr.ref_resourceCount, "3")
                .addAttribute(R.attr.ref_primaryRadius, "5px")
                .addAttribute(R.attr.ref_secondaryColor, "#00ff00")
                .build();

        ProbeLayout layout = new ProbeLayout(RuntimeEnvironment.getApplication(), attrs);
        RefStyle style = layout.getStyle();

        // Reading 12 inside initStyle shows the width attribute was applied before that hook ran.
        assertEquals(12, layout.widthSeenInInitStyle);
        assertEquals(16, style.horizontal);
        assertEquals(9, style.vertical);
        // Colours are parsed from hex: #ff0000 equals Color.RED and #00ff00 equals Color.GREEN.
        assertEquals(Color.RED, style.color);
        assertEquals("FormatHorizontalScrollView", style.tag);
        // hasEnabled records that ref_enabled was present, separately from its value.
        assertTrue(style.hasEnabled);
        assertTrue(style.enabled);
        // A resource reference keeps its id, not the resolved colour, and the count is stored
        // beside it.
        assertEquals(R.color.colorAccent, style.resource.id);
        assertEquals(3, style.resource.count);
        // The nested groups split the attributes: primary takes the radius and secondary takes the
        // colour.
        assertEquals(5, style.primary.radius);
        assertEquals(Color.GREEN, style.secondary.color);
    }

    @Test
    public void unsetAttributesReadZeroAndNull() {
        // A view built from a context alone, with no attribute set, still returns a non-null
        // style.
        RefStyle style = new RefImageView(RuntimeEnvironment.getApplication()).getStyle();

        assertEquals(0, style.width);
        assertEquals(0, style.resource.id);
        assertNull(style.tag);
        // With ref_enabled absent, hasEnabled is false.
        assertFalse(style.hasEnabled);
    }
}
