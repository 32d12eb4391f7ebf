/*
 * Tests that GlobalResource resolves resources by name in the application's package once
 * GlobalContext holds the application. A missing name is expected to give id 0. A key registered
 * in a language key map is expected to read the string it maps to.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privodex.lang.StringMap;
import com.privodex.videolab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalResourceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void namesResolveToTheLinkedResources() {
        // The id found by name must equal the one in the generated R class, and the colour and
        // string read by name must equal what the context returns.
        assertEquals(R.color.colorAccent, GlobalResource.getId("color", "colorAccent"));
        assertEquals(context.getColor(R.color.colorAccent), GlobalResource.getColor("colorAccent"));
        assertEquals(context.getString(R.string.app_name), GlobalResource.getString("app_name"));
        assertEquals(0, GlobalResource.getId("color", "no_such_color"));
    }

    @Test
    public void languageKeyReadsTheStringItMapsTo() {
        // The map sends the key APP_NAME_TAG to the resource name app_name, so getString with the
        // key must read the app name.
        GlobalResource.registerLanguageKeyMap(StringMap.getMap("APP_NAME_TAG", "app_name"));

        assertEquals(context.getString(R.string.app_name), GlobalResource.getString("APP_NAME_TAG"));
    }
}
