/*
 * Checks the typed getters of OptionMap over key/value pairs given to the constructor. Numbers
 * convert between integer and floating types. A missing key or a stored null gives the type's
 * zero, or the default passed in.
 */
package com.privodex.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionMapTest {

    @Test
    public void typedGettersReadPairsAndConvertNumbers() {
        OptionMap map = new OptionMap("id", 7, "alpha", 0.5f, "blend", true, "name", "glass");

        assertEquals(7L, map.getLong("id"));
        assertEquals(7.0f, map.getFloat("id"), 0f);
        // getInt on 0.5f gives 0, so the fraction is dropped, not rounded up.
        assertEquals(0, map.getInt("alpha"));
        assertEquals(0.5, map.getDouble("alpha", 1), 0.0);
        assertTrue(map.getBoolean("blend", false));
        // getString returns the stored text, which can be used as a String right away.
        assertEquals("GLASS", map.getString("name").toUpperCase());
        // get's result assigns to a String without a cast.
        String name = map.get("name");
        assertEquals("glass", name);
    }

    @Test
    public void gettersGiveDefaultsForMissingOrNullValues() {
        // The key "empty" is stored with a null value, and "frame_mode" is not stored at all.
        OptionMap map = OptionMap.getMap("empty", null);

        assertEquals(0, map.getInt("frame_mode"));
        // The stored null falls back to 3, just as a missing key would.
        assertEquals(3, map.getInt("empty", 3));
        assertEquals(1.0, map.getDouble("opacity", 1), 0.0);
        assertEquals(0f, map.getFloat("empty"), 0f);
        assertFalse(map.getBoolean("save"));
        assertNull(map.getString("name", null));
        // getOrDefault also treats the stored null as absent and returns "x".
        assertEquals("x", map.getOrDefault("empty", "x"));
    }
}
