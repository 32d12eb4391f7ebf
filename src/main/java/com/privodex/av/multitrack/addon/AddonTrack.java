/*
 * Holds the addons of one track in a list that add and remove re-sort with Addon.compareTo. Addons
 * can be looked up by index, identifier or time, and canAdd reports whether a new addon's range
 * would overlap an existing one with nonzero duration. Copying a track clones every addon, while
 * getAddons() hands out the live list.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddonTrack extends ObjectBase implements Cloneable {

    /**
     * 에셋 집합.
     * */
    protected List<Addon> mAddons;

    /**
     * 콜백을 통해서 에셋을 순회한다.
     * */
    public interface AddonCallback {
        void onAddon(int index, Addon addon);
    }

    public AddonTrack() {
        // 에셋 타임 라인의 기본 초기화 과정.
        initAddonTrack();
    }

    /**
     * Clones keep their identifiers; a CloneNotSupportedException stops the loop and leaves only
     * the addons cloned before it.
     */
    public AddonTrack(AddonTrack addonTrack) {
        mAddons = new ArrayList<>();

        try {
            // 에셋 위젯의 클론을 배열 멤버변수에 추가한다.
            for (Addon addon : addonTrack.getAddons()) {
                mAddons.add(addon.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    /**
     * override 메소드.
     * */
    @Override
    public AddonTrack clone() throws CloneNotSupportedException {
        return new AddonTrack(this);
    }


    /**
     * 에셋 타임 라인의 기본 초기화 과정.
     * */
    protected void initAddonTrack() {
        mAddons = new ArrayList<Addon>();
    }

    /**
     * 인스턴스 메소드.
     * */
    public Iterator<Addon> getIterator() {
        return mAddons.iterator();
    }

    public void enumerateAddonCallback(AddonCallback addonCallback) {

        if (addonCallback != null) {
            for (int i=0; i<mAddons.size(); i++) {
                Addon addon = mAddons.get(i);
                addonCallback.onAddon(i, addon);
            }
        }

    }

    /**
     * An index at or past the end gives null, but a negative index still throws from
     * ArrayList.get.
     */
    public Addon get(int index) {
        if (mAddons.size() > index) {
            return mAddons.get(index);
        }
        return null;
    }

    /**
     * The scan does not stop at the first hit, so when ranges overlap the last match in list order
     * is returned.
     */
    public Addon getAt(Time time) {
        Addon result = null;

        for (Addon asset : mAddons) {
            if (asset.getNaturalTimeRange().contains(time)) {
                result = asset;
            }
        }

        return result;
    }

    /**
     * Returns the addon covering time if there is one; otherwise the first addon in list order
     * whose start value is strictly greater than time.
     */
    public Addon getAfter(Time time) {

        // 주어진 time 의 asset 이 없다면 time 이후의 첫번째 asset 을 리턴한다.
        Addon assetTimeValue = getAt(time);
        if (assetTimeValue == null) {
            for (Addon asset : mAddons) {
                if (asset.getNaturalTimeRange().getStartValue() > time.getValue()) {
                    assetTimeValue = asset;
                    return assetTimeValue;
                }
            }
        }

        // 현재 time 도 없고 이후에도 asset 이 없다면 null 을 리턴한다.
        return assetTimeValue;
    }

    public int size() {
        return mAddons.size();
    }

    public boolean contains(Addon asset) {
        return mAddons.contains(asset);
    }

    public boolean contains(int identifier) {
        for (Addon asset : mAddons) {
            if (asset.getIdentifier() == identifier) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ranges that only touch, such as 0–5 and 5–10 with a zero-length intersection, still count as
     * addable; add itself never calls this check.
     */
    public boolean canAdd(Addon addon) {

        boolean result = true;

        for (Addon compareAsset : mAddons) {
            TimeRange intersectTimeRange = TimeRange.intersectRanges(compareAsset.getNaturalTimeRange(), addon.getNaturalTimeRange());
            Time intersectTimeDuration = intersectTimeRange.getDuration();
            if (!intersectTimeDuration.isZero()) {
                result = false;
            }
        }

        return result;
    }

    public void add(Addon asset) {
        mAddons.add(asset);
        // Re-sorting after each change keeps the list in compareTo order, which get and getAfter
        // depend on.
        sortAddons();
    }

    public void remove(Addon asset) {
        mAddons.remove(asset);
        sortAddons();
    }

    /**
     * No re-sort is needed because the list is empty afterwards.
     */
    public void clear() {
        mAddons.clear();
    }

    private void sortAddons() {
        Collections.sort(mAddons, new Comparator<Addon>() {
            @Override
            public int compare(Addon o1, Addon o2) {
                return o1.compareTo(o2);
            }
        });
    }

    public Addon getAddon(int identifier) {
        for (Addon asset : mAddons) {
            if (asset.getIdentifier() == identifier) {
                return asset;
            }
        }
        return null;
    }

    /**
     * This is the internal list, so changes made through it skip the re-sort done by add and
     * remove.
     */
    public List<Addon> getAddons() {
        return mAddons;
    }

    public List<Addon> getAddons(TimeRange timeRange) {
        // Passing -1 excludes nothing unless an addon actually has identifier -1.
        return getAddons(timeRange, -1);
    }

    public List<Addon> getAddons(TimeRange timeRange, int exceptionIdentifier) {

        List<Addon> timelineAssets = new ArrayList<Addon>();

        for (Addon asset : mAddons) {
            TimeRange intersectTimeRange = TimeRange.intersectRanges(timeRange, asset.getNaturalTimeRange());

            // 교집합 없는 asset 은 추출하지 않는다.
            if (!intersectTimeRange.isValid()) { continue; }
            // Besides being valid, the intersection must last a positive number of seconds, so
            // addons that only touch timeRange are left out.
            if (intersectTimeRange.getDuration().getSeconds() <= 0) { continue; }

            // exceptionIdentifier 는 추출하지 않는다.
            if (asset.getIdentifier() == exceptionIdentifier) { continue; }

            timelineAssets.add(asset);
        }

        return timelineAssets;
    }

}
