/*
 * Attaches intro behaviour to views owned by IntroViewManager. Pager scroll and selection events
 * are forwarded back to the view manager. Selecting the last page makes the circle view call the
 * registered OnStartClickListener. A texture listener binds the MediaPlayer to the texture surface
 * when it becomes available and releases the player when it is destroyed. The class is a static
 * singleton: newManger must run after IntroViewManager has its views, and releaseManager clears
 * the listener.
 */
package com.privodex.videolab.intro.manager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class IntroControlManager {

    // TAG
    private static final String TAG = "JBGalleryControlManager";

    // IntroControlManager singleton
    private static IntroControlManager sharedInstance;

    // listener
    public interface OnStartClickListener {
        void onStartClickEvent();
    }
    /**
     * Used by circleViewClickListener without a null check, so it must be set before the last
     * page's circle is tapped.
     */
    private IntroControlManager.OnStartClickListener startClickListener;

    // page change listener
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            IntroViewManager.getManager().actionPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            IntroViewManager.getManager().actionPageSelected(position);
            // The click handler is attached only when the last index (count - 1) is selected, e.g.
            // position 3 of 4 pages; nothing here detaches it if the user pages back.
            if(position == IntroViewManager.getManager().getViewPagerAdapter().getCount()-1) IntroViewManager.getManager().getCircleView().setOnClickListener(circleViewClickListener);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The Surface wraps the SurfaceTexture so the MediaPlayer can draw into the
            // TextureView.
            Surface s = new Surface(surface);
            try {

                IntroViewManager.getManager().getMediaPlayer().setSurface(s);
                IntroViewManager.getManager().getMediaPlayer().setLooping(true);
                // prepare() blocks until ready; any exception from these calls is only printed,
                // leaving the video unplayed.
                IntroViewManager.getManager().getMediaPlayer().prepare();
                IntroViewManager.getManager().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (IntroControlManager.this.textureListener != null) {
                surface.release();
            }
            // The player is released together with the surface, since it has nothing left to
            // render into.
            IntroViewManager.getManager().releaseMediaPlayer();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    };
    private View.OnClickListener circleViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startClickListener.onStartClickEvent();
        }
    };

    /**
     * 싱글톤 객체 생성
     */
    public static void newManger(Context context) {
        // Replaces any existing instance without releasing it, so callers pair this with
        // releaseManager.
        sharedInstance = new IntroControlManager(context);
    }

    /**
     * 싱글톤 객체 반환
     *
     * @return 싱글톤 객체
     */
    public static IntroControlManager getManager() {
        return sharedInstance;
    }

    //IntroControlManager 싱글톤 객체 해제
    public static void releaseManager() {
        // The null check makes repeated release calls a no-op.
        if (sharedInstance != null) {
            sharedInstance.release();
            sharedInstance = null;
        }
    }

    /**
     * 생성자
     */

    private IntroControlManager(Context context) {
        // An already installed texture listener is kept rather than replaced.
        if (IntroViewManager.getManager().getTopTextureLayout().getSurfaceTextureListener() == null) {
            IntroViewManager.getManager().getTopTextureLayout().setSurfaceTextureListener(textureListener);
        }
        // This adds rather than replaces, so every new instance puts another listener on the same
        // pager.
        IntroViewManager.getManager().getViewPager().addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * 리소스 해제
     */
    public void release() {
        // Only the start listener is cleared; the pager and texture listeners stay registered on
        // their views.
        setStartClickListener(null);
    }


    public void setStartClickListener(OnStartClickListener listener) {
        startClickListener = listener;
    }


}
