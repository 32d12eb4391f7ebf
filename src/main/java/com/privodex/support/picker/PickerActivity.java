/*
 * onCreate first queries MediaStore into mediaItems, then builds a done button over a three-column
 * grid in code. A tap on a cell adds it to or removes it from pickedItems, and all cells redraw to
 * show their picking numbers. Done passes a copy of the picks to onFinalizedEvent, which here
 * stores them in PickerService.
 */
package com.privodex.support.picker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privodex.R;
import com.privodex.av.asset.Asset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos and images, newest first, and lets the user pick several in order.
 * The done button hands the picks to onFinalizedEvent; subclasses decide what goes back to the
 * caller.
 */
public class PickerActivity extends AppCompatActivity {

    /** The end of a pick: the picked items in picking order. */
    public static class FinalizedEvent {
        /**
         * Set once; the done button passes a copy, so later taps do not change it.
         */
        public final List<PickerService.Item> items;

        public FinalizedEvent(List<PickerService.Item> items) {
            this.items = items;
        }
    }

    private final List<PickerService.Item> mediaItems = new ArrayList<>();
    /**
     * Picks in picking order; an item's index plus one is the number its cell shows.
     */
    private final List<PickerService.Item> pickedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the adapter exists, so the first layout already has every item.
        loadMediaItems();

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        Button doneButton = new Button(this);
        doneButton.setText(R.string.picker_done);
        doneButton.setOnClickListener(v -> onFinalizedEvent(new FinalizedEvent(new ArrayList<>(pickedItems))));
        rootLayout.addView(doneButton);

        final GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mediaItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mediaItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) convertView;
                if (view == null) {
                    view = new TextView(parent.getContext());
                    // 96 dp in pixels, e.g. 192 at density 2.
                    view.setMinHeight((int) (96 * parent.getResources().getDisplayMetrics().density));
                }
                PickerService.Item item = mediaItems.get(position);
                // Item has no equals of its own, so indexOf and remove match by identity. This
                // works because the cells use the same instances from mediaItems.
                int order = pickedItems.indexOf(item);
                String name = new File(item.path).getName();
                // A picked cell shows its picking order before the file name.
                view.setText(order >= 0 ? (order + 1) + ". " + name : name);
                view.setBackgroundColor(order >= 0 ? 0xFF3D7BF2 : 0xFFE5E5E5);
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            PickerService.Item item = mediaItems.get(position);
            // remove returns false when the item was not picked, and then it is appended. For
            // example, pick A, B and C, then unpick B, and C becomes "2.".
            if (!pickedItems.remove(item)) {
                pickedItems.add(item);
            }
            // Every cell redraws, since removing one pick renumbers the picks after it.
            adapter.notifyDataSetChanged();
        });
        // Height 0 with weight 1 gives the grid all the space below the done button.
        rootLayout.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(rootLayout);
    }

    private void loadMediaItems() {
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE};
        // The two placeholders take the two media types, so only videos and images come back.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns, selection, args,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Index 0 is DATA and index 1 is MEDIA_TYPE, following the order of columns; anything
            // that is not a video counts as an image.
            Asset.Type type = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? Asset.Type.VIDEO : Asset.Type.IMAGE;
            mediaItems.add(new PickerService.Item(cursor.getString(0), type));
        }
        cursor.close();
    }

    /** Stores the picks in PickerService, replacing the previous selection. */
    public void onFinalizedEvent(FinalizedEvent event) {
        // Copies the list, so the service's selection is separate from the event's.
        PickerService.service().selectedItemList = new ArrayList<>(event.items);
    }
}
