/*
 * Holds the camera filter in use and the GLIOProcess built from it, a caching filter and process
 * pair that callers set directly, and a static theme list parsed from a string. setCurrentFilter
 * builds the new process from GLIOCamera's context, screen orientation and flip, releasing the
 * previous process first. shuffleFilter draws random filters from the themes until one passes its
 * checks, and refreshCurrentGLProcess updates the texture transform of filter-image steps inside a
 * grouped process.
 */
package com.privodex.zlegacy.glio.capture.manager;

import android.content.Context;
import android.util.Log;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.zlegacy.glio.camera.GLIOCamera;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;
import com.privodex.zlegacy.glio.capture.service.GLIOCapturePremiumService;
import com.privodex.zlegacy.glio.capture.util.GLIOCaptureThemeParser;
import com.privodex.zlegacy.glio.model.GLIOTransformMode;
import com.privodex.zlegacy.glio.process.GLIOFilterImage;
import com.privodex.zlegacy.glio.process.GLIOProcess;
import com.privodex.zlegacy.glio.process.GLIOProcessGroup;

import java.util.ArrayList;
import java.util.Random;

public class GLIOCaptureThemeManager {

    private static GLIOCaptureThemeManager sharedInstance;

    private final String TAG = "GLCaptureThemeManager";

    /**
     * Static, so it is shared by all instances, outlives releaseManager and stays null until
     * setThemes runs.
     */
    private static ArrayList<GLIOCaptureTheme> themes;

    private GLIOProcess currentGLProcess;
    private GLIOCaptureFilter currentFilter;

    private GLIOCaptureFilter cachingFilter;
    private GLIOProcess cachingGLProcess;

    public static void newManager(Context context) {
        sharedInstance = new GLIOCaptureThemeManager(context);
    }

    public static GLIOCaptureThemeManager getManager() {
        return sharedInstance;
    }

    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public GLIOCaptureThemeManager(Context context) {

    }

    public static void setThemes(String string) {
        themes = GLIOCaptureThemeParser.parse(string);
    }

    public static ArrayList<GLIOCaptureTheme> getThemes() {
        return themes;
    }

    public GLIOProcess getCurrentGLProcess() {
        return currentGLProcess;
    }

    public GLIOCaptureFilter getCurrentFilter() {
        return currentFilter;
    }

    public String getCurrentFilterName() {
        return currentFilter.name;
    }

    /**
     * Both fields are cleared first; with a null argument they stay null, and the previous process
     * is released only on the non-null path.
     */
    public void setCurrentFilter(GLIOCaptureFilter currentFilter) {
        this.currentFilter = null;
        GLIOProcess previousGLProcess = this.currentGLProcess;
        this.currentGLProcess = null;

        if (currentFilter != null) {
            Log.i(TAG, currentFilter.name);

            if (previousGLProcess != null) {
                previousGLProcess.release();
            }

            this.currentFilter = currentFilter;
            // Needs GLIOCamera.getCamera() to be available, since its context, orientation and
            // flip shape the new process.
            this.currentGLProcess = currentFilter.getGLProcess(GLIOCamera.getCamera().getContext(),
                    GLIOCamera.getCamera().getScreenOrientation(),
                    GLIOCamera.getCamera().getFlip());
        }
    }

    public GLIOProcess getCachingGLProcess() {
        return cachingGLProcess;
    }

    public GLIOCaptureFilter getCachingFilter() {
        return cachingFilter;
    }

    public void setCachingFilter(GLIOCaptureFilter cachingFilter) {
        this.cachingFilter = cachingFilter;
    }

    public void setCachingGLProcess(GLIOProcess cachingGLProcess) {
        this.cachingGLProcess = cachingGLProcess;
    }

    /**
     * Retries until the filter is not the current one by reference, is not review-gated while that
     * unlock is missing, and has at least one process; every theme and filter list must be
     * non-empty, and the loops only exit once such a filter exists.
     */
    public GLIOCaptureFilter shuffleFilter() {
        GLIOCaptureFilter newFilter;

        do {
            do {
                GLIOCaptureTheme newTheme = themes.get(new Random().nextInt(themes.size()));
                newFilter = newTheme.getFilters().get(new Random().nextInt(newTheme.getFilters().size()));
            } while (newFilter == currentFilter || (newFilter.freeWithReview && !GLIOCapturePremiumService.getService().getFreed(GLIOCapturePremiumService.FreeType.FILTER)));
        } while (newFilter.getProcesses().size() == 0);

        return newFilter;
    }

    public void refreshCurrentGLProcess(Orientation screenOriention) {
        // The transform uses Flip.NONE whatever the camera's flip is.
        GLIOTransformMode transformMode = GLIOTransformMode.getTransformMode(screenOriention, Flip.NONE, 90, 1);

        // Only a group process is walked, and only its GLIOFilterImage steps that have
        // useTextureTransformMode set get the new mode; any other current process is left as is.
        if (currentGLProcess instanceof GLIOProcessGroup) {
            for (GLIOProcess process : ((GLIOProcessGroup) currentGLProcess).getProcesses()) {
                if (process instanceof GLIOFilterImage) {
                    GLIOFilterImage filterImageProcess = (GLIOFilterImage) process;
                    if (filterImageProcess.useTextureTransformMode) {
                        filterImageProcess.textureTransformMode = transformMode;
                    }
                }
            }
        }
    }

    /**
     * No work here, so releaseManager leaves the current and caching processes as they are.
     */
    public void release() {

    }
}
