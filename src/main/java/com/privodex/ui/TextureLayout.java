/*
 * Stacks a full-size TextureView under a centre-cropped still image, which covers the video until
 * the texture view reports its first updated frame and is then hidden. The texture view gets one
 * fixed inner listener that forwards each callback to whatever client listener the layout holds at
 * that moment. A client can therefore set or swap the listener at any time. setTransform goes
 * straight to the texture view.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * TextureView (for video) under a still image that stands in for it until the first frame has
 * been drawn. The surface texture listener and the transform are the texture view's.
 */
public class TextureLayout extends FrameLayout {

    private final TextureView mTextureView;
    private final ImageView mImageView;

    /**
     * Client listener, may be null: callbacks are then dropped, but the still is hidden on updates
     * either way.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;

    public TextureLayout(Context context, Bitmap bitmap) {
        super(context);

        mTextureView = new TextureView(context);
        // Installed once; each callback reads mSurfaceTextureListener at call time rather than
        // capturing it here.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mSurfaceTextureListener != null) {
                    mSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (mSurfaceTextureListener != null) {
                    mSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // With no client listener it returns true, so the texture view releases the
                // surface texture itself; otherwise the client's answer decides.
                return mSurfaceTextureListener == null || mSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // A frame is on screen: the still is no longer needed.
                mImageView.setVisibility(GONE);
                if (mSurfaceTextureListener != null) {
                    mSurfaceTextureListener.onSurfaceTextureUpdated(surface);
                }
            }
        });
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the texture view, so it draws on top and hides the video area until it is
        // set GONE.
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageBitmap(bitmap);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return mSurfaceTextureListener;
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        mSurfaceTextureListener = listener;
    }

    /**
     * Transforms only the video; the still keeps its centre-crop.
     */
    public void setTransform(Matrix transform) {
        mTextureView.setTransform(transform);
    }
}
