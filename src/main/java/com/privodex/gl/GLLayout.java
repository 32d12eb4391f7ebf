/*
 * Shows GL-rendered frames inside a FrameLayout by hosting a GLTextureView that displays the
 * SurfaceTexture of a GLSurface, whose Surface backs an EGL window of the GLContext. Construction
 * builds the GLSurface and EGL window, then init wires the TextureView to them. The first measure
 * with a positive size sizes the surface and creates two renderers, one for OES textures and one
 * for regular ones. processBuffer, processTextureId and processOptionMap all end in an async
 * render-and-swap on the GLContext, and the last input is kept so it can be replayed when the
 * TextureView's surface becomes available or changes size.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Rect;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.render.GLRenderBufferAdditional;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.PositionUtil;

/**
 * 1. Media, Codec 등을 위한 GPUImage 렌더링을 제공한다.
 * 2. TextureView 를 제공한다.
 */
public class GLLayout extends RefFrameLayout implements
        TextureView.SurfaceTextureListener {

    /**
     * Shared by all instances; each init that passes its check takes the current value as mIndex
     * and then increments it, so indices follow init order.
     */
    private static int staticTotalIndex;

    /* GLContext */
    protected GLContext mGLContext;

    /* Surfaces and TextureView */
    private GLSurface mGLSurface;
    private TextureView mTextureView;
    /**
     * EGL window the renderers swap into; refreshResolution makes it the context's window surface
     * again whenever another window is current.
     */
    protected EGLSurfaceWindow mWindow;

    /* GL Renderers */
    private GLRenderBufferAdditional mRender;
    /**
     * Renderer for external OES inputs, while mRender takes the rest; both stay null until the
     * first positive measure, so earlier frames are only recorded, not drawn.
     */
    private GLRenderBufferAdditional mRenderOes;

    /* Index and states */
    protected int mIndex;
    protected boolean mCachingEnabled;
    /**
     * Makes onMeasure build the renderers once; release clears it, so a later measure builds them
     * again.
     */
    protected boolean mFirstMeasured;

    /* Transform and Fill mode */
    private GLTransformMode mTransformMode;
    private GLFillMode mFillMode;

    /* Re-fresh frames */
    protected boolean mRefresh;
    /**
     * Last size handled by refreshResolution, used to skip repeat work; changeRatio sets both to
     * -1 so the next call always recomputes.
     */
    protected int resolutionWidth = 0;
    protected int resolutionHeight = 0;
    /**
     * Defaults to the whole input (0,0)-(1,1) and is written into every input map as
     * normalized_frame.
     */
    private RectF mNormalizedFrame;

    /* Un-exception codec process support */
    protected OptionMap latestOptionMap;
    /**
     * Written inside the async render task, so it holds the input of the last task that ran, not
     * of the last call made.
     */
    protected boolean latestOesEnabled;

    /* Render surface listener */
    private GLView.RenderSurfaceListener mRenderSurfaceListener;


    /**
     * Builds the input map the renderers read: texture id under "id" and its size under "size".
     */
    public static OptionMap getOptionMap(int id, Size size) {
        OptionMap optionMap = new OptionMap();

        optionMap.put("id", id);
        optionMap.put("size", size);

        return optionMap;
    }

    /**
     * Same map with an extra "matrix" entry passed through to the renderer.
     */
    public static OptionMap getOptionMap(int id, Size size, float[] matrix) {
        OptionMap optionMap = new OptionMap();

        optionMap.put("id", id);
        optionMap.put("size", size);
        optionMap.put("matrix", matrix);

        return optionMap;
    }

    /* Constructor & Initializer */
    public GLLayout(Context context) {
        super(context);

        initGLContext(GLContext.defaultContext());
    }

    public GLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGLContext(GLContext.defaultContext());
    }

    public GLLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        initGLContext(GLContext.defaultContext());
    }

    public GLLayout(Context context, GLContext glContext) {
        super(context);

        // A null context falls back to the default context, as the other constructors use.
        initGLContext(glContext == null ? GLContext.defaultContext() : glContext);
    }

    public GLLayout(GLSurface glSurface, EGLSurfaceWindow window) {
        // No Android context is passed, so the global one is used for the view.
        super(GlobalContext.context());

        init(glSurface, window);
    }


    private void initGLContext(GLContext glContext) {
        // Created at 0x0; reconfig sets the real buffer size once onMeasure reaches
        // refreshResolution.
        GLSurface glSurface = new GLSurface(glContext, 0, 0);
        EGLSurfaceWindow eglWindow = glContext.createWindowSurface(glSurface.getSurface());
        // The new window is made current before init, which returns early unless the context has
        // this window.
        glContext.changeWindowSurface(eglWindow);

        init(glSurface, eglWindow);
    }

    private void init(GLSurface glSurface, EGLSurfaceWindow window) {

        GLContext glContext = glSurface.getGLContext();
        // When this returns, every field stays null, so the later methods that use mGLContext or
        // mTextureView depend on this check having passed.
        if (glSurface == null || window == null || !glContext.hasEGLSurface(window)) {
            return;
        }

        // caching setting
        mCachingEnabled = false;

        // layout index
        mIndex = staticTotalIndex;
        staticTotalIndex++;

        mGLContext = glContext;

        // define property
        mTransformMode = GLTransformMode.NONE;
        mFillMode = GLFillMode.FILL;
        mNormalizedFrame = new RectF(0, 0, 1, 1);

        /* Surface */
        this.mGLSurface = glSurface;
        this.mWindow = window;

        // !!!: Have to change window before use it.
        mGLContext.changeWindowSurface(this.mWindow);

        /* TextureView */
        GLTextureView textureView = new GLTextureView(getContext(), mGLContext);
        mTextureView = textureView;

        textureView.setOpaque(true);

        mTextureView.setSurfaceTextureListener(this);
        // The TextureView shows the GLSurface's own SurfaceTexture, so frames swapped into a
        // window built on that surface's Surface, as initGLContext does, appear in this view.
        textureView.changeSurfaceTextureForced(this.mGLSurface.getSurfaceTexture());

        this.addView(mTextureView);
    }

    /**
     * Destroys the GLSurface, then has the context release the EGL window; after this the layout
     * holds no surface to draw into.
     */
    public void release() {
        mFirstMeasured = false;

        // Surface
        if (mGLSurface != null) {
            mGLSurface.destroy();
            mGLSurface = null;
        }

        // EGLWindow
        if (mWindow != null) {
            mGLContext.releaseWindowSurface(mWindow);
            mWindow = null;
        }

        // Render
        if (mRender != null) {
            mRender = null;
        }
    }

    /* View Life Cycle */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {

            // Runs on every positive measure; refreshResolution itself returns early when the size
            // has not changed.
            refreshResolution(getMeasuredWidth(), getMeasuredHeight());

            if (!mFirstMeasured) {
                mFirstMeasured = true;
            } else {
                return;
            }

            // The renderers are built through bindingSync, the same call GLSurface uses for its GL
            // setup, since they take the context as they are made.
            mGLContext.bindingSync(() -> {
                mRender = new GLRenderBufferAdditional(mGLContext, false);
                mRenderOes = new GLRenderBufferAdditional(mGLContext, true);
            });
        }
    }

    /* Methods */

    public void setRenderSurfaceListener(GLView.RenderSurfaceListener listener) {
        mRenderSurfaceListener = listener;
    }


    public void setTransformMode(GLTransformMode transformMode) {
        // Stored before being applied so onSurfaceTextureAvailable can push it to renderers that
        // did not exist yet.
        mTransformMode = transformMode;

        // Change transform mode in renderer.
        setRenderTransformMode(transformMode);
    }

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;

        // Change fill mode in renderer.
        setRenderFillMode(fillMode);
    }

    public GLFillMode getFillMode() {
        return mFillMode;
    }

    /**
     * Return GLContext
     * @return GLContext
     */
    public GLContext getGLContext() {
        return mGLContext;
    }

    /**
     * It will allow main renderer of layer and oesRenderer of layer to make
     * the visualizing result identical about transform mode.
     */
    private void setRenderTransformMode(GLTransformMode transformMode) {
        // Null checks are needed because the renderers exist only after the first measure; the
        // stored mode is reapplied on each surface callback.
        if (mRender != null) {
            mRender.setTransformMode(transformMode);
        }

        if (mRenderOes != null) {
            mRenderOes.setTransformMode(transformMode);
        }
    }

    private void setRenderFillMode(GLFillMode fillMode) {
        if (mRender != null) {
            mRender.setFillMode(fillMode);
        }

        if (mRenderOes != null) {
            mRenderOes.setFillMode(fillMode);
        }
    }

    /* Frames */

    /**
     * Change the aspect ratio of the rendering area.
     */
    public void changeRatio(Ratio ratio) {
        changeRatio(ratio.horizontal, ratio.vertical);
    }

    public void changeRatio(int horizontal, int vertical) {
        // refStyle keeps the ratio that refreshResolution fits the TextureView to; a zero in
        // either part disables fitting.
        refStyle.horizontal = horizontal;
        refStyle.vertical = vertical;

        // Invalidates the cached size so refreshResolution cannot skip the recompute.
        resolutionWidth = -1;
        resolutionHeight = -1;
        refreshResolution();
    }

    protected void reconfig(int width, int height) {
        if (mGLSurface != null) {
            mGLSurface.config(width, height);
        }
    }

    protected void refreshResolution() {
        // Does nothing until the view has been measured; onMeasure applies the ratio later.
        if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            refreshResolution(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * refresh the resolution of GLSurface (textureId, surfaceTexture) as setting with change.
     * The window surface of the GLContext is switched back to this layer's window first.
     */
    protected void refreshResolution(int maxWidth, int maxHeight) {
        // update surface about windowSurface change
        if (mGLContext.getWindowSurface() != mWindow) {
            // Done before the size check, so even an unchanged size puts this layout's window back
            // as the current one.
            mGLContext.changeWindowSurface(mWindow);
        }

        // Skip if the size is the same.
        if (resolutionWidth == maxWidth && resolutionHeight == maxHeight) {
            return;
        }

        resolutionWidth = maxWidth;
        resolutionHeight = maxHeight;

        int resWidth = maxWidth;
        int resHeight = maxHeight;

        int marginLeft = 0;
        int marginTop = 0;

        /* Adjust layout position of textureView */
        if (refStyle.vertical != 0 && refStyle.horizontal != 0) {

            // If the area is narrower than the ratio, width is kept and height shrinks; e.g.
            // 1080x1920 at 16:9 gives 1080*9/16 = 607 (truncated) and a top margin of (1920-607)/2
            // = 656.
            if (((float) maxWidth / (float) maxHeight) < ((float) refStyle.horizontal / (float) refStyle.vertical)) {
                resHeight = (int) ((float) maxWidth * refStyle.vertical / refStyle.horizontal);
                marginTop = (maxHeight - resHeight) / 2;
            } else {
                // Otherwise height is kept and width shrinks; e.g. 1920x1080 at 4:3 gives 1080*4/3
                // = 1440 and a left margin of (1920-1440)/2 = 240.
                resWidth = (int) ((float) maxHeight * refStyle.horizontal / refStyle.vertical);
                marginLeft = (maxWidth - resWidth) / 2;
            }
        }

        // The GLSurface buffer gets the same size as the letterboxed view, so rendered pixels map
        // one to one onto the screen.
        Size actualSize = new Size(resWidth, resHeight);

        /* Reset layout position */
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(actualSize.width, actualSize.height);

        layoutParam.topMargin = marginTop;
        layoutParam.leftMargin = marginLeft;

        // resizing
        mTextureView.setLayoutParams(layoutParam);

        // reconfig width, height
        reconfig(actualSize.width, actualSize.height);
    }

    /* Processing rendering */

    /**
     * Process rendering a GLBuffer on this layer.
     * @param buffer GLBuffer what you want to render.
     */
    public void processBuffer(GLBuffer buffer) {
        // The OES renderer is chosen exactly when the buffer's texture type is TEXTURE_OES.
        processTextureId(buffer.getTextureId(), buffer.getSize(), buffer.getTexture().getType() == GLTexture.Type.TEXTURE_OES);
    }

    /**
     * Process rendering a texture as GLTexture.
     * @param textureId GLTexture(OpenGL TextureId) what you want to render.
     * @param oesEnabled Is it external oes texture. (surfaceTexture, etc...)
     */
    public void processTextureId(int textureId, boolean oesEnabled) {
        // Without a caller size, 1x1 is passed.
        processTextureId(textureId, new Size(1, 1), oesEnabled);
    }

    /**
     * Process rendering a texture as GLTexture.
     * @param textureId GLTexture(OpenGL TextureId) what you want to render.
     * @param size size what you need to render.
     * @param oesEnabled Is it external oes texture. (surfaceTexture, etc...)
     */
    public void processTextureId(int textureId, Size size, boolean oesEnabled) {
        processOptionMap(getOptionMap(textureId, size), oesEnabled);
    }

    /**
     * Process rendering a texture as GLTexture.
     * @param optionMap OptionMap of input.
     * @param oesEnabled Is it external oes texture. (surfaceTexture, etc...)
     */
    public void processOptionMap(final OptionMap optionMap, boolean oesEnabled) {
        // The renderers are captured at call time; the task skips drawing if either is still null.
        final GLRenderBufferAdditional renderOes = mRenderOes;
        final GLRenderBufferAdditional render = mRender;

        mGLContext.bindingAsync(() -> {
            if (renderOes != null && render != null) {
                // The caller's map is changed in place by adding the current normalized frame.
                optionMap.put("normalized_frame", mNormalizedFrame);

                if (oesEnabled) {
                    renderOes.processInputOptionMap(optionMap, null);
                    renderOes.getGLContext().swapBuffers();

                } else {
                    render.processInputOptionMap(optionMap, null);
                    render.getGLContext().swapBuffers();
                }
            }

            // the final command
            latestOptionMap = optionMap;
            // Recorded even when nothing was drawn, so processLatestUnException can draw it once
            // renderers and surface are ready.
            latestOesEnabled = oesEnabled;
            // Flushes the queued GL commands; nothing here waits for them to finish.
            GLES20.glFlush();
        });
    }

    /**
     * Replays the last input with no new data; errors in the task are printed and swallowed so a
     * replay during surface changes does not throw.
     */
    public void processLatestUnException() {
        if (latestOptionMap != null) {
            final GLRenderBufferAdditional renderOes = mRenderOes;
            final GLRenderBufferAdditional render = mRender;

            mGLContext.bindingAsync(() -> {
                try {
                    // Read inside the task, so a frame recorded between posting and running is the
                    // one replayed.
                    OptionMap optionMap = latestOptionMap;
                    boolean oesEnabled = latestOesEnabled;

                    if (renderOes != null && render != null) {
                        if (oesEnabled) {
                            renderOes.processInputOptionMap(optionMap, null);
                            renderOes.getGLContext().swapBuffers();

                        } else {
                            render.processInputOptionMap(optionMap, null);
                            render.getGLContext().swapBuffers();
                        }
                    }

                    // Unlike the normal path, waits for the GL commands to complete before the
                    // task ends.
                    GLES20.glFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /* TextureView.SurfaceTextureListener */

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Marks that the surface was (re)created; the next delivered frame clears it.
        mRefresh = true;

        // Modes set before the renderers existed are pushed to them here.
        setRenderTransformMode(mTransformMode);
        setRenderFillMode(mFillMode);

        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceAvailable(mGLContext, mWindow, mGLSurface.getSurface(), width, height);
        }

        // Redraws the last frame so the new surface does not stay empty until the next input.
        processLatestUnException();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mRefresh = true;

        setRenderTransformMode(mTransformMode);
        setRenderFillMode(mFillMode);

        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceSizeChanged(mGLContext, mWindow, mGLSurface.getSurface(), width, height);
        }

        processLatestUnException();
    }

    // return false -> the SurfaceTexture is not released by the TextureView
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceDestroyed(mGLContext, mWindow, mGLSurface.getSurface());
        }

        // GLSurface.destroy releases this SurfaceTexture instead.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Cleared before notifying, so the listener gets the value after this frame has arrived.
        mRefresh = false;

        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceUpdated(mGLContext, mWindow, mGLSurface.getSurface(), mRefresh);
        }
    }


    /* Getters and Setters */

    public GLSurface getGLSurface() {
        return mGLSurface;
    }

    public Surface getSurface() {
        return mGLSurface.getSurface();
    }

    public EGLSurfaceWindow getWindow_2() {
        return mWindow;
    }

    public Size getRenderingSize() {
        // Reads the size refreshResolution set; before that these are the default params given by
        // addView.
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
        Size actualSize = new Size(layoutParam.width, layoutParam.height);

        return actualSize;
    }

    public Rect getTextureViewRect() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
        // Margins go first, then width and height, not the right and bottom edges.
        Rect rect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
                             layoutParams.width, layoutParams.height);

        return rect;
    }

    /**
     * 현재 렌더링 된 TextureView 의 비트맵을 반환한다.
     */
    public Bitmap getTextureBitmap() {
        return mTextureView.getBitmap();
    }

    /**
     * 현재 화면과 똑같은 비트맵을 반환한다.
     */
    public Bitmap getScreenBitmap() {
        // The TextureView's current frame is drawn over the view bitmap, scaled from its full size
        // into the TextureView's rect relative to this layout.
        Bitmap bitmap = BitmapEngine.createViewBitmap(this);

        Canvas canvas = new Canvas(bitmap);

        android.graphics.RectF position = PositionUtil.getRawRectFOnParent(mTextureView, this);
        Bitmap renderingBitmap = getTextureBitmap();

        if (renderingBitmap != null) {
            canvas.drawBitmap(renderingBitmap,
                              new android.graphics.Rect(0, 0,
                                       renderingBitmap.getWidth(),
                                       renderingBitmap.getHeight()),
                              position,
                              null);
        }

        // Detaches the bitmap from the canvas before returning it.
        canvas.setBitmap(null);

        return bitmap;
    }
}
