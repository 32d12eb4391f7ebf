/*
 * Drives the gallery's two screens through GalleryViewManager's current instance. An album tap
 * records the album index and a zero offset. preparePhotoList then looks up that album's bucket id
 * in GalleryPictureInfoList and fills the photo grid, and only after that are the buttons switched
 * and the views animated. Back and sort both save the grid's first visible item first, so the next
 * fill scrolls back to it. Animations run behind the non-touch view, and picks and cancels are
 * only forwarded to listeners, which may be unset.
 */
package com.privodex.support.gallery.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalPreferences;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.support.gallery.ui.GalleryCancelLayout;
import com.privodex.support.gallery.ui.GalleryPhotoListView;

import java.util.List;

/**
 * Moves the gallery between its album list and the photo list of the selected album, and passes
 * picks and cancels to the listeners. It works on GalleryViewManager's current target. The
 * selected album index and the photo-list offset (first shown item) survive between galleries.
 */
public class GalleryControlManager {

    public interface OnPhotoPickUpListener {
        void onPhotoTouchEvent(ImageView view, GalleryPictureInfo pictureInfo, int orientation);
    }

    public interface OnCancelClickListener {
        void onCancelClickEvent();
    }

    /**
     * Null until newManger runs, which is why GalleryCancelLayout checks for null before each use.
     */
    private static GalleryControlManager sharedInstance;

    /** Replaces the shared manager with a fresh one. */
    public static void newManger() {
        sharedInstance = new GalleryControlManager();
    }

    public static GalleryControlManager getManager() {
        return sharedInstance;
    }

    private OnPhotoPickUpListener photoPickUpListener;
    private OnCancelClickListener cancelClickListener;
    /**
     * Index into GalleryPictureInfoList's key list, the same as the album list's row position. It
     * can outlive the album it pointed at, and getSelectedBucketId handles that case.
     */
    private Integer selectedPhotoListPosition = 0;
    /**
     * Grid position to scroll to on the next fill. It is reset to 0 for a new album and set from
     * the first visible item on back and sort.
     */
    private Integer selectedPhotoListOffset = 0;

    public void setPhotoPickUpListener(OnPhotoPickUpListener listener) {
        photoPickUpListener = listener;
    }

    public void setCancelClickListener(OnCancelClickListener listener) {
        cancelClickListener = listener;
    }

    public Integer getSelectedPhotoListPosition() {
        return selectedPhotoListPosition;
    }

    public void setSelectedPhotoListPosition(Integer position) {
        selectedPhotoListPosition = position;
    }

    public Integer getSelectedPhotoListOffset() {
        return selectedPhotoListOffset;
    }

    public void setSelectedPhotoListOffset(Integer offset) {
        selectedPhotoListOffset = offset;
    }

    /** Bucket id of the selected album, or null when that album no longer exists. */
    private Integer getSelectedBucketId() {
        // With three albums, positions 0 to 2 give a bucket id and 3 or -1 give null, so an index
        // left over after the list shrinks makes the callers stay on the album list.
        List<Integer> keys = GalleryPictureInfoList.getInstance().getKeyList();
        if (selectedPhotoListPosition == null || selectedPhotoListPosition < 0 || selectedPhotoListPosition >= keys.size()) {
            return null;
        }
        return keys.get(selectedPhotoListPosition);
    }

    /**
     * Fills the photo list with the selected album, building the list first when needed. Returns
     * false, changing nothing, when the selected album does not exist.
     */
    private boolean preparePhotoList(GalleryViewManager viewManager) {
        Integer bucketId = getSelectedBucketId();
        if (bucketId == null) {
            return false;
        }
        // The grid is created once per view manager, and the sort listener is attached in the same
        // branch so it is set only once.
        if (viewManager.getPhotoListView() == null) {
            viewManager.createPhotoListWithAnimate(viewManager.getRootLayout().getContext());
            viewManager.getSortButton().setOnClickListener(v -> onSortButtonClick(v.getContext()));
        }
        List<GalleryPictureInfo> pictures = GalleryPictureInfoList.getInstance().getPictureInfoList(bucketId);
        GalleryPhotoListView photoListView = viewManager.getPhotoListView();
        // load reads the column count from the current sort mode, so calling this again after a
        // sort change relays the grid.
        photoListView.load(pictures, selectedPhotoListOffset);
        photoListView.setVisibility(View.VISIBLE);

        // An empty album shows a blank name instead of reading a missing first item. The count is
        // the list size, e.g. "12" for twelve pictures.
        String album = pictures.isEmpty() ? "" : pictures.get(0).getBucket();
        viewManager.getConditionBarPhotoTextView().setText(viewManager.getConditionBarPhotoString(album, String.valueOf(pictures.size())));
        // Set last, so the mode only reads PHOTO once the grid holds the album.
        viewManager.setListMode(GalleryViewManager.ListMode.PHOTO);
        return true;
    }

    private void showButtons(GalleryViewManager viewManager, boolean photoMode) {
        // Cancel and back share the bar and exactly one of them shows; sort shows only with the
        // photos. INVISIBLE keeps their space in the layout.
        viewManager.getCancelButton().setVisibility(photoMode ? View.INVISIBLE : View.VISIBLE);
        viewManager.getBackButton().setVisibility(photoMode ? View.VISIBLE : View.INVISIBLE);
        viewManager.getSortButton().setVisibility(photoMode ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows the selected album's photos without animation; stays on the albums when it is gone. */
    public void showPhotoListViewImmediately() {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        if (!preparePhotoList(viewManager)) {
            return;
        }
        // The flags are false for the photo side and true for the album side, the reverse of
        // showAlbumListViewImmediately.
        viewManager.hidePhotoViewWithoutAnimate(viewManager.getPhotoListView(), false);
        viewManager.hideAlbumViewWithoutAnimate(viewManager.getAlbumListView(), true);
        viewManager.hidePhotoListTextViewWithoutAnimate(false);
        viewManager.hideAlbumListTextViewWithoutAnimate(true);
        showButtons(viewManager, true);
    }

    /** Shows the album list without animation. */
    public void showAlbumListViewImmediately() {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        viewManager.hidePhotoViewWithoutAnimate(viewManager.getPhotoListView(), true);
        viewManager.hideAlbumViewWithoutAnimate(viewManager.getAlbumListView(), false);
        viewManager.hidePhotoListTextViewWithoutAnimate(true);
        viewManager.hideAlbumListTextViewWithoutAnimate(false);
        showButtons(viewManager, false);
        viewManager.setListMode(GalleryViewManager.ListMode.ALBUM);
    }

    /**
     * Opens an album: its photos slide in from the right, starting at the top. Touches are blocked
     * while the views move.
     */
    public void onAlbumClick(int position) {
        final GalleryViewManager viewManager = GalleryViewManager.getManager();
        // The row position comes from the album list, which is built in key-list order, so it
        // indexes the same key.
        selectedPhotoListPosition = position;
        // Opening an album always starts at its first photo, even if that album was opened before.
        selectedPhotoListOffset = 0;
        // If the album is gone, the index and offset have still changed but nothing moves.
        if (!preparePhotoList(viewManager)) {
            return;
        }
        showButtons(viewManager, true);
        animate(viewManager, viewManager.showHidePhotoViewWithAnimate(false, null),
                viewManager.showHideAlbumViewWithAnimate(true),
                viewManager.showHidePhotoListTextViewWithAnimate(false),
                viewManager.showHideAlbumListTextViewWithAnimate(true));
    }

    /** Back from the photos to the albums; the photo list keeps its offset for a later return. */
    public void onBackButtonClick() {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        if (viewManager.getListMode() != GalleryViewManager.ListMode.PHOTO) {
            return;
        }
        // Saved before the views move, while the first visible item is still the one the user
        // left.
        viewManager.getPhotoListView().performSavePhotoListOffset();
        viewManager.setListMode(GalleryViewManager.ListMode.ALBUM);
        showButtons(viewManager, false);
        animate(viewManager, viewManager.showHidePhotoViewWithAnimate(true, null),
                viewManager.showHideAlbumViewWithAnimate(false),
                viewManager.showHidePhotoListTextViewWithAnimate(true),
                viewManager.showHideAlbumListTextViewWithAnimate(false));
    }

    private void animate(final GalleryViewManager viewManager, Animator... animators) {
        // Puts up the touch-blocking view before the set starts. The end listener takes it down,
        // so taps cannot start a second transition midway.
        viewManager.hideNonTouchView(false);
        AnimatorSet set = new AnimatorSet();
        // All four animators start together, and the set ends when the longest one ends.
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewManager.hideNonTouchView(true);
            }
        });
        set.start();
    }

    /** The back button goes back to the albums; the cancel button goes to the cancel listener. */
    public void onCancelLayoutClick(GalleryCancelLayout layout) {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        // The back and cancel buttons are both GalleryCancelLayout, so the instance tells them
        // apart. Without a view manager, every click counts as a cancel.
        if (viewManager != null && layout == viewManager.getBackButton()) {
            onBackButtonClick();
        } else if (cancelClickListener != null) {
            cancelClickListener.onCancelClickEvent();
        }
    }

    public void onPhotoClick(ImageView view, GalleryPictureInfo info) {
        if (photoPickUpListener != null) {
            // Passes the picture's rotation in degrees along with the tapped image view.
            photoPickUpListener.onPhotoTouchEvent(view, info, info.getOrientation());
        }
    }

    /** Switches between three and four photos per line, stores the choice and refills the list. */
    public void onSortButtonClick(Context context) {
        GalleryViewManager viewManager = GalleryViewManager.getManager();
        // Two-way toggle: BIG becomes SMALL, and anything else becomes BIG.
        GalleryViewManager.SortMode mode = viewManager.getSortMode() == GalleryViewManager.SortMode.BIG
                ? GalleryViewManager.SortMode.SMALL : GalleryViewManager.SortMode.BIG;
        viewManager.setSortMode(mode);
        // Stored as the mode's int under GalleryViewManager.PreferenceKey; apply writes
        // asynchronously.
        GlobalPreferences.getSharedPreferences(context).edit()
                .putInt(GalleryViewManager.PreferenceKey, mode.asInt()).apply();
        // Saving the offset before the refill keeps the view near the same item after the column
        // count changes.
        viewManager.getPhotoListView().performSavePhotoListOffset();
        preparePhotoList(viewManager);
    }
}
