/*
 * A TextureView whose content is swapped in from outside: the layout passes in its SurfaceTexture
 * and the view shows it.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The TextureView a GLLayout shows: it displays a SurfaceTexture the layout owns and draws into
 * through the context's window surface, instead of one it makes itself.
 */
public class GLTextureView extends TextureView {

    public GLTextureView(Context context, GLContext glContext) {
        super(context);
    }

    /**
     * Shows the given SurfaceTexture, whether or not the view already has one.
     */
    public void changeSurfaceTextureForced(SurfaceTexture surfaceTexture) {
        // Skips the call when the same SurfaceTexture is already shown, so it is never set twice
        // in a row.
        if (getSurfaceTexture() != surfaceTexture) {
            setSurfaceTexture(surfaceTexture);
        }
    }
}
