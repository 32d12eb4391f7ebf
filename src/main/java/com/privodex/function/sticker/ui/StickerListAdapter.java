package com.privodex.function.sticker.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalResource;
import com.privodex.preset.sticker.item.StickerPresetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker list's cells, one per sticker preset, named by the preset. A tap reports the
 * preset.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.ViewHolder> {

    public interface OnStickerListAdapterListener {
        void onSelectStickerPresetItem(StickerPresetItem selectedItem);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(TextView view) {
            super(view);
            nameView = view;
        }
    }

    private final List<StickerPresetItem> mItems = new ArrayList<>();
    private OnStickerListAdapterListener mListener;

    public StickerListAdapter(List<StickerPresetItem> items) {
        mItems.addAll(items);
    }

    public void setOnStickerListAdapterListener(OnStickerListAdapterListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int size = GlobalResource.getPxInt(72);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(10);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StickerPresetItem item = mItems.get(position);
        holder.nameView.setText(item.getName());
        holder.nameView.setOnClickListener(v -> {
            if (mListener != null) mListener.onSelectStickerPresetItem(item);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
