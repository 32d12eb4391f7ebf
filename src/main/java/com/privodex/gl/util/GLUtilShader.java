/*
 * Compiles vertex and fragment sources and links them into a GL program, logging the GL info log
 * and returning 0 on any failure. ExtUtil adapts a fragment source so it samples an external OES
 * texture.
 */
package com.privodex.gl.util;

import android.opengl.GLES20;

import com.privodex.lang.Log;

/**
 * Compiles and links shader programs.
 */
public class GLUtilShader {

    private static final String TAG = "GLUtilShader";

    /**
     * Rewrites shaders that read inputTexture as a sampler2D so they read an external OES texture
     * (a SurfaceTexture frame) instead.
     */
    public static class ExtUtil {

        public static String fragmentTextOESInputTexture(String fragmentText) {
            // The extension line is put before all other text, since GLSL needs it ahead of the
            // shader's code. Only the exact declaration "uniform sampler2D inputTexture;" is
            // swapped, so other spacing leaves the source unchanged.
            return "#extension GL_OES_EGL_image_external : require\n"
                    + fragmentText.replace("uniform sampler2D inputTexture;", "uniform samplerExternalOES inputTexture;");
        }
    }

    /**
     * Compiles both shaders and links them into a program. On a compile or link error the GL log
     * is reported and 0 (no program) is returned; the shaders are deleted once linked.
     */
    public static int loadProgram(String vertexText, String fragmentText) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexText);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentText);
        // Callers test for 0 to see that no program was made.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);

        // Deleting attached shaders only flags them; GL frees them when the program itself is
        // deleted, so the linked program still works.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "LINK ERROR: " + GLES20.glGetProgramInfoLog(program));
            // The failed program is deleted before 0 is returned, so a failed link holds no
            // program object.
            GLES20.glDeleteProgram(program);
            return 0;
        }

        return program;
    }

    private static int loadShader(int type, String text) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, text);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);

        if (status[0] != GLES20.GL_TRUE) {
            // The full source is logged with the error so the line numbers in the GL message can
            // be matched to it.
            Log.e(TAG, "COMPILE ERROR: " + GLES20.glGetShaderInfoLog(shader) + "\n" + text);
            GLES20.glDeleteShader(shader);
            return 0;
        }

        return shader;
    }
}
