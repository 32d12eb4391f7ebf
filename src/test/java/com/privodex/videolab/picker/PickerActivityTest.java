/*
 * Drives PickerActivity against a content provider registered under MediaStore.AUTHORITY that
 * answers every query with one video row and one image row. pickAndFinish selects the image and
 * then the video in the grid and taps the done control, and each test reads the result the
 * activity set. A launch whose extra key is "editor" must get its own intent back marked "insert",
 * with PickerService's selection kept in tap order. Any other launch must return a "load" request
 * keyed "picker" that carries init-action only when the launch had one.
 */
package com.privodex.videolab.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.privodex.av.asset.Asset;
import com.privodex.support.picker.PickerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    /** MediaStore stand-in holding one video and one image. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * MatrixCursor.addRow rejects a row whose length differs from the column count, so this
         * works only while the picker asks for exactly two columns, path then media type;
         * selection, arguments and order are ignored.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Row order fixes grid positions: 0 is the video, 1 is the image.
            cursor.addRow(new Object[]{"/sdcard/clip.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO});
            cursor.addRow(new Object[]{"/sdcard/photo.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Registered before each test so the activity's queries on the MediaStore authority reach
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Picks the image, then the video, and taps done. */
    private PickerActivity pickAndFinish(Intent intent) {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        // Child 0 of the layout root is used as the done control and child 1 as the grid, so this
        // depends on the picker's view order.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // Position 1, the image, is clicked first and then position 0, the video, so the selection
        // runs opposite to the grid order.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        root.getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void editorLaunchGetsItsOwnIntentBackAsAnInsertWithThePicksInOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class);
        intent.putExtra("key", "editor");
        PickerActivity activity = pickAndFinish(intent);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // assertSame requires the very intent object the activity was launched with, not an equal
        // copy.
        assertSame(activity.getIntent(), shadow.getResultIntent());
        assertEquals("insert", shadow.getResultIntent().getStringExtra("function"));
        // The selection is read from the shared PickerService after the activity finished: index 0
        // is the image and index 1 the video, matching tap order rather than grid order.
        assertEquals("/sdcard/photo.jpg", PickerService.service().selectedItemList.get(0).path);
        assertEquals(Asset.Type.VIDEO, PickerService.service().selectedItemList.get(1).type);
    }

    @Test
    public void otherLaunchAsksTheCallerToLoadTheEditorPassingInitAction() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class);
        intent.putExtra("init-action", "sticker");
        Intent result = shadowOf(pickAndFinish(intent)).getResultIntent();

        assertEquals("load", result.getStringExtra("function"));
        assertEquals("picker", result.getStringExtra("key"));
        assertEquals("sticker", result.getStringExtra("init-action"));

        Intent plain = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class);
        // Without init-action on the launch, the result must not carry that extra at all, not even
        // as null.
        assertFalse(shadowOf(pickAndFinish(plain)).getResultIntent().hasExtra("init-action"));
    }
}
