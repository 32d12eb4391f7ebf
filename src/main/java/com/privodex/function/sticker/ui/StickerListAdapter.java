package com.privodex.function.sticker.ui;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalResource;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;

import java.io.File;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker list's cells, one per sticker preset, each showing the sticker's image: the picture
 * the content host keeps beside the sticker ("sticker/heart.zip" has "sticker/thumb/heart.png"),
 * downloaded once into the web cache, with the loading picture until it is there. A tap reports
 * the preset.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.ViewHolder> {

    public interface OnStickerListAdapterListener {
        void onSelectStickerPresetItem(StickerPresetItem selectedItem);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }

    private final List<StickerPresetItem> mItems = new ArrayList<>();
    private OnStickerListAdapterListener mListener;

    public StickerListAdapter(List<StickerPresetItem> items) {
        mItems.addAll(items);
    }

    /** Shows these stickers instead (a tag's). */
    public void setItems(List<StickerPresetItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnStickerListAdapterListener(OnStickerListAdapterListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        int size = GlobalResource.getPxInt(72);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StickerPresetItem item = mItems.get(position);
        holder.imageView.setTag(item.getName());
        holder.imageView.setContentDescription(item.getName());
        holder.imageView.setImageDrawable(GlobalResource.getDrawable("sticker_thumb_loading"));
        holder.imageView.setOnClickListener(v -> {
            if (mListener != null) mListener.onSelectStickerPresetItem(item);
        });
        String subPath = item.getSourceSubPath();
        String name = subPath.substring(subPath.lastIndexOf('/') + 1, subPath.lastIndexOf('.'));
        try {
            URL url = WebFeature.cacheURL(subPath.substring(0, subPath.lastIndexOf('/') + 1) + "thumb/" + name + ".png");
            String cacheKey = WebFeature.cacheKeyFromURL(url);
            File file = new File(WebCache.filePath(cacheKey, cacheKey + ".png"));
            if (WebCache.existCacheKey(cacheKey)) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            } else {
                WebCache.requestDownloadCache(url, cacheKey, new WebCache.WebCacheRequestListener() {
                    @Override
                    public void webCacheRequestCompleted(String cacheDirectory, String cacheFile) {
                        holder.imageView.post(() -> {
                            if (item.getName().equals(holder.imageView.getTag())) {
                                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                            }
                        });
                    }

                    @Override
                    public void webCacheRequestFailed(URL url, String key, Exception e) { }

                    @Override
                    public void webCacheRequestProgress(String url, double progress) { }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
