/*
 * A ListView that copies GalleryPictureInfoList's albums into its own list on load and builds each
 * row in code. A row is an image followed by a single-line label, and rows are reused when they
 * scroll away. The row position is passed unchanged to GalleryControlManager.onAlbumClick, which
 * reads it as an index into the same key list.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the albums in GalleryPictureInfoList order. Each row shows the album's newest picture and
 * "name (count)". The list starts below the condition bar; a tap opens the album.
 */
public class GalleryAlbumListView extends ListView {

    private final int titleImageSize;
    private final int titleImageHorizontalMargin;
    private final int titleImageVerticalMargin;
    /**
     * One entry per album, in key-list order, so a row position is also the index
     * GalleryControlManager looks up.
     */
    private final List<List<GalleryPictureInfo>> albums = new ArrayList<>();

    public GalleryAlbumListView(Context context, int titleImageSize, int titleImageHorizontalMargin, int titleImageVerticalMargin, int conditionHeight) {
        super(context);
        this.titleImageSize = titleImageSize;
        this.titleImageHorizontalMargin = titleImageHorizontalMargin;
        this.titleImageVerticalMargin = titleImageVerticalMargin;
        // The top padding keeps the first row clear of the condition bar.
        setPadding(0, conditionHeight, 0, 0);
        // adapter is a field initializer, which runs after super returns and before this body, so
        // it is already set here.
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> GalleryControlManager.getManager().onAlbumClick(position));
    }

    /** Rebuilds the rows from the shared GalleryPictureInfoList. */
    public void load(Context context) {
        // Rows keep the list objects read here, so albums added to GalleryPictureInfoList later
        // appear only after another load.
        albums.clear();
        GalleryPictureInfoList infoList = GalleryPictureInfoList.getInstance();
        for (Integer bucketId : infoList.getKeyList()) {
            albums.add(infoList.getPictureInfoList(bucketId));
        }
        adapter.notifyDataSetChanged();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows were built in the branch below, so child 0 is the image and child 1 is
            // the label.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(0xFFE5E5E5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleImageSize, titleImageSize);
                params.setMargins(titleImageHorizontalMargin, titleImageVerticalMargin, titleImageHorizontalMargin, titleImageVerticalMargin);
                row.addView(imageView, params);
                TextView textView = new TextView(parent.getContext());
                textView.setTextColor(Color.BLACK);
                textView.setSingleLine(true);
                row.addView(textView);
            }
            List<GalleryPictureInfo> pictures = albums.get(position);
            // The thumbnail is the album's first picture in list order, requested at
            // titleImageSize from the shared cache.
            GalleryPictureInfo first = pictures.get(0);
            ((ImageView) row.getChildAt(0)).setImageBitmap(GalleryStoreManager.getManager().getThumbnail(first, titleImageSize));
            ((TextView) row.getChildAt(1)).setText(first.getBucket() + " (" + pictures.size() + ")");
            return row;
        }
    };
}
