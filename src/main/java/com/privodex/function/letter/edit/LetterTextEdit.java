/*
 * Keeps the one text being edited and applies option edits to it. setEditingText picks the text
 * and snapshots its value. editOptionMap turns alternating keys and values into an OptionMap,
 * applies it to the text and takes a fresh snapshot. It then merges the map into a running options
 * map and reports the edit to the callback. play only passes a time through to the callback.
 * Nothing in this class clears the running options map, so the callback sees every option applied
 * since construction, across texts.
 */
package com.privodex.function.letter.edit;

import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

/**
 * Edits one text at a time: options go to the text, and the callback hears each change. The
 * value of the text last edited is kept (caching value) so a new text starts with its look.
 */
public class LetterTextEdit {

    public interface Callback {
        void onTextEditCallback(LetterText letterText, OptionMap optionMap, OptionMap cacheOptions);

        void onTextPlayingCallback(LetterText letterText, Time time, OptionMap cacheOptions);

        void onTextNoticeCallback(OptionMap cacheOptions);
    }

    private LetterText mEditingText;
    private LetterTextValue mCachingTextValue;
    private Callback mCallback;
    /**
     * Accumulates every edited option map through putAll. It is handed to all three callback
     * methods, so the callback gets this same map each time.
     */
    private final OptionMap mCacheOptions = new OptionMap();

    public void setCallback(Callback callback) { mCallback = callback; }

    public LetterText getEditingText() { return mEditingText; }

    public void setEditingText(LetterText letterText) {
        mEditingText = letterText;
        // Passing null clears the editing text but leaves the cached value as it was, so the next
        // text can still take the last look. The clone is kept, not the text's own value object.
        if (letterText != null) mCachingTextValue = letterText.getValue().clone();
    }

    public LetterTextValue getCachingTextValue() { return mCachingTextValue; }

    /**
     * Applies alternating keys and values to the editing text.
     */
    public void editOptionMap(Object... keysAndValues) {
        // With no editing text the edit is dropped whole: nothing is merged into the cache options
        // and the callback is not called.
        if (mEditingText == null) return;
        OptionMap optionMap = OptionMap.getMap(keysAndValues);
        mEditingText.editOptionMap(optionMap);
        // The snapshot is taken after the edit, so the cached value already carries the options
        // just applied.
        mCachingTextValue = mEditingText.getValue().clone();
        mCacheOptions.putAll(optionMap);
        if (mCallback != null) mCallback.onTextEditCallback(mEditingText, optionMap, mCacheOptions);
    }

    /**
     * Tells the callback the text is shown at the time.
     */
    public void play(Time time) {
        // Needs both a callback and an editing text; otherwise the time is dropped.
        if (mCallback != null && mEditingText != null) mCallback.onTextPlayingCallback(mEditingText, time, mCacheOptions);
    }
}
