/*
 * Shows the device's images grouped into albums and, when a photo is picked or the screen is
 * cancelled, starts the next screen chosen by the current request code. That code comes from a
 * stack of intents: onCreate and onNewIntent push, onStop pops, and refreshRequestCode reads the
 * top or falls back to getIntent. Most state is static and shared by all instances: what register
 * and registerRequestCodes store, saved album positions, the shared-element overlay view and the
 * list of live instances. Both registration calls need to run before a gallery opens, or target
 * classes are null and every id maps to 300.
 */
package com.privodex.support.gallery;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.lang.IdKeyPair;
import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.util.SupportUtil;
import com.pelratec.control.ControlIntent;
import com.pelratec.control.app.ControlActivity;
import com.pelratec.control.app.ControlApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends ControlActivity implements GalleryControlManager.OnPhotoPickUpListener, GalleryControlManager.OnCancelClickListener {

    /**
     * Extra key under which onPhotoTouchEvent passes the picked picture's id to the next screen.
     */
    public final static String INTENT_ID = "com.privodex.PhotoEditActivity.ID";

    // Request code.
    public final static String REQ_HOME_GALLERY_INTENT = "REQ_HOME_GALLERY_INTENT";
    /**
     * These REQ_ strings are lookup keys into defaultRequestCodes, not codes themselves; the
     * integer for each comes from registerRequestCodes, or 300 when it was never registered.
     */
    public final static String REQ_SOCIAL_GALLERY_INTENT = "REQ_SOCIAL_GALLERY_INTENT";
    public final static String REQ_CLIPPING_GALLERY_INTENT = "REQ_CLIPPING_GALLERY_INTENT";
    /**
     * The _SELECTED_PHOTO ids resolve to codes that are put in the "requestCode" extra of the
     * intent started after a photo is picked.
     */
    public final static String REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO = "REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO";

    public final static String REQ_STICKER_CLIPPING_INTENT = "REQ_STICKER_CLIPPING_INTENT";
    public final static String REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO = "REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO";

    public final static String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT";
    public final static String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO";

    public final static String REQ_PHOTO_BG_GALLERY_INTENT = "REQ_PHOTO_BG_GALLERY_INTENT";
    public final static String REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO = "REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO";

    /**
     * Key in the options map given to register; setGalleryOptions reads its value as an ArrayList
     * of TransitionInfo.
     */
    public final static String TRANSITION_KEY = "TRANSITION_KEY";
    /**
     * Set by register from shared preferences, defaulting to "GalleryActivity:imageView"; used as
     * tag and transition name of the overlay view and sent as the "SharedKey" extra. It is null
     * until register runs.
     */
    public static String SHARED_KEY;

    private final static String TAG = "GalleryActivity";
    /**
     * Filled by registerRequestCodes and read by defaultRequestCode; static, so every instance
     * compares against the same table.
     */
    private final static HashMap<String, Integer> defaultRequestCodes = new HashMap<String, Integer>();

    private static int sharedRequestCode = -1;
    private static boolean sharedHasPriorityRequestCode = false;
    /**
     * Copy of the map given to register; only its TRANSITION_KEY entry is read here.
     */
    private static HashMap<String, Object> sharedOptions = new HashMap<String, Object>();
    /**
     * Overlay view built on a pick in home or social mode and used as the shared element of the
     * launch; static so a later instance can re-add or release it, and its bitmap is cleared
     * before it is dropped in onDestroy.
     */
    private static ImageView sharedTransitionView;
    private static ArrayList<TransitionInfo> sharedTransitionInfoList = new ArrayList<TransitionInfo>();

    /**
     * Held weakly and read in onPhotoTouchEvent; when get() returns null, no instanceof test
     * matches and no edit activity is finished.
     */
    private static WeakReference<Application> sharedApplicationRef;

    /**
     * Maps "Album_Index_<code>" and "Photo_List_Offset_<code>" to the album position and list
     * offset saved on a pick; setGalleryListMode restores them and onDestroy clears them once no
     * instance is left.
     */
    private static HashMap<String, Integer> sharedListOptions = new HashMap<String, Integer>();

    /**
     * Live instances in creation order: onCreate appends, onDestroy removes, and
     * getLatestRequestCode reads the last one.
     */
    public static List<GalleryActivity> sharedGalleryActivities = new ArrayList<>();

    private GalleryViewManager galleryViewManager;
    /**
     * Stack of intents delivered to this instance; the last one decides the request code.
     */
    private List<Intent> attachedIntents = new ArrayList<Intent>();
    private GalleryPictureInfoList pictureInfoList;

    /**
     * Target classes taken from the register options "Main_Activity", "Edit_Activity" and
     * "Clipping_Activity"; each is null if its key was absent.
     */
    private static Class sharedHomeClassName;
    private static Class sharedEditClassName;
    private static Class sharedClippingClassName;

    /**
     * Pairs a transition name with its bounds; setGalleryOptions loads a list of these from the
     * registered options.
     */
    public static class TransitionInfo {
        private String name;
        private Rect bounds;
        public TransitionInfo(String name, Rect bounds) { this.name = name; this.bounds = bounds; }
        public String getTransitionName() { return name; }
        public Rect getTransitionBounds() { return bounds; }
    }

    /**
     * Stores the application weakly, reads SHARED_KEY from preferences, pulls the three target
     * classes out of the map and keeps a clone of it; HashMap.clone is shallow, so the values are
     * shared with the caller's map. A value that is not a Class makes the cast throw
     * ClassCastException.
     */
    public static void register(Application application, HashMap<String, Object> options) {
        sharedApplicationRef = new WeakReference<Application>(application);
        SHARED_KEY = GlobalPreferences.getSharedPreferences(application).getString("GalleryActivity:shared", "GalleryActivity:imageView");
        sharedHomeClassName = (Class)options.get("Main_Activity");
        sharedEditClassName = (Class)options.get("Edit_Activity");
        sharedClippingClassName = (Class)options.get("Clipping_Activity");
        sharedOptions = (HashMap<String, Object>)options.clone();
    }

    /**
     * putAll merges: a key registered again takes the new code, and keys not in this call keep
     * their earlier codes.
     */
    public static void registerRequestCodes(HashMap<String, Integer> requestCodes) {
        defaultRequestCodes.putAll(requestCodes);
    }

    /**
     * For example, with {"REQ_HOME_GALLERY_INTENT": 100} registered, that id returns 100 and any
     * other id returns 300, so all unregistered ids compare equal to each other in the branch
     * tests below.
     */
    public static int defaultRequestCode(String requestId) {
        if (defaultRequestCodes.containsKey(requestId)) {
            return defaultRequestCodes.get(requestId);
        }
        return 300;
    }

    /**
     * Returns the request code of the most recently created live gallery, or -1 when none is
     * alive.
     */
    public static int getLatestRequestCode() {
        if (sharedGalleryActivities.size() > 0) {
            return sharedGalleryActivities.get(sharedGalleryActivities.size() - 1).getRequestCode();
        }
        return -1;
    }

    /**
     * Builds a new ImageView in the root layout that covers the source exactly: size is the
     * source's laid-out width and height, and position is the source's window location minus the
     * root's. For example, a source at (120, 400) under a root at (0, 80) gets x 120 and y 320. It
     * carries SHARED_KEY as tag and transition name so it can serve as the shared element.
     */
    private ImageView getTransitionView(ImageView source) {
        int[] sourceLocation = new int[2];
        int[] parentLocation = new int[2];

        RelativeLayout rootLayout = galleryViewManager.getRootLayout();
        rootLayout.getLocationInWindow(parentLocation);

        source.getLocationInWindow(sourceLocation);

        ImageView transitionView = new ImageView(this);
        transitionView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        transitionView.setTag(SHARED_KEY);
        transitionView.setTransitionName(SHARED_KEY);
        transitionView.setLayoutParams(new RelativeLayout.LayoutParams(source.getWidth(), source.getHeight()));
        transitionView.setX(sourceLocation[0] - parentLocation[0]);
        transitionView.setY(sourceLocation[1] - parentLocation[1]);

        if (rootLayout.indexOfChild(transitionView) == -1) {
            rootLayout.addView(transitionView);
        }

        return transitionView;
    }

    /**
     * Rebuilds the GalleryPictureInfoList singleton: clears it, reads all external images newest
     * first, groups them by bucket id while keeping first-seen album order, then adds albums named
     * after the app first and the rest in sorted order.
     */
    private void getBitmapInfo() {
        pictureInfoList = GalleryPictureInfoList.getInstance();
        pictureInfoList.removeKeyList();
        pictureInfoList.removeHashMap();

        List<IdKeyPair> keyList = new ArrayList<IdKeyPair>();
        Map<Integer, List<GalleryPictureInfo>> mediaMap = new HashMap<Integer, List<GalleryPictureInfo>>();

        ContentResolver resolver = getContentResolver();
        // Sorting by DATE_ADDED descending puts each album's pictures newest first, and makes
        // keyList's first-seen order follow each album's newest picture.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GalleryPictureInfo.COLUMNS, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // A null cursor or an empty result leaves the list empty; the cursor is still closed below
        // whenever it is not null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                GalleryPictureInfo info = new GalleryPictureInfo(cursor, resolver);
                String bucket = info.getBucket();
                Integer bucketId = info.getBucketId();
                List<GalleryPictureInfo> infoList = mediaMap.get(bucketId);

                // The first picture of a bucket creates its list and its key, so the album name
                // stored in keyList comes from that first row.
                if (infoList == null) {
                    infoList = new ArrayList<GalleryPictureInfo>();
                    keyList.add(new IdKeyPair(bucketId, bucket));
                    mediaMap.put(bucketId, infoList);
                }

                infoList.add(info);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        // Albums named after the app are listed first.
        List<IdKeyPair> selectedKeyList = new ArrayList<IdKeyPair>();
        // Matching is case-insensitive, so an app name "Cam" selects an album named "CAM".
        for (IdKeyPair idKeyPair : keyList) {
            if (GlobalFeature.getAppName().equalsIgnoreCase(idKeyPair.getKey())) {
                selectedKeyList.add(idKeyPair);
            }
        }
        if (selectedKeyList.size() > 0) {
            // Selected albums are taken out of keyList so the loop after the sort does not add
            // their pictures a second time.
            keyList.removeAll(selectedKeyList);
            for (IdKeyPair selectedKey : selectedKeyList) {
                List<GalleryPictureInfo> selectedInfoList = mediaMap.get(selectedKey.getId());
                for (GalleryPictureInfo info : selectedInfoList) {
                    pictureInfoList.addPictureInfo(info);
                }
            }
        }
        // Uses IdKeyPair's natural ordering; a NullPointerException from the comparison is
        // swallowed and albums are added in whatever order keyList holds then.
        try { Collections.sort(keyList); } catch (NullPointerException e) {}
        for (IdKeyPair idKeyPair : keyList) {
            List<GalleryPictureInfo> infoList = mediaMap.get(idKeyPair.getId());
            for (GalleryPictureInfo info : infoList) {
                pictureInfoList.addPictureInfo(info);
            }
        }
    }

    /**
     * Window transition features are requested before super.onCreate and before any content is
     * set, since requestFeature must precede setContentView. The intent is pushed before init so
     * getRequestCode is valid during setup, and the instance joins sharedGalleryActivities only
     * after init.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Allowing overlap lets enter and return transitions start before the previous one has
        // finished.
        getWindow().setAllowReturnTransitionOverlap(true);
        getWindow().setAllowEnterTransitionOverlap(true);

        super.onCreate(savedInstanceState);

        addIntent(getIntent());

        init();

        sharedGalleryActivities.add(this);
    }

    /**
     * Two paths: with a view manager already present, as on onRestart, it resumes it, re-binds
     * this instance as listener on the shared control manager, detaches the root from its old
     * parent (a View can have only one parent, and setContentView would throw otherwise) and
     * restores the list mode. On first run it creates the managers, applies the saved sort mode,
     * starts the permission flow and sets the content.
     */
    private void init() {
        if (galleryViewManager != null) {
            GalleryViewManager.resumeManager(this);
            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);
            removeRootLayoutFromParent();
            setContentView(galleryViewManager.getRootLayout());
            setGalleryListMode();
        } else {
            GalleryViewManager.newManager(this);
            galleryViewManager = GalleryViewManager.getManager(this);
            SharedPreferences preference = GlobalPreferences.getSharedPreferences(getApplicationContext());
            // Falls back to mode 4 when the preference has never been saved.
            galleryViewManager.getSortMode().asMode(preference.getInt(GalleryViewManager.PreferenceKey, 4));
            galleryViewManager.setSortButtonImage();

            {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        GalleryActivity.this.onGrantedReadPermission();
                    }
                };

                String[] permissions = GlobalControl.getPermissionsForReadImage();
                // The runnable is what loads the pictures, so the album list stays empty until
                // this permission flow runs it.
                GlobalControl.performCheckPermissionsFlow(permissions, runnable);
            }

            // Listeners are set on the newly created control manager, and the store manager is
            // reset so no state from an earlier gallery remains.
            GalleryControlManager.newManger();
            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);
            GalleryStoreManager.getManager().resetManager();

            setContentView(galleryViewManager.getRootLayout());
            // Transition options are read only on this first-run path, not when init re-attaches.
            setGalleryOptions();
        }
    }

    /**
     * Loads the picture list first, so the album list view finds the singleton filled when it
     * loads.
     */
    protected void onGrantedReadPermission() {
        getBitmapInfo();
        if (galleryViewManager != null && galleryViewManager.getAlbumListView() != null) {
            galleryViewManager.getAlbumListView().load(getApplicationContext());
        }
    }

    /**
     * Only home and social galleries rebuild here, through init's re-attach path because
     * galleryViewManager is still set; home also puts back the overlay view that onStop removed.
     */
    protected void onRestart() {
        super.onRestart();

        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            init();
            if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT)) {
                addTransitionView();
            }
        }
    }

    /**
     * Popping the last intent makes the request code fall back to the previous intent or to
     * getIntent; the overlay view is taken out of the layout while stopped.
     */
    protected void onStop() {
        super.onStop();
        removeLastIntent();
        removeTransitionView();
    }

    /**
     * The new intent is pushed first so the social check sees its request code; a social gallery
     * then switches to the album list, re-adds the overlay view and slides in from the bottom.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addIntent(intent);

        if (getRequestCode() == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            setGalleryListMode();
            addTransitionView();
            overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
        }
    }

    /**
     * Teardown order matters: the root layout is detached before anything else, listeners are
     * cleared before super.onDestroy, and this instance leaves the live list before the view
     * manager is released. The static state is cleared only when no gallery is left.
     */
    protected void onDestroy() {
        ViewGroup viewParent = (ViewGroup)galleryViewManager.getRootLayout().getParent();
        if (viewParent != null) {
            viewParent.removeView(galleryViewManager.getRootLayout());
        }

        int requestCode = getRequestCode();
        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            removeTransitionView();
            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }
        }

        // Clearing the listeners keeps the shared control manager from calling back into this
        // destroyed activity.
        GalleryControlManager.getManager().setPhotoPickUpListener(null);
        GalleryControlManager.getManager().setCancelClickListener(null);
        super.onDestroy();

        sharedGalleryActivities.remove(this);

        GalleryViewManager.releaseManager(this, galleryViewManager);
        galleryViewManager = null;

        // With the last gallery gone, saved album positions are dropped, so the next gallery opens
        // at its defaults.
        if (sharedGalleryActivities.size() == 0) {
            sharedListOptions.clear();
            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }
        }
    }

    /**
     * Each push recomputes the cached request code from the new top intent.
     */
    public void addIntent(Intent intent) {
        attachedIntents.add(intent);
        refreshRequestCode();
    }

    /**
     * On an empty stack nothing is removed, but the code is still recomputed from getIntent.
     */
    public void removeLastIntent() {
        if (attachedIntents.size() > 0) {
            attachedIntents.remove(attachedIntents.size() - 1);
        }

        refreshRequestCode();
    }

    /**
     * Cached by refreshRequestCode; -1 when there is neither an attached intent nor getIntent.
     */
    public int storeRequestCode = -1;
    public int getRequestCode() {
        return storeRequestCode;
    }

    /**
     * For example, onCreate pushes A (home) and onNewIntent pushes B (social), so the code is
     * social; after onStop pops B it is home again, and after a further pop it is read from
     * getIntent.
     */
    public void refreshRequestCode() {
        if (attachedIntents.size() > 0) {
            this.storeRequestCode = ControlIntent.Util.getRequestCode(attachedIntents.get(attachedIntents.size() - 1));
        } else if (getIntent() != null) {
            this.storeRequestCode = ControlIntent.Util.getRequestCode(getIntent());
        } else {
            this.storeRequestCode = -1;
        }
    }

    /**
     * Home and clipping galleries restore their saved album index and list offset, keyed by their
     * own code, and open the photo list at once; social, sticker, double-exposure and
     * photo-background galleries open the album list. Any other code leaves the view as it is.
     */
    private void setGalleryListMode() {
        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT)
                || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {
            if (sharedListOptions.containsKey("Album_Index_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListPosition(sharedListOptions.get("Album_Index_" + requestCode));
            }

            if (sharedListOptions.containsKey("Photo_List_Offset_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListOffset(sharedListOptions.get("Photo_List_Offset_" + requestCode));
            }

            GalleryControlManager.getManager().showPhotoListViewImmediately();

        } else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)
                || requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT)
                || requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)
                || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)
                || requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {
            GalleryControlManager.getManager().showAlbumListViewImmediately();
        }
    }

    /**
     * Only TRANSITION_KEY is read; its value is cast to ArrayList, so a value of another type
     * throws ClassCastException.
     */
    private void setGalleryOptions() {
        if (sharedOptions != null && !sharedOptions.isEmpty()) {
            if (sharedOptions.containsKey(TRANSITION_KEY)) {
                sharedTransitionInfoList = (ArrayList<TransitionInfo>)sharedOptions.get(TRANSITION_KEY);
            }
        }
    }

    /**
     * Does nothing unless both the overlay view and the manager exist. If the overlay is already
     * in this root it is only brought to the front; otherwise it is detached from its former
     * parent first, since a view can belong to one parent only.
     */
    private void addTransitionView() {
        if (sharedTransitionView != null && galleryViewManager != null) {
            RelativeLayout rootLayout = galleryViewManager.getRootLayout();
            if (rootLayout.indexOfChild(sharedTransitionView) != -1) {
                sharedTransitionView.bringToFront();
            } else {
                if (sharedTransitionView.getParent() != null) {
                    ((ViewGroup)sharedTransitionView.getParent()).removeView(sharedTransitionView);
                }

                rootLayout.addView(sharedTransitionView);
            }
        }
    }

    /**
     * Removes the overlay only when it is a child of this root, so a view attached to another
     * gallery's layout is left alone.
     */
    private void removeTransitionView() {
        if (sharedTransitionView != null && galleryViewManager != null) {
            RelativeLayout rootLayout = galleryViewManager.getRootLayout();
            if (rootLayout.indexOfChild(sharedTransitionView) != -1) {
                rootLayout.removeView(sharedTransitionView);
            }
        }
    }

    /**
     * Detaches the root layout so init can set it as content again without an
     * IllegalStateException for a view that already has a parent.
     */
    private void removeRootLayoutFromParent() {
        if (galleryViewManager != null) {
            RelativeLayout rootLayout = galleryViewManager.getRootLayout();
            if (rootLayout.getParent() != null) {
                ((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
            }
        }
    }

    /**
     * Copies the picked picture to a file through SupportUtil.copyLegacy and continues only if
     * that file exists. It builds an intent to the edit class, saves the album position and list
     * offset into sharedListOptions, then chooses target, flags, "requestCode" extra and animation
     * from the request code. Sticker, clipping, double-exposure and photo-background galleries
     * finish after launching; home and social stay open.
     */
    public void onPhotoTouchEvent(final ImageView view, final GalleryPictureInfo pictureInfo, final int orientation) {
        String filePath = SupportUtil.copyLegacy(view.getContext(), pictureInfo.getUri());
        File file = new File(filePath);
        final Uri uri = Uri.fromFile(file);

        if (file.exists()){
            final Intent shareIntent = new Intent(GalleryActivity.this, sharedEditClassName);
            shareIntent.setType("image/jpeg");
            shareIntent.setAction(Intent.ACTION_VIEW);
            shareIntent.setData(uri);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
            shareIntent.putExtra(INTENT_ID, pictureInfo.getId());
            shareIntent.putExtra("Orientation", orientation);
            shareIntent.putExtra("SharedKey", SHARED_KEY);

            // Runs before the position and offset are read from the control manager below.
            galleryViewManager.getPhotoListView().performSavePhotoListOffset();

            int requestCode = getRequestCode();

            // Sticker and clipping picks both store under the clipping code; a social pick stores
            // under the home code. For example, with a home code of 100, a social pick writes
            // "Album_Index_100" and "Photo_List_Offset_100", which setGalleryListMode reads when
            // the home gallery shows again.
            if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT)
                    || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {
                sharedListOptions.put("Album_Index_" + defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListOffset());

            } else {
                if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
                    sharedListOptions.put("Album_Index_" + defaultRequestCode(REQ_HOME_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                    sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode(REQ_HOME_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListOffset());
                } else {
                    sharedListOptions.put("Album_Index_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListPosition());
                    sharedListOptions.put("Photo_List_Offset_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListOffset());
                }
            }

            if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT)
                    || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
                // Logs the sort preference: BIG is logged as "3Line", any other mode as "4Line".
                if (galleryViewManager.getSortMode().equals(GalleryViewManager.SortMode.BIG)) {
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "3Line"));
                } else {
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "4Line"));
                }

                // A social pick rewrites getIntent's "requestCode" extra to the home code and
                // finishes open edit activities before launching a new one.
                if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
                    Intent intent = getIntent();
                    intent.putExtra("requestCode", defaultRequestCode(REQ_HOME_GALLERY_INTENT));
                    setIntent(intent);

                    // If the reference was cleared, or the application is neither
                    // ControlApplication nor AppApplication, nothing is finished.
                    Application application = sharedApplicationRef.get();
                    if (application instanceof ControlApplication) {
                        ((ControlApplication)application).finishActivityClass(sharedEditClassName);
                    } else if (application instanceof AppApplication) {
                        ((AppApplication)application).finishActivityClass(sharedEditClassName);
                    }
                }

                // SINGLE_TOP makes Android deliver the intent to an edit activity already on top
                // instead of creating another.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                shareIntent.setClass(GalleryActivity.this, sharedEditClassName);

                // With the tapped view still attached, the old overlay is removed, a new one is
                // placed over the tapped view, and the launch runs through AppThread.runAsync with
                // a scene transition; a detached view leads to a launch with no animation.
                if (view.getParent() != null) {
                    removeTransitionView();

                    sharedTransitionView = getTransitionView(view);

                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            ActivityOptions options = null;
                            // When shared-element transitions are supported, the overlay is paired
                            // with SHARED_KEY so the next screen can match it by that name;
                            // otherwise a scene transition without shared elements is used.
                            if (GlobalFeature.isSupportSharedElementTransition()) {

                                final Pair<View, String> pair1;
                                pair1 = Pair.create((View)GalleryActivity.sharedTransitionView, SHARED_KEY);
                                final Pair<View, String>[] pairs = new Pair[] {pair1};
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this, pairs);

                            } else {
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this);
                            }

                            startActivity(shareIntent, options.toBundle());
                        }
                    }, 0.01f);

                } else {
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(shareIntent);
                }

            } else if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT)) {
                // REORDER_TO_FRONT brings an existing clipping activity forward instead of
                // creating one; overridePendingTransition comes right after startActivity so the
                // slide-up animation applies, and this gallery then finishes.
                shareIntent.setClass(GalleryActivity.this, sharedClippingClassName);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                shareIntent.putExtra("requestCode", defaultRequestCode(REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO));
                startActivity(shareIntent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
                finish();

            } else if (requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {
                // Same flow as the sticker case, but the clipping-selected code goes into the
                // "requestCode" extra.
                shareIntent.setClass(GalleryActivity.this, sharedClippingClassName);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                shareIntent.putExtra("requestCode", defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO));
                startActivity(shareIntent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
                finish();

            } else if (requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)) {
                // The target stays the edit class set when the intent was built, and the same
                // intent is also returned as an RESULT_OK result before finishing.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                shareIntent.putExtra("requestCode", defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO));
                startActivity(shareIntent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
                setResult(Activity.RESULT_OK, shareIntent);
                finish();

            } else if (requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {
                // The target comes from the "returnClassName" extra; if that class cannot be
                // loaded, the stack trace is printed and the intent keeps the edit class.
                if (getIntent().hasExtra("returnClassName")) {
                    String className = getIntent().getStringExtra("returnClassName");
                    try {
                        shareIntent.setClass(GalleryActivity.this, Class.forName(className));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                shareIntent.putExtra("requestCode", defaultRequestCode(REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO));
                startActivity(shareIntent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
                finish();
            }
        }
    }

    /**
     * Home returns to the home class with SINGLE_TOP and CLEAR_TOP, which clear activities above
     * an existing home instance, then finishes with a slide-left animation. Social brings the edit
     * class forward with the social code and keeps this gallery open. Sticker, clipping,
     * double-exposure and photo-background return to "returnClassName" or the edit class and
     * finish. Any other code does nothing.
     */
    public void onCancelClickEvent() {
        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT)) {
            Intent intent = new Intent(GalleryActivity.this, sharedHomeClassName);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start", "");
            startActivity(intent);
            finish();

            // overridePendingTransition is called right after finish so this exit uses the left-in
            // and right-out animations.
            overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));

        } else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            Intent intent = new Intent(GalleryActivity.this, sharedEditClassName);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("requestCode", defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT));

            startActivity(intent);

        } else if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT)
                || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)
                || requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)
                || requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {
            Intent intent = null;

            // An unloadable "returnClassName" falls back to the edit class, as does a missing
            // extra.
            if (getIntent().hasExtra("returnClassName")) {
                String className = getIntent().getStringExtra("returnClassName");
                try {
                    intent = new Intent(GalleryActivity.this, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    intent = new Intent(GalleryActivity.this, sharedEditClassName);
                    e.printStackTrace();
                }
            } else {
                intent = new Intent(GalleryActivity.this, sharedEditClassName);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Double exposure sends its own code back; every other case in this branch, clipping
            // and photo background included, sends the sticker code.
            if (requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)) {
                intent.putExtra("requestCode", defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT));
            } else {
                intent.putExtra("requestCode", defaultRequestCode(REQ_STICKER_CLIPPING_INTENT));
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * In album mode Back acts as cancel and leaves the gallery; in any other list mode it is
     * passed to the control manager.
     */
    @Override
    public void onBackPressed() {
        if (galleryViewManager.getListMode().equals(GalleryViewManager.ListMode.ALBUM)) {
            onCancelClickEvent();
        } else {
            GalleryControlManager.getManager().onBackButtonClick();
        }
    }
}
