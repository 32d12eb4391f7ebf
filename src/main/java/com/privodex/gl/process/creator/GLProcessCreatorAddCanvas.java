/*
 * Builds one canvas-style GL filter from an option map and returns it as a GLProcess. Shared
 * settings (name, frame mode, color mode, ratio frame) are read first. Then the "class" string is
 * tested against three filter class names in a fixed order, and the first match is configured and
 * returned. The glass frame takes every shared setting plus strength and color, the color frame
 * takes name, frame and color, and the render canvas takes only color and a transform. If no name
 * matches, the result is null.
 */
package com.privodex.gl.process.creator;

import com.privodex.geometry.RectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.frame.GLFilterColorFrame;
import com.privodex.gl.filter.frame.GLFilterGlassFrame;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

import java.util.List;

public class GLProcessCreatorAddCanvas {

    public static GLProcess getProcess(final OptionMap optionMap, OptionMap initOptionMap, final GLContext glContext) {

        GLFrameMode frameMode = GLFrameMode.FIT;
        GLFilterGlassFrame.ColorMode colorMode = GLFilterGlassFrame.ColorMode.GLASS;
        RectF ratioFrame = new RectF();

        String name = optionMap.getString("name", null);
        double opacity = optionMap.getDouble("opacity", 1);

        // Absent codes default to 0 and are turned into enum constants through each enum's
        // int-based valueOf.
        frameMode = GLFrameMode.valueOf(optionMap.getInt("frame_mode", 0));
        colorMode = GLFilterGlassFrame.ColorMode.valueOf(optionMap.getInt("color_mode", 0));

        // The empty RectF is replaced only when the key is present, so every frame filter always
        // receives a non-null frame.
        if (optionMap.containsKey("ratio_frame")) {
            ratioFrame = optionMap.getOrDefault("ratio_frame", new RectF());
        }

        // Matching uses contains, so any class string that holds the full filter class name
        // matches. The checks run in order and the first hit returns.
        if (optionMap.getString("class").contains(GLFilterGlassFrame.class.getName())) {
            GLFilterGlassFrame canvas = new GLFilterGlassFrame(glContext);
            canvas.setName(name);
            canvas.setFrameMode(frameMode);
            canvas.setColorMode(colorMode);
            canvas.setFrame(ratioFrame);
            // Strength is applied only when given; otherwise the filter keeps whatever strength it
            // starts with.
            if (optionMap.containsKey("strength")) {
                canvas.setStrength(optionMap.getFloat("strength"));
            }
            if (optionMap.containsKey("color")) {
                Object color = optionMap.get("color");
                // Color is applied only when the value is a List, and its elements are taken as
                // Integers by an unchecked cast. A value of any other type is silently ignored.
                if (color instanceof List<?>) {
                    canvas.setColorComponents(GLColorComponents.color((List<Integer>) color));
                }
            }

            return canvas;
        }
        if (optionMap.getString("class").contains(GLFilterColorFrame.class.getName())) {
            GLFilterColorFrame canvas = new GLFilterColorFrame(glContext);
            canvas.setName(name);
            canvas.setFrame(ratioFrame);
            if (optionMap.containsKey("color")) {
                Object color = optionMap.get("color");
                if (color instanceof List<?>) {
                    canvas.setColorComponents(GLColorComponents.color((List<Integer>) color));
                }
            }

            return canvas;
        }
        // The render canvas ignores name, frame mode, color mode and ratio frame, and uses only
        // color and transform.
        if (optionMap.getString("class").contains(GLFilterRenderCanvas.class.getName())) {
            GLFilterRenderCanvas canvas = new GLFilterRenderCanvas(glContext);
            if (optionMap.containsKey("color")) {
                Object color = optionMap.get("color");
                if (color instanceof List<?>) {
                    canvas.setColorComponents(GLColorComponents.color((List<Integer>) color));
                }
            }
            if (optionMap.containsKey("transform")) {
                Object transform = optionMap.get("transform");
                // A transform value that is not a Transform3D is skipped without error.
                if (transform instanceof Transform3D) {
                    canvas.setTransform((Transform3D) transform);
                }
            }

            return canvas;
        }

        // Reached when the class string contains none of the three filter class names.
        return null;
    }

}
