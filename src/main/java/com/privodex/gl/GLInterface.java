/*
 * Declares small nested interfaces, each naming accessors for one property such as a transform
 * mode, strength, buffer, color setting, frame, mask, timing value or 3D transform. A class can
 * implement several of them to show which parameters it accepts, and other code can depend on just
 * one of them. Hue, BlendMode, FillMode, Frame, CoordPoint, CoordSize and StandardLength declare
 * only a setter.
 */
package com.privodex.gl;

import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

/**
 * Has no state or methods of its own and serves only as a namespace for the nested interfaces.
 */
public class GLInterface {
	
	/**
	 * This interface and the two below use distinct method names, so one class can implement all
	 * three transform modes without clashes.
	 */
	public interface TransformMode {

		GLTransformMode getTransformMode();
		void setTransformMode(GLTransformMode mode);
	}

	public interface TextureTransformMode {

		GLTransformMode getTextureTransformMode();
		void setTextureTransformMode(GLTransformMode mode);
	}

	public interface ResultTransformMode {

		GLTransformMode getResultTransformMode();
		void setResultTransformMode(GLTransformMode mode);
	}

	public interface Strength {

		float getStrength();
		void setStrength(float strength);
	}

	public interface ProcessTimes {
		int getProcessTimes();
		void setProcessTimes(int times);
	}

	public interface Spacing {
		SizeF getSpacing();
		void setSpacing(SizeF spacing);
	}

	/**
	 * The four buffer interfaces likewise use distinct method names, so one class can take up to
	 * four GLBuffer inputs at once.
	 */
	public interface PrimaryBuffer {

		GLBuffer getPrimaryBuffer();
		void setPrimaryBuffer(GLBuffer buffer);
	}

	public interface SecondaryBuffer {

		GLBuffer getSecondaryBuffer();
		void setSecondaryBuffer(GLBuffer buffer);
	}

	public interface TertiaryBuffer {

		GLBuffer getTertiaryBuffer();
		void setTertiaryBuffer(GLBuffer buffer);
	}

	public interface QuaternaryBuffer {

		GLBuffer getQuaternaryBuffer();
		void setQuaternaryBuffer(GLBuffer buffer);
	}

	public interface ColorComponents {

		GLColorComponents getColorComponents();
		void setColorComponents(GLColorComponents components);
	}

	public interface ColorComponentsEnabled {

		boolean isColorComponentsEnabled();
		void setColorComponentsEnabled(boolean enabled);
	}

	public interface Hue {

		void setHueValue(float hue);
	}

	public interface BlendMode {

		void setBlendMode(GLBlendMode mode);
	}

	public interface FillMode {

		void setFillMode(GLFillMode mode);
	}

	public interface SquareFitEnabled {

		boolean isSquareFitEnabled();
		void setSquareFitEnabled(boolean enabled);
	}

	public interface Frame {

		void setFrame(RectF frame);
	}

	public interface CoordPoint {

		void setCoordPoint(PointF point);
	}

	public interface CoordSize {

		void setCoordSize(SizeF size);
	}

	public interface StandardLength {

		void setStandardLength(double length);
	}

	public interface MaskFillMode {

		GLFillMode getMaskFillMode();
		void setMaskFillMode(GLFillMode mode);
	}

	public interface MaskPosition {

		GLMaskPosition getMaskPosition();
		void setMaskPosition(GLMaskPosition position);
	}

	public interface FrameMode {

		GLFrameMode getFrameMode();
		void setFrameMode(GLFrameMode mode);
	}

	/**
	 * Because it extends Duration, Offset and Speed, an implementor must also supply all of their
	 * getters and setters.
	 */
	public interface TimeRange extends Duration, Offset, Speed {

		/**
		 * Fully qualified because this nested TimeRange hides the com.privodex.lang.time one by
		 * its simple name.
		 */
		com.privodex.lang.time.TimeRange getTimeRange();

		/**
		 * Separate from the getDuration inherited from Duration, and the interface sets no
		 * relation between the two values.
		 */
		Time getNaturalDuration();
	}

	public interface Duration {

		Time getDuration();
		void setDuration(Time duration);
	}

	public interface Offset {

		Time getOffset();
		void setOffset(Time offset);
	}

	public interface Speed {

		void setSpeed(double speed);
		double getSpeed();
		/**
		 * Has no matching setter, so its value is whatever the implementor derives, and the
		 * interface does not tie it to getSpeed.
		 */
		double getSpeedMultiplier();
	}

	public interface Transform {

		Transform3D getTransform();
		void setTransform(Transform3D transform);
	}
}
