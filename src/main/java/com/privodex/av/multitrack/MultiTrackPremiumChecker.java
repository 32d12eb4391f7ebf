/*
 * Decides whether a multitrack project uses any premium content and gives one yes or no for the
 * whole track. The entry method checks the clips first, in the order filter, canvas, transition,
 * and then walks every addon of every addon group. It returns at the first premium hit. Every
 * check reads the premium flag of a preset item. Filters and transitions are looked up in the
 * loaded preset data, while canvases, music and stickers carry their item directly.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetGroup;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;

import java.util.List;

/**
 * Whether a track uses a premium item: a clip's filter, canvas or transition, or a music or
 * sticker addon, each through its preset item's premium flag. Text presets carry no premium flag,
 * so a text is never premium.
 */
public class MultiTrackPremiumChecker {

    public static boolean hasPremiumItemCheckWithMultiTrack(MultiTrack track) {
        if (hasPremiumItemCheckFilterWithClips(track.getClips())
                || hasPremiumItemCheckCanvasWithClips(track.getClips())
                || hasPremiumItemCheckTransitionWithClips(track.getClips())) {
            return true;
        }
        // Groups are visited in their sorted order, but the order cannot change the result, since
        // any premium addon returns true.
        for (AddonTrackGroup group : track.getSortedAddonTrackGroups()) {
            for (Addon addon : group.getAddons()) {
                if (hasPremiumItemCheckMusicWithAddon(addon) || hasPremiumItemCheckStickerWithVideoAddon(addon)
                        || hasPremiumItemCheckTextWithVideoAddon(addon)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A filter layer's tag names its preset.
     */
    public static boolean hasPremiumItemCheckFilterWithClips(List<Clip> clips) {
        // With no filter preset data loaded there is nothing to match a tag against, so no filter
        // counts as premium.
        FilterPresetData data = FilterPresetData.data();
        if (data == null) return false;
        for (Clip clip : clips) {
            for (Layer layer : clip.getLayers(Layer.Location.INPUT)) {
                // Only input layers of type "filter-preset" that have a tag take part. The tag is
                // compared by exact name with every item of every group, so a name found in
                // several groups is premium if any of its items is.
                if (!"filter-preset".equals(layer.getType()) || layer.getTag() == null) continue;
                for (FilterPresetGroup group : data.getGroups()) {
                    for (FilterPresetItem item : group.getItems()) {
                        if (item.getName().equals(layer.getTag()) && item.isPremium()) return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasPremiumItemCheckCanvasWithClips(List<Clip> clips) {
        for (Clip clip : clips) {
            Layer layer = clip.getOperationLayer();
            // The canvas preset is read from the operation layer's options. A missing layer, a
            // missing option map, or a value that is not a ColorPresetItem all count as not
            // premium.
            Object item = layer != null && layer.getOptionMap() != null ? layer.getOptionMap().get("canvas-preset") : null;
            if (item instanceof ColorPresetItem && ((ColorPresetItem) item).isPremium()) return true;
        }
        return false;
    }

    public static boolean hasPremiumItemCheckTransitionWithClips(List<Clip> clips) {
        TransitionPresetData data = TransitionPresetData.data();
        if (data == null) return false;
        for (Clip clip : clips) {
            if (!clip.hasTransition()) continue;
            // The transition is found by its category and name. An unknown pair gives null and is
            // skipped rather than treated as premium.
            TransitionPresetItem item = data.getItem(clip.getTransition().getCategoryName(), clip.getTransition().getName());
            if (item != null && item.isPremium()) return true;
        }
        return false;
    }

    public static boolean hasPremiumItemCheckMusicWithAddon(Addon addon) {
        return addon instanceof MusicAddon && ((MusicAddon) addon).getPresetItem() != null && ((MusicAddon) addon).getPresetItem().isPremium();
    }

    /**
     * True if any music addon in the list has a premium preset item; an empty list gives false.
     */
    public static boolean hasPremiumItemCheckMusicWithMusicAddons(List<Addon> addons) {
        for (Addon addon : addons) if (hasPremiumItemCheckMusicWithAddon(addon)) return true;
        return false;
    }

    public static boolean hasPremiumItemCheckStickerWithVideoAddon(Addon addon) {
        return addon instanceof StickerAddon && ((StickerAddon) addon).getPresetItem() != null && ((StickerAddon) addon).getPresetItem().isPremium();
    }

    public static boolean hasPremiumItemCheckTextWithVideoAddon(Addon addon) {
        // Always false, so the list variant below returns false for any list, empty or not.
        return false;
    }

    public static boolean hasPremiumItemCheckTextWithVideoAddons(List<Addon> addons) {
        for (Addon addon : addons) if (hasPremiumItemCheckTextWithVideoAddon(addon)) return true;
        return false;
    }
}
