// Stand-in for the svgandroid library (not served): reads the view box and the shape elements
// (path, polygon, rect, circle) of SVG files into PathUtil paths, as SVGUtil calls it.
package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.RectF;

import com.privodex.util.PathUtil;

import org.w3c.dom.Element;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    private static final Pattern TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final float CIRCLE_KAPPA = 0.5522848f;

    /**
     * The svg element's viewBox, or its width and height from 0,0 when it has none.
     */
    public static RectF getViewBox(Element svg) {
        String viewBox = svg.getAttribute("viewBox");
        if (!viewBox.isEmpty()) {
            float[] v = numbers(viewBox);
            return new RectF(v[0], v[1], v[0] + v[2], v[1] + v[3]);
        }
        return new RectF(0, 0, number(svg.getAttribute("width")), number(svg.getAttribute("height")));
    }

    /**
     * The shape of a path, polygon, rect or circle element as path commands.
     */
    public static PathUtil makeJBPath(Context context, Element element, String tagName) {
        PathUtil path = new PathUtil();
        switch (tagName) {
            case "path":
                parsePathData(element.getAttribute("d"), path);
                break;
            case "polygon": {
                float[] v = numbers(element.getAttribute("points"));
                for (int i = 0; i + 1 < v.length; i += 2) path.add(i == 0 ? 'M' : 'L', v[i], v[i + 1]);
                path.add('Z');
                break;
            }
            case "rect": {
                float x = number(element.getAttribute("x")), y = number(element.getAttribute("y"));
                float w = number(element.getAttribute("width")), h = number(element.getAttribute("height"));
                path.add('M', x, y);
                path.add('L', x + w, y);
                path.add('L', x + w, y + h);
                path.add('L', x, y + h);
                path.add('Z');
                break;
            }
            case "circle": {
                float cx = number(element.getAttribute("cx")), cy = number(element.getAttribute("cy")), r = number(element.getAttribute("r"));
                float k = r * CIRCLE_KAPPA;
                path.add('M', cx + r, cy);
                path.add('C', cx + r, cy + k, cx + k, cy + r, cx, cy + r);
                path.add('C', cx - k, cy + r, cx - r, cy + k, cx - r, cy);
                path.add('C', cx - r, cy - k, cx - k, cy - r, cx, cy - r);
                path.add('C', cx + k, cy - r, cx + r, cy - k, cx + r, cy);
                path.add('Z');
                break;
            }
            default:
                break;
        }
        return path;
    }

    /**
     * Splits SVG path data into commands; numbers after a command's own repeat it (after M, as L).
     */
    static void parsePathData(String data, PathUtil path) {
        Matcher matcher = TOKEN.matcher(data);
        char command = 0;
        java.util.List<Float> values = new java.util.ArrayList<>();
        while (true) {
            boolean found = matcher.find();
            String token = found ? matcher.group() : null;
            if (!found || Character.isLetter(token.charAt(0))) {
                if (command != 0) emit(path, command, values);
                if (!found) break;
                command = token.charAt(0);
                values.clear();
            } else {
                values.add(Float.parseFloat(token));
            }
        }
    }

    private static void emit(PathUtil path, char command, java.util.List<Float> values) {
        int count = argumentCount(Character.toUpperCase(command));
        if (count == 0) {
            path.add(command);
            return;
        }
        for (int i = 0; i + count <= values.size(); i += count) {
            float[] v = new float[count];
            for (int j = 0; j < count; j++) v[j] = values.get(i + j);
            char type = command;
            if (i > 0 && Character.toUpperCase(command) == 'M') type = Character.isLowerCase(command) ? 'l' : 'L';
            if (Character.toUpperCase(command) == 'A') {
                // Arcs are drawn as a line to their end point.
                path.add(Character.isLowerCase(command) ? 'l' : 'L', v[5], v[6]);
            } else {
                path.add(type, v);
            }
        }
    }

    private static int argumentCount(char command) {
        switch (command) {
            case 'M': case 'L': case 'T': return 2;
            case 'H': case 'V': return 1;
            case 'C': return 6;
            case 'S': case 'Q': return 4;
            case 'A': return 7;
            default: return 0;
        }
    }

    private static float[] numbers(String text) {
        Matcher matcher = TOKEN.matcher(text);
        java.util.List<Float> values = new java.util.ArrayList<>();
        while (matcher.find()) {
            if (!Character.isLetter(matcher.group().charAt(0))) values.add(Float.parseFloat(matcher.group()));
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = values.get(i);
        return result;
    }

    private static float number(String text) {
        float[] v = numbers(text);
        return v.length > 0 ? v[0] : 0;
    }
}
