package com.privodex.zlegacy.glio.capture.model;

import android.content.Context;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.zlegacy.glio.process.GLIOProcess;
import com.privodex.zlegacy.glio.process.GLIOProcessGroup;

import java.util.ArrayList;

/**
 * A capture filter of a theme: its name, whether it stays locked until the user has written a
 * review, and the class names of the GLIOProcess steps it runs, in order.
 */
public class GLIOCaptureFilter {

    public String name;
    public boolean freeWithReview;
    private final ArrayList<String> processes = new ArrayList<>();

    public ArrayList<String> getProcesses() {
        return processes;
    }

    /**
     * A new group running the filter's steps, each made through its no-argument constructor and
     * set to the orientation and flip. A step whose class cannot be made is left out.
     */
    public GLIOProcess getGLProcess(Context context, Orientation orientation, Flip flip) {
        GLIOProcessGroup group = new GLIOProcessGroup();
        for (String className : processes) {
            try {
                group.addProcess((GLIOProcess) Class.forName(className).getConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                e.printStackTrace();
            }
        }
        group.setOrientation(orientation);
        group.setFlip(flip);
        return group;
    }
}
