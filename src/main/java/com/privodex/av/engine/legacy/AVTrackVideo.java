/*
 * Keeps one AVTotalItem per clip identifier and hands back a clip's GL frame on demand, creating
 * the item in itemOf the first time a clip is asked for. frameAt maps clip time to file time
 * through the clip's speed and asset info, steps the item's decoder in the way the Mode selects,
 * then reads the item's track buffer. setTrack, dropItem and destroy are the only places that
 * remove items, and each removed item is destroyed there.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;

import com.privodex.av.asset.Asset;
import com.privodex.av.engine.data.AssetInfo;
import com.privodex.av.engine.model.AVTotalItem;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.gl.GLContext;
import com.privodex.lang.time.Time;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The pictures of a MultiTrack: a clip's frame at a time inside it, decoded by one AVTotalItem
 * per clip (made on first use).
 */
public class AVTrackVideo {

    /** How a video frame is found: decoding on while playing, the nearest sync frame, or exactly. */
    public enum Mode {
        PLAY,
        DIRECT,
        EXACT
    }

    private final Context mContext;
    private final GLContext mGLContext;
    private MultiTrack mTrack;
    /**
     * Keyed by clip identifier. An entry stays until setTrack finds its clip gone (or full is
     * set), dropItem removes it, or destroy clears the map.
     */
    private final Map<Long, AVTotalItem> mItems = new HashMap<>();

    public AVTrackVideo(Context context, GLContext glContext) {
        mContext = context;
        mGLContext = glContext;
    }

    /**
     * Takes a new track. full drops every item; otherwise items of clips that remain are kept and
     * take the clips' new timing.
     */
    public void setTrack(MultiTrack track, boolean full) {
        mTrack = track;
        // Walking with an explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Long, AVTotalItem>> iterator = mItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, AVTotalItem> entry = iterator.next();
            // With full, clip stays null, so every item takes the destroy branch. A clip that is
            // missing or is no longer an AssetClip is treated the same way.
            Clip clip = full ? null : track.getClip(entry.getKey());
            if (clip instanceof AssetClip) {
                entry.getValue().setAssetInfo(AVTrackAudio.assetInfoOf((AssetClip) clip));
            } else {
                entry.getValue().destroy();
                iterator.remove();
            }
        }
    }

    /**
     * The clip's frame at localUs from its start, or null for a clip that is not an asset clip.
     * An image's frame holds its GL buffer (mBuffer); a video's holds the decoder's external
     * texture in its option map.
     */
    public GLTrackBuffer frameAt(Clip clip, long localUs, Mode mode) {
        if (!(clip instanceof AssetClip)) {
            return null;
        }
        AVTotalItem item = itemOf((AssetClip) clip);
        GLTrackBuffer buffer;
        if (item.getAssetType().isImageType()) {
            buffer = item.getTrackBuffer(Time.valueOf(localUs));
        } else {
            // A speed of zero or less counts as 1.0. For example, speed 2.0 turns 500000 µs of
            // clip time into 1000000 µs before getFileTime; the cast truncates any fraction.
            double speed = clip.getSpeed() > 0 ? clip.getSpeed() : 1.0;
            long fileTimeUs = item.getAssetInfo().getFileTime((long) (localUs * speed));
            // Each mode calls a different AVTotalItem step, and frameUpdate runs after all three
            // before the buffer is read.
            if (mode == Mode.PLAY) {
                item.processOutput(fileTimeUs);
            } else if (mode == Mode.DIRECT) {
                item.processSeekDirect(fileTimeUs);
            } else {
                item.processSeekOutput(fileTimeUs, true);
            }
            item.frameUpdate();
            buffer = item.getTrackBuffer();
        }
        return buffer;
    }

    private AVTotalItem itemOf(AssetClip clip) {
        AVTotalItem item = mItems.get(clip.getIdentifier());
        if (item != null) {
            return item;
        }
        Asset asset = clip.getAsset();
        AssetInfo info = AVTrackAudio.assetInfoOf(clip);
        // Only image items get the file path written into their asset info; video items keep it as
        // assetInfoOf left it.
        if (asset.type.isImageType()) {
            info.path = asset.getUri().getPath();
        }
        // Built with the clip identifier, so later calls for the same clip find this item until it
        // is dropped.
        item = new AVTotalItem(mContext, asset.getUri(), info, clip.getIdentifier());
        item.setAsset(asset);
        item.init(mGLContext, asset.width, asset.height, false);
        // Only video items get configEnable(true).
        if (!asset.type.isImageType()) {
            item.configEnable(true);
        }
        mItems.put(clip.getIdentifier(), item);
        return item;
    }

    /** The clip is decoded anew on its next frame. */
    public void dropItem(Long clipId) {
        // An unknown id leaves the map unchanged.
        AVTotalItem item = mItems.remove(clipId);
        if (item != null) {
            item.destroy();
        }
    }

    public void destroy() {
        // Every item is destroyed and the map emptied. The object still works afterwards, since
        // itemOf makes new items on demand.
        for (AVTotalItem item : mItems.values()) {
            item.destroy();
        }
        mItems.clear();
    }
}
