/*
 * Overlays a string on the input image. GLFilterTextRender draws the text into a bitmap, which is
 * uploaded as the primary buffer. The shader paints yellow over the input in proportion to that
 * texture's green channel, with alpha fixed at 1. Initialization sets the frame before the base
 * setup runs, and destroy releases the text renderer.
 */
package com.privodex.gl.filter.text;

import android.graphics.Bitmap;

import com.privodex.GlobalContext;
import com.privodex.geometry.RectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.frame.GLFilterFrame;
import com.privodex.lang.OptionMap;
import com.privodex.util.BitmapUtil;

public class GLFilterText extends GLFilterFrame implements GLInterface.PrimaryBuffer, GLInterface.SecondaryBuffer {

    // MARK: - Fragment
    public final static String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varRelativeCoordinate;\n" +
            "varying highp vec2 varFrameTextureCoordinate;\n" +
            "varying highp vec2 varFrameFillTextureCoordinate;\n" +
            "varying highp vec2 varAspectFitTextureCoordinate;\n" +
            "varying highp vec2 varAspectFillTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform highp vec2 fitMultiplier;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 inputColor = texture2D(inputTexture, varAspectFillTextureCoordinate);\n" +
            "   highp vec4 textColor = texture2D(primaryTexture, varFrameTextureCoordinate);\n" +
            "   highp float textAlpha = textColor.g;\n" +
            "   gl_FragColor = vec4(mix(vec3(1.0, 1.0, 0.0), inputColor.rgb, 1.0 - textAlpha), 1.0);\n" +
            "}\n";

    // MARK: - Members
    protected String mText;
    protected GLFilterTextRender mTextRender;


    // MARK: - Protected
    protected String fragmentText() {
        // The green channel acts as text coverage: 1 gives pure yellow, 0 keeps the input color,
        // and 0.5 gives an even mix. The input is read at the aspect-fill coordinate and the text
        // at the frame coordinate.
        return FRAGMENT;
    }

    // MARK: - Initial
    protected GLFilterText() { }

    public GLFilterText(GLContext context, String text) {
        this();

        // This must be assigned before initContext, because initContext renders mText into the
        // texture.
        mText = text;

        initContext(context);
    }

    public GLFilterText(GLContext context, OptionMap optionMap) {
        this();

        // Same order as the other constructor: the text is read from the "text" option before
        // initContext uses it.
        mText = optionMap.getString("text");

        initContext(context);
    }


    // MARK: - Destroy
    @Override
    public void destroy() {
        super.destroy();

        // The renderer is released after the base class and then set to null, so a second destroy
        // call skips it.
        if (mTextRender != null) {
            mTextRender.destroy();
            mTextRender = null;
        }
    }

    @Override
    protected void initContext(GLContext context) {
        // RectF(0, 0, 1, 0.25) spans a width of 1 and a height of 0.25 from the origin, and it is
        // set before the base initialization runs.
        setFrame(new RectF(0, 0, 1, 0.25f));
        super.initContext(context);

        mTextRender = new GLFilterTextRender(mText);
        Bitmap bitmap = mTextRender.getTextureBitmap();

        // Both the rendering bitmap and the texture bitmap are written as JPEG at quality 100
        // through the application context, on every initialization.
        BitmapUtil.writeJpegUnException(mTextRender.getRenderingBitmap(), 100, GlobalContext.context());
        BitmapUtil.writeJpegUnException(bitmap, 100, GlobalContext.context());

        setPrimaryBuffer(new GLBuffer(bitmap, false));
    }
}
