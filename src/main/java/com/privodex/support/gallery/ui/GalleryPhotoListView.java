/*
 * A GridView that keeps its own copy of one album's pictures, refilled by load. The column count
 * comes from GalleryViewManager's sort mode on each load, and the cell size comes from it on each
 * bind. Taps go to GalleryControlManager.onPhotoClick. performSavePhotoListOffset and load's
 * offset argument let the manager restore the scroll place.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one album's pictures with as many columns as the sort mode gives, square cells and the
 * given spacing. parentLayout is the layout it will be added to. It starts below the condition bar; a tap picks the picture.
 */
public class GalleryPhotoListView extends GridView {

    /**
     * Own copy of the album's pictures, cleared and refilled by load.
     */
    private final List<GalleryPictureInfo> pictures = new ArrayList<>();

    public GalleryPhotoListView(Context context, RelativeLayout parentLayout, int spacing, int conditionHeight) {
        super(context);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        // The top padding adds the bar height; for example, bar 48 and spacing 4 give 52, so the
        // first line starts below the bar. With clipToPadding off, later lines scroll under the
        // bar.
        setPadding(spacing, conditionHeight + spacing, spacing, spacing);
        setClipToPadding(false);
        setAdapter(adapter);
        // Cells are always built by getView as GalleryPhotoListItemLayout, so the cast holds.
        setOnItemClickListener((parent, view, position, id) -> GalleryControlManager.getManager()
                .onPhotoClick(((GalleryPhotoListItemLayout) view).getPictureImageView(), pictures.get(position)));
    }

    /** Shows these pictures, scrolled so that item offset is the first shown. */
    public void load(List<GalleryPictureInfo> pictureList, int offset) {
        pictures.clear();
        pictures.addAll(pictureList);
        // The column count is read from the sort mode on every load, so a sort change shows after
        // the next load.
        setNumColumns(GalleryViewManager.getManager().getSortMode().asInt());
        adapter.notifyDataSetChanged();
        // setSelection scrolls so that the line holding that item is at the top.
        setSelection(offset);
    }

    /** Keeps the first shown item as the selected album's offset. */
    public void performSavePhotoListOffset() {
        GalleryControlManager.getManager().setSelectedPhotoListOffset(getFirstVisiblePosition());
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The MediaStore id keeps item ids the same across refills.
            return pictures.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GalleryPhotoListItemLayout item = (GalleryPhotoListItemLayout) convertView;
            // The cell width is recomputed on every bind, and the layout params are reset below,
            // so a reused cell follows a column change.
            int size = GalleryViewManager.getManager().getPhotoListItemWidth(GalleryViewManager.getManager().getSortMode().asInt());
            if (item == null) {
                item = new GalleryPhotoListItemLayout(parent.getContext());
                item.setFill(true);
            }
            item.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Reads the thumbnail through the picture's resolver on each bind, at the cell's size.
            item.setBitmap(pictures.get(position).loadThumbnail(size), true);
            return item;
        }
    };
}
