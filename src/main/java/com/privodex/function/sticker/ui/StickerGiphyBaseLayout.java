package com.privodex.function.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The base of the sticker list's Giphy page. The outside service is not part of this app, so the
 * page holds no results and asks for no download; it keeps the listener its owner sets.
 */
public class StickerGiphyBaseLayout extends FrameLayout {

    public interface OnGiphyDownloadRequestListener {
        /**
         * A Giphy sticker with key should be downloaded from URLString.
         */
        void onGiphyDownloadRequest(String key, String URLString);
    }

    protected OnGiphyDownloadRequestListener mDownloadRequestListener;

    public StickerGiphyBaseLayout(Context context) {
        super(context);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDownloadRequestListener(OnGiphyDownloadRequestListener listener) {
        mDownloadRequestListener = listener;
    }
}
