/*
 * Composes two results with a soft circular mask: inside the circle the original input shows, and
 * outside it the output of a wrapped target process shows. Processing runs synchronously on the GL
 * thread. It first builds the buffer pair and runs the target process into it, then swaps buffers
 * and binds that side as targetTexture. It then draws one quad whose fragment shader blends the
 * two textures by distance from the centre. The filter owns the target process and destroys it
 * along with itself. Uniform locations are looked up asynchronously after the base program is set
 * up.
 */
package com.privodex.zlegacy.glio.process;

import android.opengl.GLES20;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.PointF;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;
import com.privodex.zlegacy.glio.GLIOManager;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOFilterCircleMask extends GLIOFilter {

    private final static String TAG = "GLFilterCircleMask";

    // 대상 process.
    protected GLIOProcess targetProcess;
    protected int targetTextureId;

    /// Uniform Location: Etc.
    protected float textureRatio;
    /**
     * Location of the height/width ratio, which the shader uses so the mask stays circular on
     * non-square frames.
     */
    protected int textureRatioUniform;
    protected int targetTextureUniform;

    /// Uniform Location: Circle.
    public float circleRadius;
    /**
     * Location of the radius uniform; it receives half of circleRadius.
     */
    protected int circleRadiusUniform;

    /**
     * Width of the fade inside the radius, in the same units as the radius; defaults to 0.05.
     */
    public float circleInnerGradientSize;
    protected int circleInnerGradientSizeUniform;

    /**
     * Width of the fade beyond the radius; together with the inner size it sets the smoothstep
     * band from radius-inner to radius+outer.
     */
    public float circleOuterGradientSize;
    protected int circleOuterGradientSizeUniform;

    /**
     * Centre in normalized texture coordinates; the default (0.5, 0.5) is the middle of the frame.
     */
    public PointF circleCenter = new PointF();
    protected int circleCenterUniform;

    /*****************************************************************
     *** Default
     *****************************************************************/

    public GLIOFilterCircleMask(GLIOProcess targetProcess) {

        super();

        // Owned by this filter: destroy() destroys it too.
        this.targetProcess = targetProcess;

        // Circle.
        this.circleCenter.x = 0.5f;
        this.circleCenter.y = 0.5f;
        // circleRadius is left at 0, so with these defaults the band runs from -0.05 to 0.05.
        // Every pixel more than 0.05 from the centre then shows the target fully.
        this.circleInnerGradientSize = 0.05f;
        this.circleOuterGradientSize = 0.05f;
    }

    @Override
    protected String fragmentShaderString() {
        return CIRCLE_MASK_FRAGMENT_SHADER;
    }

    @Override
    protected void initProgram() {

        // Runs before the queued lookups below, which read programId.
        super.initProgram();

        // The locations are filled only when the GL thread runs this job, and the context is bound
        // around the GL calls.
        GLIOManager.getManager().runAsyncOnGLThread(new Runnable() {
            public void run() {

                // Bind context.
                GLIOManager.getManager().bindContext();

                // 2. TextureRatio
                textureRatioUniform = GLES20.glGetUniformLocation(programId, "textureRatio");

                // 3. 대상
                targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");

                // 4. 원
                circleRadiusUniform = GLES20.glGetUniformLocation(programId, "circleRadius");
                circleCenterUniform = GLES20.glGetUniformLocation(programId, "circleCenter");
                circleInnerGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleInnerGradientSize");
                circleOuterGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleOuterGradientSize");

                // Unbind context.
                GLIOManager.getManager().unbindContext();
            }});

    }

    @Override
    public void destroy() {

        // Destory.
        targetProcess.destroy();

        // The target process is torn down before this filter's own resources.
        super.destroy();
    }

    @Override
    public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean isNeedDestroy) {

        // Carries the result out of the Runnable, since locals captured by an anonymous class must
        // be effectively final.
        final AtomicReference<GLIOImageFrameBufferInputOutput> outputBuffer = new AtomicReference<>();

		// Synchronous, so outputBuffer is set before it is read on return.
		GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
			public void run() {

                // Bind context.
                GLIOManager.getManager().bindContext();

                // Input/Output buffer 설정.
                GLIOImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;

                // The managed flag is forced to true for the whole pass and restored to its saved
                // value once drawing is done.
                boolean tmpManaged = inputBuffer.isManaged();
                inputBuffer.setManaged(true);

                // Builds the buffer pair for this pass; the target process draws into it, and
                // swapBuffers then flips its sides.
                outputBuffer.set( processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer) );

                // Target 처리.
                targetProcess.processWithInputOutputBuffer(outputBuffer.get(), isNeedDestroy);
                outputBuffer.get().swapBuffers();

                // 프로그램 설정.
                GLES20.glUseProgram(programId);
                // Unit 3 must match the value passed to targetTextureUniform below.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);

                // Target 텍스처 설정.
                IntBuffer intBuffer = IntBuffer.allocate(1);
                // Reads the texture currently bound on unit 3, so the bind happens only when it
                // differs.
                GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, intBuffer);
                int glTexture = intBuffer.get(0);

                if (glTexture != outputBuffer.get().inputBuffer.getTextureId()) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputBuffer.get().inputBuffer.getTextureId());
                }

                // Points the targetTexture sampler at unit 3, where the swapped buffer's texture
                // was bound.
                GLES20.glUniform1i(targetTextureUniform, 3);

                // 원 설정.
                float newRadius = circleRadius * 0.5f;
				// Halves circleRadius before upload. Because the shader measures distance in units
				// of the longer side, circleRadius 1.0 gives a circle whose diameter equals that
				// side. For 1920x1080, a point 0.5 above the centre in y measures 0.5*0.5625 =
				// 0.281.
				float newCenterX = circleCenter.x;
				float newCenterY = circleCenter.y;

                float newInnerGradientSize = circleInnerGradientSize;
                float newOuterGradientSize = circleOuterGradientSize;

                Flip flip = getFlip();
                Orientation orientation = getOrientation();

                // The centre is remapped only when a flip or non-zero rotation applies, so it
                // lands on the same image point in the oriented buffer.
                if (flip.isFlip() || orientation != Orientation.DEGREE_0) {

                    float orientedX = orientation.getX(newCenterX, newCenterY, true);
                    float orientedY = orientation.getY(newCenterX, newCenterY, true);

                    float flippedX = flip.getX(orientedX, orientedY);
                    float flippedY = flip.getY(orientedX, orientedY);

                    newCenterX = flippedX;
                    newCenterY = flippedY;
                }

                // 1. Uniform 파라미터 전송.
                GLES20.glUniform1f(circleRadiusUniform, newRadius);
                // Height divided by width: below 1 the shader scales y by it, otherwise it divides
                // x by it.
                GLES20.glUniform1f(textureRatioUniform, (float)inputBuffer.size.height / (float)inputBuffer.size.width);
                GLES20.glUniform1f(circleInnerGradientSizeUniform, newInnerGradientSize );
                GLES20.glUniform1f(circleOuterGradientSizeUniform, newOuterGradientSize );
                GLES20.glUniform2f(circleCenterUniform, newCenterX, newCenterY );

                // 2. 이미지 전송.
                processBasicRenderOptionsWithBuffer(inputBuffer, outputBuffer.get().outputBuffer, GLIOFilter.defaultPositionVerticesBuffer);
                // Uploads the shared opacity and other extra options after the basic options have
                // bound the original input.
                processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer.get().outputBuffer, GLIOFilter.defaultPositionVerticesBuffer);
                // Draws the full-frame quad as a four-vertex triangle strip.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // 3. 정리
                GLES20.glDisableVertexAttribArray(filterPositionAttribute);
                GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                // Restores the managed flag saved before the pass.
                inputBuffer.setManaged(tmpManaged);

                // Unbind context.
                GLIOManager.getManager().unbindContext();
            }
        });

        // Destroys only after the synchronous GL work has finished, and that also destroys the
        // target process.
        if (isNeedDestroy)
            destroy();

        return outputBuffer.get();
    }

    // Flag
    @Override
    public boolean useSwapBuffer() {
        // Tells callers this filter works on a swappable input/output pair, which the swapBuffers
        // call above relies on.
        return true;
    }

    /*****************************************************************
     *** Static
     *****************************************************************/

    public static final String CIRCLE_MASK_FRAGMENT_SHADER = "" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D targetTexture;\n" +
            " \n" +
            " uniform highp float opacity;\n" +
            " uniform highp float textureRatio;\n" +
            " uniform highp float circleInnerGradientSize;\n" +
            " uniform highp float circleOuterGradientSize;\n" +
            " \n" +
            " uniform lowp float circleRadius;\n" +
            " uniform lowp vec2 circleCenter;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec4 targetColor = texture2D(targetTexture, inputTextureCoordinate);\n" +
            "     lowp vec4 newColor;\n" +
            "     \n" +
            "     highp vec2 inputCircleCoordinate = inputTextureCoordinate - circleCenter;\n" +
            "     highp float distanceFromCenter;\n" +
            "     \n" +
            "     if(textureRatio < 1.0)\n" +
            "         inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;\n" +
            "     else\n" +
            "         inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;\n" +
            "     \n" +
            "     distanceFromCenter = sqrt(dot(inputCircleCoordinate, inputCircleCoordinate));\n" +
            "     \n" +
            "     newColor = mix(inputColor, targetColor, smoothstep(circleRadius - circleInnerGradientSize,\n" +
            "                                                        circleRadius + circleOuterGradientSize, distanceFromCenter));\n" +
            "\n" +
            "     gl_FragColor = mix(inputColor, newColor, opacity);\n" +
            " }\n";

}
