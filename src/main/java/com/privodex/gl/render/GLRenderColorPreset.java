/*
 * Turns a background preset into shader uniforms and an optional source texture, then calls the
 * super class's renderInputOptionMap. setColorPreset parses the colours and loads pattern or
 * texture images up front, while moving backgrounds load their frame on each render from the
 * render time. renderInputOptionMap picks one of four shader modes, whose numbers must match the
 * mode checks in fragmentText. It then sets the colours, angle, hue and sampling scale. The source
 * buffer is owned here and released whenever the preset changes and on destroy.
 */
package com.privodex.gl.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;
import com.privodex.util.AssetUtil;

/**
 * Fills the target with a canvas background preset: a colour (SOLID, PALETTE, DROPPER), a
 * two-colour gradient turned by the angle type (VERTICAL), a tiled pattern (PATTERN), an image
 * filling the target (TEXTURE), or the frame of a moving background at the render time (VIDEO).
 * Image backgrounds are zoomed by the zoom scale and, where the type allows, hue-turned.
 */
public class GLRenderColorPreset extends GLRenderCoord {

    /**
     * Direction of the gradient, in quarter turns.
     */
    public enum AngleType {

        DEG_0(0),
        DEG_90(90),
        DEG_180(180),
        DEG_270(270);

        private final int value;

        AngleType(int value) {
            this.value = value;
        }

        /**
         * The type of the given degrees; an unknown value gives DEG_0.
         */
        public static AngleType fromValue(Integer value) {
            // A null value gives DEG_0 as well.
            for (AngleType type : values()) {
                if (value != null && type.value == value) {
                    return type;
                }
            }
            return DEG_0;
        }

        /**
         * The next quarter turn, DEG_270 going round to DEG_0.
         */
        public AngleType next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /** Frames per second of moving backgrounds. */
    private static final int VIDEO_FRAME_RATE = 30;

    /**
     * Shader mode codes. fragmentText tests mode == 1, 2 and 3 and treats anything else as a solid
     * colour.
     */
    private static final int MODE_COLOR = 0;
    private static final int MODE_GRADIENT = 1;
    private static final int MODE_PATTERN = 2;
    private static final int MODE_IMAGE = 3;

    protected ColorPresetItem mPresetItem;
    protected AngleType mAngleType = AngleType.DEG_0;
    protected float mHueValue;
    protected float mZoomScale = 1.0f;
    protected Time mRenderTime = Time.zero();

    protected GLColorComponents mStartColor = GLColorComponents.color();
    protected GLColorComponents mEndColor = GLColorComponents.color();
    protected GLBuffer mSourceBuffer;
    /**
     * -1 means no video frame is loaded, so the next video render always decodes one.
     */
    protected int mSourceFrameIndex = -1;

    private int mModeUniformId;
    private int mStartColorUniformId;
    private int mEndColorUniformId;
    private int mAngleUniformId;
    private int mSourceTextureUniformId;
    private int mTileScaleUniformId;
    private int mHueUniformId;

    public GLRenderColorPreset(GLContext glContext, boolean oesEnabled) {
        super();
        initContext(glContext, oesEnabled);
    }

    @Override
    protected void initValuesBack() {
        super.initValuesBack();

        // Looked up once the program exists. A name the shader does not use gives -1, and GL
        // ignores glUniform calls made with -1.
        mModeUniformId = GLES20.glGetUniformLocation(mProgramId, "mode");
        mStartColorUniformId = GLES20.glGetUniformLocation(mProgramId, "startColor");
        mEndColorUniformId = GLES20.glGetUniformLocation(mProgramId, "endColor");
        mAngleUniformId = GLES20.glGetUniformLocation(mProgramId, "angle");
        mSourceTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "sourceTexture");
        mTileScaleUniformId = GLES20.glGetUniformLocation(mProgramId, "tileScale");
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
    }

    /**
     * Takes the preset's colours ("#RRGGBB", two separated by a comma for a gradient), and its
     * image for pattern and texture types. Saving (exporting) draws the same as the preview.
     */
    public void setColorPreset(ColorPresetItem item, boolean saving) {
        mPresetItem = item;

        String colorString = item.getColorString();
        if (colorString != null && !colorString.isEmpty()) {
            // A single colour gives start and end the same value; with three or more colours only
            // the first and last are used. A null or empty string keeps the previous colours.
            String[] colors = colorString.split(",");
            mStartColor = GLUtilColor.getGLColorComponentsFromString(colors[0].trim());
            mEndColor = GLUtilColor.getGLColorComponentsFromString(colors[colors.length - 1].trim());
        }

        // The old source is always released, so switching to a colour type drops its texture.
        // VIDEO types get their source later in updateVideoFrame. A missing asset leaves no
        // source, and rendering then falls back to the colour mode.
        releaseSource();
        if ((item.getType() == ColorPresetItem.Type.PATTERN || item.getType() == ColorPresetItem.Type.TEXTURE)) {
            Bitmap bitmap = AssetUtil.getBitmap(item.getSourceName());
            if (bitmap != null) {
                mSourceBuffer = new GLBuffer(bitmap, true, false);
            }
        }
    }

    /**
     * The time that picks the frame of a moving background.
     */
    public void setRenderTime(Time renderTime) {
        mRenderTime = renderTime;
    }

    public AngleType getAngleType() {
        return mAngleType;
    }

    public void setAngleType(AngleType angleType) {
        mAngleType = angleType;
    }

    /**
     * The hue turn of pattern and moving backgrounds, in degrees.
     */
    public float getHueValue() {
        return mHueValue;
    }

    public void setHueValue(float hueValue) {
        mHueValue = hueValue;
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    /**
     * How many times the image repeats (pattern) or shrinks (image) across the target: 0.5 shows
     * it twice as large.
     */
    public void setZoomScale(float zoomScale) {
        mZoomScale = zoomScale;
    }

    private void releaseSource() {
        if (mSourceBuffer != null) {
            mSourceBuffer.destroy();
            mSourceBuffer = null;
        }
        mSourceFrameIndex = -1;
    }

    /**
     * Loads the frame of a moving background for the render time from the downloaded frames;
     * the last frame stays when one is missing.
     */
    private void updateVideoFrame() {
        int count = mPresetItem.getSourceCount();
        if (count <= 0) {
            return;
        }

        // For example, at 2.5 s with 60 frames, 2.5 x 30 = 75 and 75 % 60 = 15; the modulo loops
        // the background.
        int index = (int) (mRenderTime.getSeconds() * VIDEO_FRAME_RATE) % count;
        // Same frame as last time: nothing is decoded and the uploaded texture is reused.
        if (index == mSourceFrameIndex) {
            return;
        }

        try {
            String cacheKey = WebFeature.cacheKeyFromURL(WebFeature.cacheURL(mPresetItem.getMotionBackgroundSourcePath("jdtz")));
            Bitmap bitmap = BitmapFactory.decodeFile(WebCache.filePath(cacheKey, String.format(mPresetItem.getSourceNameFormat(), index) + ".jpg"));
            // Returning before mSourceFrameIndex is set means the same index is tried again on the
            // next render.
            if (bitmap == null) {
                return;
            }

            if (mSourceBuffer == null) {
                mSourceBuffer = new GLBuffer(bitmap, true, false);
            } else {
                // The decoded bitmap is recycled as soon as changeBitmap returns, so changeBitmap
                // must be done reading it by then.
                mSourceBuffer.changeBitmap(bitmap);
                bitmap.recycle();
            }
            mSourceFrameIndex = index;
        } catch (Exception e) {
            // No downloaded frames: the background stays as it is.
        }
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {
        // With no preset yet, SOLID is assumed and the default black start colour is drawn.
        ColorPresetItem.Type type = mPresetItem != null ? mPresetItem.getType() : ColorPresetItem.Type.SOLID;

        if (type == ColorPresetItem.Type.VIDEO) {
            updateVideoFrame();
        }

        int mode = MODE_COLOR;
        // VERTICAL always draws a gradient. PATTERN, TEXTURE and VIDEO need a loaded source and
        // otherwise draw the start colour, which for VIDEO is the case until its first frame
        // decodes.
        if (type == ColorPresetItem.Type.VERTICAL) {
            mode = MODE_GRADIENT;
        } else if (mSourceBuffer != null && type == ColorPresetItem.Type.PATTERN) {
            mode = MODE_PATTERN;
        } else if (mSourceBuffer != null && (type == ColorPresetItem.Type.TEXTURE || type == ColorPresetItem.Type.VIDEO)) {
            mode = MODE_IMAGE;
        }

        GLES20.glUniform1i(mModeUniformId, mode);
        // Alpha is forced to 1, so preset colours always draw opaque.
        GLES20.glUniform4f(mStartColorUniformId, mStartColor.getRed(), mStartColor.getGreen(), mStartColor.getBlue(), 1.0f);
        GLES20.glUniform4f(mEndColorUniformId, mEndColor.getRed(), mEndColor.getGreen(), mEndColor.getBlue(), 1.0f);
        GLES20.glUniform1f(mAngleUniformId, (float) Math.toRadians(mAngleType.value));
        // The shader adds the turn to a hue in 0..1, so degrees are divided by 360: 90 gives 0.25.
        // Types without hue control get 0, which leaves the colour unchanged.
        GLES20.glUniform1f(mHueUniformId, type.hasHueControl() ? mHueValue / 360.0f : 0.0f);

        if (mode == MODE_PATTERN || mode == MODE_IMAGE) {
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            if (mode == MODE_PATTERN) {
                // The pattern keeps its pixel size: a 512 px tile repeats about twice over 1080 px.
                scaleX = (float) mTargetSize.width / mSourceBuffer.getWidth();
                scaleY = (float) mTargetSize.height / mSourceBuffer.getHeight();
            } else {
                // Aspect fill: the image's overflowing axis is cropped about the centre.
                float ratio = ((float) mTargetSize.width / mTargetSize.height) / ((float) mSourceBuffer.getWidth() / mSourceBuffer.getHeight());
                // For example, a 1080x1920 target over a 1920x1080 image gives ratio 0.5625 /
                // 1.778 = 0.316. So scaleX = 0.316, and only the middle third of the image's width
                // is sampled. A wider target gives a ratio above 1 and crops the height instead.
                if (ratio > 1.0f) scaleY = 1.0f / ratio; else scaleX = ratio;
            }
            // Zoom multiplies both axes: a 512 px tile on 1080 px at zoom 0.5 repeats about 1.05
            // times.
            GLES20.glUniform2f(mTileScaleUniformId, scaleX * mZoomScale, scaleY * mZoomScale);

            // Texture unit 2 and the sampler value 2 must stay in step.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSourceBuffer.getTextureId());
            GLES20.glUniform1i(mSourceTextureUniformId, 2);
        }

        super.renderInputOptionMap(optionMap, inputBuffer);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    protected String fragmentText() {
        // The gradient projects the coordinate, moved about the centre, onto (sin angle, cos
        // angle). At DEG_0, t is the y coordinate; at DEG_90 it is the x coordinate; corners clamp
        // to 0 or 1. Pattern mode wraps the scaled coordinate with fract to tile, while image mode
        // does not wrap. turnHue converts to HSV, adds the turn to the hue with fract wrapping,
        // and converts back. The tiny constants keep the divisions finite for grey and black.
        // Texture modes drop the source alpha.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform lowp int mode;\n"
                + "uniform lowp vec4 startColor;\n"
                + "uniform lowp vec4 endColor;\n"
                + "uniform highp float angle;\n"
                + "uniform sampler2D sourceTexture;\n"
                + "uniform highp vec2 tileScale;\n"
                + "uniform highp float hue;\n"
                + "\n"
                + "highp vec3 turnHue(highp vec3 c, highp float turn)\n"
                + "{\n"
                + "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
                + "    highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n"
                + "    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n"
                + "    highp float d = q.x - min(q.w, q.y);\n"
                + "    highp vec3 hsv = vec3(abs(q.z + (q.w - q.y) / (6.0 * d + 1.0e-10)), d / (q.x + 1.0e-10), q.x);\n"
                + "    highp vec4 L = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n"
                + "    highp vec3 r = abs(fract(vec3(hsv.x + turn) + L.xyz) * 6.0 - L.www);\n"
                + "    return hsv.z * mix(L.xxx, clamp(r - L.xxx, 0.0, 1.0), hsv.y);\n"
                + "}\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec2 c = varTextureCoordinate;\n"
                + "    if (mode == 1) {\n"
                + "        highp vec2 direction = vec2(sin(angle), cos(angle));\n"
                + "        highp float t = clamp(dot(c - 0.5, direction) + 0.5, 0.0, 1.0);\n"
                + "        gl_FragColor = mix(startColor, endColor, t);\n"
                + "    } else if (mode == 2 || mode == 3) {\n"
                + "        highp vec2 s = (c - 0.5) * tileScale + 0.5;\n"
                + "        if (mode == 2) s = fract(s);\n"
                + "        highp vec4 color = texture2D(sourceTexture, s);\n"
                + "        gl_FragColor = vec4(turnHue(color.rgb, hue), 1.0);\n"
                + "    } else {\n"
                + "        gl_FragColor = startColor;\n"
                + "    }\n"
                + "}\n";
    }

    @Override
    public void destroy() {
        super.destroy();
        releaseSource();
    }
}
