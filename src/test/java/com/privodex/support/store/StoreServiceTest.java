/*
 * Exercises StoreService persistence. Values written through one instance are read back through a
 * fresh one, so storage is not held per object. setUp registers GlobalContext before any
 * StoreService is made. The second test shows that registerOptions seeds the remove-watermark key,
 * and that a value set later replaces that seed for new instances.
 */
package com.privodex.support.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesSurviveANewInstance() {
        StoreService store = new StoreService();
        store.setValue("flag", true);
        store.setValue("count", 3);
        store.setValue("text", "abc");
        store.setValue("names", new ArrayList<>(Arrays.asList("FOREST", "LOVELY")));

        StoreService other = new StoreService();
        assertTrue(other.getBoolean("flag"));
        assertEquals(3, other.getInteger("count"));
        assertEquals("abc", other.getString("text"));
        assertEquals(Arrays.asList("FOREST", "LOVELY"), other.getArrayList("names"));
        // A missing key reads as null for a string, but as an empty list, not null, for a list.
        assertNull(other.getString("missing"));
        assertTrue(other.getArrayList("missing").isEmpty());
    }

    @Test
    public void watermarkSettingStartsFromThePremiumOptionAndKeepsTheUsersChoice() {
        HashMap<String, Object> options = new HashMap<>();
        options.put("premium", true);
        // The options are registered before the instance is built. The premium flag is what makes
        // the watermark key read true without any setValue.
        StoreService.registerOptions(options);
        StoreService store = new StoreService();
        assertTrue(store.getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey()));

        store.setValue(StoreService.Key.REMOVE_WATERMARK.toKey(), false);
        // A new instance is used, so the false must come from storage and not from the instance
        // that wrote it.
        assertFalse(new StoreService().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey()));
    }
}
