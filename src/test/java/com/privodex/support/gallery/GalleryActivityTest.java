/*
 * Starts GalleryActivity under Robolectric against a content provider registered at the MediaStore
 * authority. It then checks how pictures are grouped into albums, moving between album and photo
 * lists, the pick listener, and the intent sent on cancel. setUp registers the context and app,
 * grants the media permission, installs the provider, registers options and request codes, and
 * only then launches the activity. Each test reads the managers' singletons, which that launch
 * fills.
 */
package com.privodex.support.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** MediaStore stand-in: images newest first, as the gallery asks. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(row(projection, 10, 1, "Camera", 90));
            cursor.addRow(row(projection, 9, 2, "VideoLab", 0));
            cursor.addRow(row(projection, 8, 1, "Camera", 0));
            return cursor;
        }
        /**
         * Fills each projected column it knows. Other columns stay null, so every row matches the
         * projection's width.
         */
        private static Object[] row(String[] projection, int id, int bucketId, String bucket, int orientation) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = id; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[i] = bucketId; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = bucket; break;
                    case MediaStore.Images.Media.ORIENTATION: row[i] = orientation; break;
                }
            }
            return row;
        }
        /**
         * The remaining provider operations only return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private GalleryActivity activity;

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        // The app is registered under the same name as bucket 2, and bucket 2 is the album the
        // first test expects to lead the list.
        GlobalFeature.registerApp("VideoLab", "videolab", null, null, 0);
        // Granting READ_MEDIA_IMAGES lets the gallery query images without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registering at MediaStore.AUTHORITY routes the gallery's content resolver queries to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        HashMap<String, Object> options = new HashMap<>();
        // Edit_Activity is plain Activity, which the cancel test expects the next started intent
        // to name.
        options.put("Edit_Activity", Activity.class);
        GalleryActivity.register(RuntimeEnvironment.getApplication(), options);
        HashMap<String, Integer> codes = new HashMap<>();
        codes.put(GalleryActivity.REQ_HOME_GALLERY_INTENT, 300);
        codes.put(GalleryActivity.REQ_SOCIAL_GALLERY_INTENT, 301);
        GalleryActivity.registerRequestCodes(codes);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        // The launch intent carries the social request code, putting the gallery in the social
        // flow.
        intent.putExtra("requestCode", GalleryActivity.defaultRequestCode(GalleryActivity.REQ_SOCIAL_GALLERY_INTENT));
        activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    @Test
    public void listsMediaStorePicturesByAlbumWithTheAppAlbumFirst() {
        // Bucket 2 comes first even though bucket 1 is listed first in the cursor. Bucket 1 keeps
        // its pictures newest first, so id 10 leads, and its uri is the external images uri
        // followed by the id.
        List<Integer> albums = GalleryPictureInfoList.getInstance().getKeyList();
        assertEquals(2, albums.size());
        assertEquals(Integer.valueOf(2), albums.get(0));
        List<GalleryPictureInfo> camera = GalleryPictureInfoList.getInstance().getPictureInfoList(1);
        assertEquals(2, camera.size());
        assertEquals(10, camera.get(0).getId());
        assertEquals(Uri.parse("content://media/external/images/media/10"), camera.get(0).getUri());

        assertEquals(2, GalleryViewManager.getManager().getAlbumListView().getAdapter().getCount());
    }

    @Test
    public void openingAnAlbumShowsItsPhotosAndBackReturnsToTheAlbums() {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        // Position 1 is bucket 1, since bucket 2 takes position 0, so its two photos are listed.
        // Idling the main looper runs the posted UI work before the checks.
        viewManager.getAlbumListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(GalleryViewManager.ListMode.PHOTO, viewManager.getListMode());
        assertEquals(2, viewManager.getPhotoListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, viewManager.getBackButton().getVisibility());

        // The back button sits where cancel does; in photo mode it leads back, not out.
        viewManager.getBackButton().performClick();
        assertEquals(GalleryViewManager.ListMode.ALBUM, viewManager.getListMode());
        assertEquals(View.VISIBLE, viewManager.getCancelButton().getVisibility());
    }

    @Test
    public void pickingAPhotoPassesItAndItsOrientationToTheListener() {
        List<Object> picked = new ArrayList<>();
        GalleryControlManager.getManager().setPhotoPickUpListener((view, info, orientation) -> {
            picked.add(info);
            picked.add(orientation);
        });
        // Album 1 is opened before a photo is clicked. Its first picture is id 10, whose
        // orientation of 90 the listener should receive.
        GalleryControlManager.getManager().onAlbumClick(1);
        GalleryPictureInfo first = GalleryPictureInfoList.getInstance().getPictureInfoList(1).get(0);

        GalleryControlManager.getManager().onPhotoClick(new ImageView(activity), first);

        assertSame(first, picked.get(0));
        assertEquals(90, picked.get(1));
    }

    @Test
    public void cancelLeavesTheSocialFlowForTheEditor() {
        // Robolectric records the intent the activity starts. It names the registered editor,
        // keeps the social request code and carries FLAG_ACTIVITY_REORDER_TO_FRONT.
        GalleryViewManager.getManager().getCancelButton().performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(GalleryActivity.defaultRequestCode(GalleryActivity.REQ_SOCIAL_GALLERY_INTENT), next.getIntExtra("requestCode", -1));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
