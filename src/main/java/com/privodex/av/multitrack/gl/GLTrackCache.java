/*
 * Holds a scale, a time, a used flag and a map from string keys to GLTrackBuffer objects. The copy
 * constructor and clone put the same buffer objects into a fresh map. getBitmap takes the first
 * buffer the map iterates and renders it to a Bitmap inside the GL context's runSync call. clear
 * empties the map and resets the used flag, and setDataMap calls clear before adding the new
 * entries.
 */
package com.privodex.av.multitrack.gl;

import android.graphics.Bitmap;

import com.privodex.gl.GLContext;
import com.privodex.lang.time.Time;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class GLTrackCache implements Cloneable {

    private static final String TAG = "GLTrackCache";

    /**
     * The reference is set only in constructors; every other method reads it through get() and
     * changes that map in place.
     */
    private AtomicReference<ConcurrentHashMap<String, GLTrackBuffer>> mDataMap = new AtomicReference<>();

    // 스케일
    int mScale;

    // 시간
    Time mTime;

    // 사용 여부
    boolean mUsed;

    public GLTrackCache(int scale) {
        this.mDataMap.set(new ConcurrentHashMap<>());

        this.mScale = scale;
    }

    public GLTrackCache(Map<String, GLTrackBuffer> map, int scale) {
        this.mDataMap.set(new ConcurrentHashMap<>());
        this.mDataMap.get().putAll(map);

        this.mScale = scale;
    }

    public GLTrackCache(GLTrackCache original) {
        this.mDataMap.set(new ConcurrentHashMap<>());
        this.mDataMap.get().putAll(original.mDataMap.get());

        // A null source time is replaced by Time.zero() instead of being cloned.
        this.mTime = original.mTime != null ? original.mTime.clone() : Time.zero();
        this.mUsed = original.mUsed;
        this.mScale = original.mScale;
    }

    @Override
    public GLTrackCache clone() {
        GLTrackCache clone = new GLTrackCache(this);

        return clone;
    }

    public void clear() {
        this.mDataMap.get().clear();

        this.mUsed = false;
    }

    public void setDataMap(Map<String, GLTrackBuffer> dataMap) {
        // Going through clear also sets mUsed to false, so replacing the map marks the cache
        // unused.
        this.clear();
        this.mDataMap.get().putAll(dataMap);
    }

    public Map<String, GLTrackBuffer> getDataMap() {
        // Callers get a new map, so adding or removing entries there does not change this cache,
        // but the buffer objects are shared.
        return new ConcurrentHashMap<>(mDataMap.get());
    }

    public void setScale(int scale) {
        this.mScale = scale;
    }

    public int getScale() {
        return mScale;
    }

    public Time getTime() {
        return mTime;
    }

    public void setTime(Time time) {
        // The argument is cloned, so a null time throws NullPointerException here.
        this.mTime = time.clone();
    }

    public boolean isUsed() {
        return mUsed;
    }

    public void enumerateTrackBuffer(GLTrackBufferRunnable.KeySingle keySingle) {
        if (keySingle != null) {
            for (String key : mDataMap.get().keySet()) {
                keySingle.run(key, mDataMap.get().get(key));
            }
        }
    }

    public Bitmap getBitmap(GLContext glContext) {
        GLTrackBuffer buffer = null;

        // The containsKey check skips a key removed after iteration reached it, so the next key is
        // tried instead.
        for (String key : mDataMap.get().keySet()) {
            if (mDataMap.get().containsKey(key)) {
                buffer = mDataMap.get().get(key);
                break;
            }
        }

        if (buffer != null) {
            AtomicReference<Bitmap> bitmap = new AtomicReference<>();
            GLTrackBuffer finalBuffer = buffer;
            glContext.runSync(() -> {
                // With no mBuffer the lambda sets nothing, so getBitmap returns null.
                if (finalBuffer.mBuffer == null) return;

                // Type 0 buffers are rendered with mScale; other types use the no-argument
                // createBitmap.
                if (finalBuffer.getType() == 0) {
                    bitmap.set(finalBuffer.mBuffer.createBitmap(mScale));
                } else {
                    bitmap.set(finalBuffer.mBuffer.createBitmap());
                }
            });
            // Bitmap 반환
            return bitmap.get();
        }

        // An empty map also gives null.
        return null;
    }

    @Override
    public String toString() {
        return "GLTrackCache{" + hashCode() + ") map=" + mDataMap.get() + ", time=" + mTime + '}';
    }

}
