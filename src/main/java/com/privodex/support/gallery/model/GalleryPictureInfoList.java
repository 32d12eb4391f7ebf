/*
 * keyList holds the album order and hashMap holds the pictures of each album. addPictureInfo
 * updates both together, so a key is added only along with its first picture. The two are cleared
 * by separate calls, so both removeKeyList and removeHashMap are needed to empty the list.
 */
package com.privodex.support.gallery.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared list of the listed pictures, grouped by album. Albums keep the order in which their first
 * picture was added, and pictures keep their adding order within an album.
 */
public class GalleryPictureInfoList {

    private static GalleryPictureInfoList sharedInstance;

    public static GalleryPictureInfoList getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new GalleryPictureInfoList();
        }
        return sharedInstance;
    }

    private final ArrayList<Integer> keyList = new ArrayList<>();
    private final HashMap<Integer, ArrayList<GalleryPictureInfo>> hashMap = new HashMap<>();

    public void addPictureInfo(GalleryPictureInfo info) {
        // Adding A1, B1 and A2 gives the keys [A, B] and A's list [A1, A2].
        ArrayList<GalleryPictureInfo> list = hashMap.get(info.getBucketId());
        if (list == null) {
            list = new ArrayList<>();
            hashMap.put(info.getBucketId(), list);
            keyList.add(info.getBucketId());
        }
        list.add(info);
    }

    /** Album (bucket) ids in listing order. */
    public List<Integer> getKeyList() {
        // Returns the live list, not a copy, so callers see later adds and clears.
        return keyList;
    }

    /** Pictures of one album; empty for an unknown id. */
    public List<GalleryPictureInfo> getPictureInfoList(Integer bucketId) {
        ArrayList<GalleryPictureInfo> list = hashMap.get(bucketId);
        // An unknown id gets a new empty list each time, so adding to it changes nothing stored.
        return list != null ? list : new ArrayList<GalleryPictureInfo>();
    }

    public void removeKeyList() {
        keyList.clear();
    }

    public void removeHashMap() {
        hashMap.clear();
    }
}
