/*
 * A FrameLayout with a scrolling four-column GridLayout that fills itself the first time it is
 * attached. It requests the cached list file, parses the "items" array, and on the UI thread adds
 * one cell per entry. Each cell shows the loading drawable, then requests its own GIF file and
 * shows the decoded bitmap. Taps go to the listener set with setOnDownloadRequestListener.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.privodex.GlobalResource;
import com.privodex.support.web.WebFeature;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The base of the sticker list's Giphy page: the GIFs the content host lists in "gif/list.json"
 * ("items", an array of {"key", "url"}, the url a sub path such as "gif/wave.gif"), each shown by
 * its first frame once downloaded. A tap asks the listener to download that GIF.
 */
public class StickerGiphyBaseLayout extends FrameLayout {

    public interface OnGiphyDownloadRequestListener {
        /**
         * A Giphy sticker with key should be downloaded from URLString.
         */
        void onGiphyDownloadRequest(String key, String URLString);
    }

    /**
     * Protected so subclasses can reach the listener and the grid.
     */
    protected OnGiphyDownloadRequestListener mDownloadRequestListener;
    protected GridLayout mGridLayout;

    public StickerGiphyBaseLayout(Context context) {
        super(context);
        init(context);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ScrollView scrollView = new ScrollView(context);
        mGridLayout = new GridLayout(context);
        mGridLayout.setColumnCount(4);
        scrollView.addView(mGridLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnDownloadRequestListener(OnGiphyDownloadRequestListener listener) {
        mDownloadRequestListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only while the grid is empty, so reattaching a filled page does not request the
        // list again.
        if (mGridLayout.getChildCount() == 0) {
            WebFeature.requestCachedFile("gif/list.json", file -> {
                // The whole file is read as UTF-8, and only its "items" array is used.
                JSONArray list = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("items");
                post(() -> {
                    // The loop also stops once the grid has as many cells as the list has entries,
                    // so overlapping loads do not duplicate cells. For example, with eight items a
                    // second load finds eight cells and adds none.
                    for (int i = 0; i < list.length() && mGridLayout.getChildCount() < list.length(); i++) {
                        addItem(list.optJSONObject(i));
                    }
                });
            });
        }
    }

    private void addItem(JSONObject item) {
        // optString gives an empty string when "key" or "url" is missing.
        String key = item.optString("key");
        String subPath = item.optString("url");
        ImageView view = new ImageView(getContext());
        view.setTag(key);
        view.setContentDescription(key);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageDrawable(GlobalResource.getDrawable("sticker_thumb_loading"));
        // A cell is a quarter of the page width, for example 270 for a width of 1080. Before
        // layout the width is 0, so getPxInt(72) is used instead.
        int size = getWidth() > 0 ? getWidth() / 4 : GlobalResource.getPxInt(72);
        mGridLayout.addView(view, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        view.setOnClickListener(v -> {
            try {
                if (mDownloadRequestListener != null) {
                    // The listener receives the key and the full cache URL built from the sub
                    // path.
                    mDownloadRequestListener.onGiphyDownloadRequest(key, WebFeature.cacheURL(subPath).toString());
                }
            } catch (Exception e) {
                // Any exception while building the URL or in the listener is printed, and that tap
                // is dropped.
                e.printStackTrace();
            }
        });
        // The bitmap is set through post so the view is updated on the UI thread.
        WebFeature.requestCachedFile(subPath, file -> post(() -> view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()))));
    }
}
