/*
 * Tries the canvas builder first, and otherwise creates the process class named in the map by
 * reflection. It then applies the common name and opacity settings.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

/**
 * Builds a process from an option map. "class" names the process class; canvas and frame
 * classes are built by GLProcessCreatorAddCanvas, any other GLProcess class through its
 * (GLContext) constructor, taking "name" and "opacity" from the map.
 */
public class GLProcessCreator {

    private static final String TAG = "GLProcessCreator";

    /**
     * Returns null when "class" names no GLProcess class that can be built this way.
     */
    public static GLProcess getProcess(OptionMap optionMap, OptionMap initOptionMap, GLContext glContext) {
        GLProcess process = GLProcessCreatorAddCanvas.getProcess(optionMap, initOptionMap, glContext);
        if (process != null) {
            return process;
        }

        String className = optionMap.getString("class");

        try {
            // Class.forName needs the fully qualified name. The assignability check runs before
            // the cast, so a non-process class is logged instead of throwing ClassCastException.
            Class<?> processClass = Class.forName(className);
            if (!GLProcess.class.isAssignableFrom(processClass)) {
                Log.e(TAG, "NOT A PROCESS CLASS: " + className);
                return null;
            }

            process = (GLProcess) processClass.getConstructor(GLContext.class).newInstance(glContext);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "CANNOT CREATE PROCESS: " + className + " " + e);
            return null;
        }

        // A missing name gives null. Without an "opacity" key the process keeps its default of 1.
        process.setName(optionMap.getString("name", null));
        if (optionMap.containsKey("opacity")) {
            process.setOpacity(optionMap.getFloat("opacity"));
        }

        return process;
    }
}
