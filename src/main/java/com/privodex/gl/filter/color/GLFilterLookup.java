/*
 * Applies one colour step in a single shader pass. The channels are swizzled, then optionally
 * mapped through a lookup image, then optionally darkened by a Sobel edge measure, and the result
 * is mixed over the input by opacity with alpha kept. All settings are fixed at construction. The
 * lookup image is loaded into mPrimaryBuffer when the program is set up, and that buffer also
 * serves as the flag telling the shader whether to look up. destroy frees that buffer before the
 * base filter.
 */
package com.privodex.gl.filter.color;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.util.AssetUtil;

/**
 * One colour step of a filter preset, mixed over the input by the opacity: the colour channels
 * turned by the channel count (1: red takes green, green blue and blue red; 2: the other way),
 * then looked up in the lookup image data/lut/NAME.png (the primary texture: 8 x 8 tiles of 64 x
 * 64, blue picking the tile and red and green the place in it), then darkened along the edges
 * of the input when edges are on.
 */
public class GLFilterLookup extends GLFilter {

    private final String mLookupName;
    private final int mChannel;
    /**
     * Fixed for the filter's life; the shader sees it as a flag on every draw.
     */
    private final boolean mEdgeEnabled;

    private int mChannelUniformId;
    private int mLookupEnabledUniformId;
    private int mEdgeEnabledUniformId;
    private int mTexelSizeUniformId;

    /**
     * A null lookup name draws no lookup; an image that can't be read neither.
     */
    public GLFilterLookup(GLContext context, String lookupName, int channel, boolean edgeEnabled) {
        mLookupName = lookupName;
        mChannel = channel;
        mEdgeEnabled = edgeEnabled;
        initContext(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        mChannelUniformId = GLES20.glGetUniformLocation(mProgramId, "channel");
        mLookupEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "lookupEnabled");
        mEdgeEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "edgeEnabled");
        mTexelSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "texelSize");

        Bitmap bitmap = mLookupName != null ? AssetUtil.getBitmap("data/lut/" + mLookupName + ".png") : null;
        // The loaded image becomes this filter's primary buffer, which the shader samples as
        // primaryTexture.
        if (bitmap != null) mPrimaryBuffer = new GLBuffer(bitmap, true, false);
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {
        // Any value other than 1 or 2 leaves the channels in their usual order.
        GLES20.glUniform1i(mChannelUniformId, mChannel);
        // With no image loaded, the swizzled colour goes on without a lookup.
        GLES20.glUniform1i(mLookupEnabledUniformId, mPrimaryBuffer != null ? 1 : 0);
        GLES20.glUniform1i(mEdgeEnabledUniformId, mEdgeEnabled ? 1 : 0);
        // One input pixel in texture coordinates, so the edge samples land on the eight
        // neighbours; a 1080 x 1920 input gives about (0.000926, 0.000521).
        GLES20.glUniform2f(mTexelSizeUniformId, 1.0f / inputBuffer.getSize().width, 1.0f / inputBuffer.getSize().height);
    }

    @Override
    protected String fragmentText() {
        // blue * 63 picks two neighbouring tiles out of 64, row by row in the 8 x 8 grid, and
        // mixes them by its fraction. Blue 0.5 gives 31.5, so tiles 31 (column 7, row 3) and 32
        // (column 0, row 4) are mixed half and half. Red and green place the sample from 0.5 to
        // 63.5 pixels inside a 64-pixel tile of the 512-pixel image, which keeps it off the tile
        // edges. The edge factor is 1 minus the clamped gradient length, so flat areas stay as
        // they are and strong edges go black.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform sampler2D primaryTexture;\n"
                + "uniform lowp float opacity;\n"
                + "uniform lowp int channel;\n"
                + "uniform bool lookupEnabled;\n"
                + "uniform bool edgeEnabled;\n"
                + "uniform highp vec2 texelSize;\n"
                + "\n"
                + "highp float luminance(highp vec2 offset)\n"
                + "{\n"
                + "    return dot(texture2D(inputTexture, varTextureCoordinate + offset * texelSize).rgb, vec3(0.2125, 0.7154, 0.0721));\n"
                + "}\n"
                + "\n"
                + "lowp vec3 lookup(highp vec3 color)\n"
                + "{\n"
                + "    highp float blue = color.b * 63.0;\n"
                + "    highp vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
                + "    highp vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
                + "    highp vec2 place = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
                + "    lowp vec3 color1 = texture2D(primaryTexture, tile1 * 0.125 + place).rgb;\n"
                + "    lowp vec3 color2 = texture2D(primaryTexture, tile2 * 0.125 + place).rgb;\n"
                + "    return mix(color1, color2, fract(blue));\n"
                + "}\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
                + "    lowp vec3 color = channel == 1 ? inputColor.gbr : (channel == 2 ? inputColor.brg : inputColor.rgb);\n"
                + "    if (lookupEnabled) color = lookup(color);\n"
                + "    if (edgeEnabled) {\n"
                + "        // Sobel on the luminance around the pixel.\n"
                + "        highp float tl = luminance(vec2(-1.0, -1.0)), t = luminance(vec2(0.0, -1.0)), tr = luminance(vec2(1.0, -1.0));\n"
                + "        highp float l = luminance(vec2(-1.0, 0.0)), r = luminance(vec2(1.0, 0.0));\n"
                + "        highp float bl = luminance(vec2(-1.0, 1.0)), b = luminance(vec2(0.0, 1.0)), br = luminance(vec2(1.0, 1.0));\n"
                + "        highp vec2 gradient = vec2(tr + 2.0 * r + br - tl - 2.0 * l - bl, bl + 2.0 * b + br - tl - 2.0 * t - tr);\n"
                + "        color *= 1.0 - clamp(length(gradient), 0.0, 1.0);\n"
                + "    }\n"
                + "    gl_FragColor = vec4(mix(inputColor.rgb, color, opacity), inputColor.a);\n"
                + "}\n";
    }

    /**
     * Also deletes the lookup image's texture.
     */
    @Override
    public void destroy() {
        // The buffer was made by this filter from the asset, so this filter frees it; it is null
        // when no image was loaded.
        if (mPrimaryBuffer != null) mPrimaryBuffer.destroy();
        super.destroy();
    }
}
