/*
 * RecyclerView adapter over its own list of sticker presets. Each cell is a FrameLayout built in
 * code, with the image at child 0 and the name at child 1, and ViewHolder reads those positions.
 * Binding sets the name, the loading drawable and the click handlers, then requests a thumbnail
 * path derived from the preset's source sub path. The result is shown only if the cell is still
 * bound to the same preset.
 */
package com.privodex.function.sticker.ui;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalResource;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.support.web.WebFeature;


import java.util.ArrayList;
import java.util.List;

/**
 * The sticker list's cells, one per sticker preset, each showing the sticker's name over its
 * image: the picture the content host keeps beside the sticker ("sticker/heart.zip" has
 * "sticker/thumb/heart.png"), downloaded once into the web cache, with the loading picture until
 * it is there. A tap reports the preset.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.ViewHolder> {

    public interface OnStickerListAdapterListener {
        void onSelectStickerPresetItem(StickerPresetItem selectedItem);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameView;

        /**
         * Depends on the child order set in onCreateViewHolder: index 0 is the ImageView and index
         * 1 the TextView.
         */
        ViewHolder(FrameLayout view) {
            super(view);
            imageView = (ImageView) view.getChildAt(0);
            nameView = (TextView) view.getChildAt(1);
        }
    }

    /**
     * The constructor and setItems copy the elements in, so later changes to a caller's list
     * appear only after another setItems.
     */
    private final List<StickerPresetItem> mItems = new ArrayList<>();
    private OnStickerListAdapterListener mListener;

    public StickerListAdapter(List<StickerPresetItem> items) {
        mItems.addAll(items);
    }

    /** Shows these stickers instead (a tag's). */
    public void setItems(List<StickerPresetItem> items) {
        mItems.clear();
        mItems.addAll(items);
        // Redraws every cell, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public void setOnStickerListAdapterListener(OnStickerListAdapterListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout view = new FrameLayout(parent.getContext());
        int size = GlobalResource.getPxInt(72);
        // Cells fill their grid column's width and are a fixed getPxInt(72) tall.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView nameView = new TextView(parent.getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(10);
        // The name sits at the bottom centre, over the image.
        view.addView(nameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StickerPresetItem item = mItems.get(position);
        // The item name as tag lets the thumbnail callback tell whether the cell has since been
        // rebound to another preset.
        holder.itemView.setTag(item.getName());
        holder.nameView.setText(item.getName());
        holder.imageView.setImageDrawable(GlobalResource.getDrawable("sticker_thumb_loading"));
        View.OnClickListener select = v -> {
            if (mListener != null) mListener.onSelectStickerPresetItem(item);
        };
        holder.itemView.setOnClickListener(select);
        // Both views get the same listener, so a tap on either reports the preset.
        holder.nameView.setOnClickListener(select);
        String subPath = item.getSourceSubPath();
        // For "sticker/heart.zip" the name is "heart" and the request is
        // "sticker/thumb/heart.png". The sub path needs a '.' after its last '/', or substring
        // throws.
        String name = subPath.substring(subPath.lastIndexOf('/') + 1, subPath.lastIndexOf('.'));
        WebFeature.requestCachedFile(subPath.substring(0, subPath.lastIndexOf('/') + 1) + "thumb/" + name + ".png", file -> holder.imageView.post(() -> {
            // A recycled cell that now shows a different name ignores the late bitmap.
            if (item.getName().equals(holder.itemView.getTag())) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
        }));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
