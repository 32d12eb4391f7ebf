/*
 * Renders a canvas behind a source frame. Each processed buffer is first blurred by one of two
 * Gaussian glass filters. Then either the blurred image (no preset, or a glass or unknown preset)
 * or a color preset render fills the rendering buffer. Finally the source buffer is drawn on top,
 * centered and scaled to keep its aspect ratio, through a transform render. Option maps carried by
 * the process option update the preset, hue, angle, zoom, static transform and motion before each
 * draw. The static transform and the motion transform sampled at the given time are combined into
 * the buffer render's transform.
 */
package com.privodex.gl.filter.render;

import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianGlass;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderColorPreset;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DMotion;
import com.privodex.lang.transform.Transform3DMotionCreator;
import com.privodex.lang.transform.Transform3DTranslateAndScaleMotion;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;

/**
 *  캔버스 랜더링 필터
 *
 *      GLProcess <- GLInterface.Transform + GLInterface.Hue + GLInterface.SecondaryBuffer
 *
 */
public class GLFilterRenderCanvas extends GLProcess implements GLInterface.Transform, GLInterface.Hue, GLInterface.SecondaryBuffer {

    /**
     * Draws the blurred glass result over the whole rendering buffer in aspect-fill mode.
     */
    protected GLRenderBuffer mGlassRender;
    protected GLRenderColorPreset mColorPresetRender;
    protected GLRenderTransformBuffer mBufferRender;

    /**
     * setBlurStrength picks one of these two filters and stores it in mCurrentGlassFilter, which
     * processBufferOnContext uses for the blur pass; the low-strength filter serves requested
     * strengths up to 0.45.
     */
    GLFilterBlurGaussianGlass mGlassFilter;
    GLFilterBlurGaussianGlass mGlassLowStrengthFilter;
    GLFilterBlurGaussianGlass mCurrentGlassFilter;

    /**
     * Holds the strength exactly as requested, before any clamping; the 0.45 filter threshold and
     * getBlurStrength both use this raw value.
     */
    protected float mBlurStrength;

    /**
     * A clone of the last non-null preset passed to setColorPreset; processBufferOnContext reads
     * its type to decide whether the glass image or the color preset is drawn.
     */
    protected ColorPresetItem mPresetItem;
    protected Time mPresetTime;

    public Transform3D defaultTransform3D() {
        return Transform3D.identity();
    }

    public Transform3DMotion defaultTransform3DMotion(SizeF size) {
        return new Transform3DMotion(size);
    }

    /**
     * GLFilterRenderCanvas 생성자
     */
    public GLFilterRenderCanvas() {
        super();
    }

    public GLFilterRenderCanvas(GLContext context) {
        super(context);

        mGlassFilter = new GLFilterBlurGaussianGlass(257.0, 14.0, context);
        mGlassLowStrengthFilter = new GLFilterBlurGaussianGlass(768.0, 10.0, context);

        mGlassRender = new GLRenderBuffer(context, false);
        mGlassRender.setFillMode(GLFillMode.ASPECT_FILL);

        mColorPresetRender = new GLRenderColorPreset(context, false);

        mBufferRender = new GLRenderTransformBuffer(context, false, true);

        // With an invalid time, updateMotionTransform3D yields an identity motion transform, so
        // the buffer render starts from the identity transform.
        mTransform = Transform3D.identity();
        mMotion = defaultTransform3DMotion(new SizeF(1.0f, 1.0f));
        updateMotionTransform3D(Time.invalid());

        // Runs after both glass filters exist, because setBlurStrength reads and configures them;
        // mCurrentGlassFilter is still null here, so this call always selects a filter.
        setBlurStrength(ColorPresetItem.defaultBlurStrength());
    }

    @Override
    public void destroy() {

        mGlassFilter.destroy();
        mGlassLowStrengthFilter.destroy();

        mGlassRender.destroy();
        mColorPresetRender.destroy();
        mBufferRender.destroy();

        super.destroy();
    }

    /**
     * Applies canvas options from an option map, then refreshes the motion time range and samples
     * the motion at the given time. Each key that is present overrides its own setting; "save" is
     * used only as the palette flag passed with the preset.
     */
    public void changeOptionMap(OptionMap map, SizeF sourceSize, Time time) {

        // Works on a copy without "save", so a map that holds only "save" counts as empty and
        // resets every canvas setting to its default.
        OptionMap originalMap = new OptionMap(map);
        originalMap.remove("save");

        if (originalMap.values().size() == 0) {

            // save 등 다른 옵션은 제외하고 원본 데이터가 superimpose map 에 하나도 없는 경우
            // 옵션이 없는 경우는 기본 옵션으로 설정
            setColorPreset(ColorPresetData.defaultNoneItem(), time, true);
            setHueValue(0.0f);
            setTransform(new Transform3D());
            setMotion(defaultTransform3DMotion(sourceSize));
            setZoomScale(1.0f);
            setAngleType(GLRenderColorPreset.AngleType.DEG_0);

        } else {

            // option map 업데이트 마다 초기화를 위한 플래그
            boolean initializeFlag = (map.size() >= 5);

            if (map.containsKey("canvas-preset")) {

                ColorPresetItem presetItem = (ColorPresetItem)map.get("canvas-preset");
                boolean saveOptionFlag = map.getBoolean("save");

                setColorPreset(presetItem, time, saveOptionFlag);

            }

            if (map.containsKey("canvas-transform")) {

                Transform3D transform = (Transform3D)map.get("canvas-transform");
                setTransform(transform);

            } else if (initializeFlag){

                setTransform(new Transform3D());
            }

            if (map.containsKey("canvas-hue")) {

                float hue = map.getFloat("canvas-hue");
                setHueValue(hue);

            } else if (initializeFlag){

                setHueValue(0.0f);
            }

            if (map.containsKey("canvas-angle")) {

                Object object = map.get("canvas-angle");

                // The angle may arrive as an Integer code or as an AngleType; values of any other
                // type are ignored.
                if (object instanceof Integer) {
                    setAngleType(GLRenderColorPreset.AngleType.fromValue((Integer)object));
                }

                if (object instanceof GLRenderColorPreset.AngleType) {
                    setAngleType((GLRenderColorPreset.AngleType)object);
                }

            } else if (initializeFlag){

                setAngleType(GLRenderColorPreset.AngleType.DEG_0);
            }

            if (map.containsKey("canvas-scale")) {

                float scale = map.getFloat("canvas-scale");
                // The stored zoom is the inverse of the given scale, so a "canvas-scale" of 2.0
                // becomes a zoom of 0.5.
                setZoomScale(1.0f / scale);

            } else if (initializeFlag){

                setZoomScale(1.0f);
            }

            if (map.containsKey("canvas-animation")) {

                Object object = map.get("canvas-animation");

                // Only an AnimationPresetValue builds a new motion, sized to sourceSize; values of
                // other types leave the motion unchanged.
                if (object instanceof AnimationPresetValue) {

                    setMotion(Transform3DMotionCreator.transform3DMotion((AnimationPresetValue)object, sourceSize));
                }

            } else if (initializeFlag){

                setMotion(defaultTransform3DMotion(sourceSize));
            }

        }

        // Runs on every call, whatever the map held, so the motion always follows the current time
        // range and time.
        updateMotionTimeRange();
        updateMotionTransform3D(time);
    }

    private void updateMotionTimeRange() {
        if (mMotion != null) {
            mMotion.setTimeRange(getTimeRange());
        }
    }

    /**
     * Only a Transform3DTranslateAndScaleMotion produces a sampled transform. For any other motion
     * type with a valid time, the motion transform stays null and the render uses the static
     * transform alone.
     */
    private void updateMotionTransform3D(Time time) {

        if (mMotionTransform3D != null) {
            mMotionTransform3D = null;
        }

        if (mMotion == null || time.isInvalid()) {
            mMotionTransform3D = Transform3D.identity();
        } else {

            if (mMotion instanceof Transform3DTranslateAndScaleMotion) {
                mMotionTransform3D = ((Transform3DTranslateAndScaleMotion)mMotion).getTransform3D(time);
            }
        }

        updateRenderTransform3D();
    }
    
    /**
     * Builds the transform for the buffer render: identity when there is no static transform, a
     * clone of it when there is no motion transform, otherwise the static transform combined with
     * the motion transform.
     */
    private void updateRenderTransform3D() {

        Transform3D transform3D;

        if (mTransform == null) {
            transform3D = Transform3D.identity();
        } else {
            if (mMotionTransform3D == null) {
                transform3D = mTransform.clone();
            } else {
                transform3D = mTransform.combine(mMotionTransform3D);
            }

        }

        mBufferRender.setTransform3D(transform3D);
    }

    /**
     * Keeps the motion's time range in step with the process time range.
     */
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        updateMotionTimeRange();
    }

    @Override
    public void setTransform(Transform3D transform3D) {

        if (mTransform != null) {
            mTransform = null;
        }

        // Stores a clone rather than the caller's instance, then rebuilds the render transform
        // with the current motion transform.
        mTransform = transform3D.clone();

        updateRenderTransform3D();
    }

    /**
     * The render time is recorded even when item is null, but a null item leaves the current
     * preset in place. Glass presets pass their blur strength to setBlurStrength; other presets
     * pass the render time to the color preset render.
     */
    public void setColorPreset(ColorPresetItem item, Time renderTime, boolean colorPalette) {

        mPresetTime = renderTime.clone();

        if (item != null) {
                mPresetItem = item.clone();

                mColorPresetRender.setColorPreset(mPresetItem, colorPalette);

                if (mPresetItem.getType() != ColorPresetItem.Type.GLASS) {
                    mColorPresetRender.setRenderTime(mPresetTime);
                } else {
                    setBlurStrength(mPresetItem.getBlurStrength());
                }
        }

    }

    /**
     * Keeps the raw value, then adjusts a local copy. The copy is raised to at least 0.025, and
     * above 1 it grows at a quarter rate (3.0 becomes 1.5). Raw values up to 0.45 use the
     * low-strength filter with spacing 3.4 * (copy + 0.1), capped at 2.3 (0.2 gives 1.02). Zero or
     * negative raw values give spacing 0. Larger raw values use the main filter with the copy as
     * spacing (0.8 gives 0.8).
     */
    public void setBlurStrength(float blurStrength) {

        mBlurStrength = blurStrength;

        // 블러 비율 0.025 이하 일 시 0.025 로 고정
        blurStrength = blurStrength <= 0.025f ? 0.025f : blurStrength;

        // 블러 비율 1 이상의 값부터는 완만하게 증가
        blurStrength = blurStrength >= 1.0f ? 1.0f + 0.25f * (blurStrength - 1.0f) : blurStrength;

        if (mBlurStrength <= 0.45f) {
            if (mCurrentGlassFilter != mGlassLowStrengthFilter) {

                mCurrentGlassFilter = mGlassLowStrengthFilter;
                // When switching filters, the glass color is copied from the one being left, so
                // the tint carries over.
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassFilter.getGlassColor().getColorComponents());
            }

            float spacingRatio = 0.0f;
            if (mBlurStrength > 0) {
                spacingRatio = 3.4f * (blurStrength + 0.1f);
                spacingRatio = spacingRatio >= 2.3f ? 2.3f : spacingRatio;
            }
            mCurrentGlassFilter.setSpacingRatio(spacingRatio);

            return;
        }

        if (mCurrentGlassFilter != mGlassFilter) {

            mCurrentGlassFilter = mGlassFilter;
            mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassLowStrengthFilter.getGlassColor().getColorComponents());
        }

        mCurrentGlassFilter.setSpacingRatio(blurStrength);
        
    }

    @Override
    public void setHueValue(float hueValue) {
        mColorPresetRender.setHueValue(hueValue);
    }

    public void setAngleType(GLRenderColorPreset.AngleType angleType) {
        mColorPresetRender.setAngleType(angleType);
    }

    public void setZoomScale(float scale) {
        mColorPresetRender.setZoomScale(scale);
    }

    public ColorPresetItem getColorPreset() {
        return mPresetItem;
    }

    public float getBlurStrength() {
        return mBlurStrength;
    }

    @Override
    public float getHueValue() {
        return mColorPresetRender.getHueValue();
    }

    public GLRenderColorPreset.AngleType getAngleType() {
        return mColorPresetRender.getAngleType();
    }

    public void getZoomScale() {
        mColorPresetRender.getZoomScale();
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        // Options are applied before drawing, with the input buffer's size as the source size for
        // the motion.
        if (option.time != null && option.data != null) {
            changeOptionMap(option.data, new SizeF(buffer.getSize()), option.time);
        }

        prepareBuffer(buffer, option);

        // glass process
        mCurrentGlassFilter.setOutputSizeForced(buffer.getSize());
        // The blur output is forced to the input size.
        GLBuffer resultBuffer = mCurrentGlassFilter.processBuffer(buffer, option);

        // apply color preset
        ColorPresetItem presetItem;

        presetItem = getColorPreset();

        // set glass render texture
        if (presetItem == null ||
                presetItem.getType() == ColorPresetItem.Type.GLASS ||
                presetItem.getType() == ColorPresetItem.Type.UNKNOWN) {
            mGlassRender.processInputOptionMap(OptionMap.getMap(
                            "normalized_frame", new RectF(0.0f, 0.0f, 1.0f, 1.0f),
                            "buffer", resultBuffer,
                            "clear", false),
                    mRenderingBuffer);
        } else {
            mColorPresetRender.processInputOptionMap(OptionMap.getMap(), mRenderingBuffer);
        }

        // set buffer render texture
        SizeF srcSizeF = buffer.getSize().toFloatSize();
        SizeF dstSizeF = mRenderingBuffer.getSize().toFloatSize();

        RectF normalizedFrame;

        // Fits the source inside the destination. For example, a 1920x1080 source on a 1080x1080
        // target gives ratio 0.5625: full width, with a vertical offset of 0.21875 and a height of
        // 0.5625.
        double srcRatio = srcSizeF.width / srcSizeF.height;
        double dstRatio = dstSizeF.width / dstSizeF.height;

        if (srcRatio > dstRatio) {
            float ratio = (float)(dstRatio / srcRatio);
            normalizedFrame = new RectF(
                    0.0f, (1.0f - ratio) / 2.0f,
                    1.0f, ratio);
        } else {
            float ratio = (float)(srcRatio / dstRatio);
            normalizedFrame = new RectF(
                    (1.0f - ratio) / 2.0f, 0.0f,
                    ratio, 1.0f);
        }

        // Drawn with "clear" false so the background stays beneath the source.
        mBufferRender.processInputOptionMap(OptionMap.getMap(
                        "buffer", buffer,
                        "normalized_frame", normalizedFrame,
                        "clear", false),
                mRenderingBuffer);

        return mRenderingBuffer;
    }

    private Time getStart() {
        return getTimeRange().getStart();
    }

    private void setStart(Time start) {
        TimeRange timeRange = getTimeRange();
        timeRange.setStart(start);
        super.setTimeRange(timeRange);
    }

    @Override
    public Time getDuration() {
        return getTimeRange().getDuration();
    }

    @Override
    public void setDuration(Time duration) {
        super.setDuration(duration);
    }

}
