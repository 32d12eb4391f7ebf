/*
 * Wires a looping VideoView and the share buttons once the layout is inflated;
 * setSavedFileOptionMap then supplies the file path that both playback and sharing use. A share
 * tap builds an ACTION_SEND intent with a content URI for the file. The intent goes to one package
 * or, with none, through the system chooser. Every tap, share or menu item, goes to the single
 * OnEventListener with the tapped view, and the listener tells taps apart with the menu-view
 * getters and button-id getters.
 */
package com.privodex.ui.save;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.privodex.GlobalControl;
import com.privodex.GlobalFileProvider;
import com.privodex.R;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefConstraintLayout;

import java.io.File;

/**
 * Shown after an export: the saved video playing in a loop, share buttons for a few apps plus
 * "more" (the system chooser), and back / home / studio items. Every tap is reported through
 * onMenuEventListener; a share tap also sends the saved file to that app.
 */
public class SaveHomeLayout extends RefConstraintLayout {

    public interface OnEventListener {
        void onMenuEventListener(SaveHomeLayout saveHomeLayout, View view);
    }

    /** The saved file's path in the map given to setSavedFileOptionMap. */
    private static final String KEY_FILE_PATH = "file_path";

    /**
     * Parallel to SHARE_PACKAGES: entry i of each belongs to the same button, and the loop indexes
     * SHARE_PACKAGES by this array's length, so both must keep the same length and order.
     */
    private static final int[] SHARE_BUTTON_IDS = {
            R.id.uikit2_save_home_share_facebook,
            R.id.uikit2_save_home_share_instagram,
            R.id.uikit2_save_home_share_snapchat,
            R.id.uikit2_save_home_share_twitter,
            R.id.uikit2_save_home_share_tiktok,
            R.id.uikit2_save_home_share_more,
    };
    /** The app each share button targets; null opens the chooser. */
    private static final String[] SHARE_PACKAGES = {
            "com.facebook.katana",
            "com.instagram.android",
            "com.snapchat.android",
            "com.twitter.android",
            "com.zhiliaoapp.musically",
            null,
    };

    private View mMenuItemLayoutBack;
    private View mMenuItemLayoutHome;
    private View mMenuItemLayoutStudio;
    private VideoView mVideoView;

    private String mFilePath;
    private OnEventListener mOnEventListener;

    public SaveHomeLayout(Context context) {
        super(context);
    }

    public SaveHomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveHomeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mVideoView = findViewById(R.id.uikit2_save_home_video);
        // Looping is set on the MediaPlayer once it is prepared, and playback starts then rather
        // than when the path is set.
        mVideoView.setOnPreparedListener(player -> {
            player.setLooping(true);
            mVideoView.start();
        });

        mMenuItemLayoutBack = findViewById(R.id.uikit2_save_home_back);
        mMenuItemLayoutHome = findViewById(R.id.uikit2_save_home_home);
        mMenuItemLayoutStudio = findViewById(R.id.uikit2_save_home_studio);
        // All three menu items only notify the listener; what back, home and studio do is left to
        // it.
        for (View view : new View[]{mMenuItemLayoutBack, mMenuItemLayoutHome, mMenuItemLayoutStudio}) {
            view.setOnClickListener(this::sendMenuEvent);
        }

        for (int i = 0; i < SHARE_BUTTON_IDS.length; i++) {
            // Read into a local on each pass so each click lambda keeps its own package name.
            String packageName = SHARE_PACKAGES[i];
            findViewById(SHARE_BUTTON_IDS[i]).setOnClickListener(view -> {
                // The share intent is started before the listener hears of the tap.
                share(packageName);
                sendMenuEvent(view);
            });
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Takes the export result and starts playing the saved file.
     */
    public void setSavedFileOptionMap(OptionMap optionMap) {
        // Must run before any share tap, since share builds a File from mFilePath.
        mFilePath = optionMap.getString(KEY_FILE_PATH);
        // Setting the path starts preparing the video, which leads to the prepared listener above.
        mVideoView.setVideoPath(mFilePath);
    }

    public void pauseVideo() {
        mVideoView.pause();
    }

    private void share(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // The file goes out as a content URI from GlobalFileProvider, and
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
        intent.putExtra(Intent.EXTRA_STREAM, GlobalFileProvider.Uris.getUrisFromFile(getContext(), new File(mFilePath)).contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (packageName != null) {
            // With a package set, the intent goes only to that app; the chooser branch lets the
            // user pick any app that accepts video.
            intent.setPackage(packageName);
            GlobalControl.startActivityExternal(intent);
        } else {
            GlobalControl.startActivityExternal(Intent.createChooser(intent, null));
        }
    }

    private void sendMenuEvent(View view) {
        if (mOnEventListener != null) {
            mOnEventListener.onMenuEventListener(this, view);
        }
    }

    public View getMenuItemLayoutBack() {
        return mMenuItemLayoutBack;
    }

    public View getMenuItemLayoutHome() {
        return mMenuItemLayoutHome;
    }

    public View getMenuItemLayoutStudio() {
        return mMenuItemLayoutStudio;
    }

    /**
     * These ids are the same as in SHARE_BUTTON_IDS, so a listener can compare them with the id of
     * the view it receives.
     */
    public int getFacebookButtonId() {
        return R.id.uikit2_save_home_share_facebook;
    }

    public int getInstagramButtonId() {
        return R.id.uikit2_save_home_share_instagram;
    }

    public int getSnapchatButtonId() {
        return R.id.uikit2_save_home_share_snapchat;
    }

    public int getTwitterButtonId() {
        return R.id.uikit2_save_home_share_twitter;
    }

    public int getTiktokButtonId() {
        return R.id.uikit2_save_home_share_tiktok;
    }

    public int getMoreButtonId() {
        return R.id.uikit2_save_home_share_more;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps touches from reaching the editor underneath.
        return true;
    }

}
