/*
 * Holds a list of SVG-style path commands and rewrites it in place through a pipeline. add builds
 * the list, then removeRelativePoint turns every command into absolute M, L, C, Q or Z. After
 * that, flatten can turn curves into lines, fillInRect can map points into a rect, and
 * createAndroidPath can build the Path. The later steps only understand the absolute letters and
 * read values as x,y pairs, so removeRelativePoint must run first. mCommands is replaced by each
 * rewrite, so lists taken earlier from getCommands go stale.
 */
package com.privodex.util;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * An SVG-style path as a list of commands (M, L, H, V, C, S, Q, T, Z; lower case for relative
 * points) that can be made absolute, flattened into lines, fitted from its view box into a rect
 * and turned into an android.graphics.Path.
 */
public class PathUtil {

    /**
     * Higher values give smoother curves but more L commands. Each curve adds exactly this many.
     */
    private static final int FLATTEN_STEPS = 16;

    /**
     * One command letter and its numbers.
     */
    public static class Command {
        public char type;
        public float[] values;

        public Command(char type, float... values) {
            this.type = type;
            this.values = values;
        }
    }

    private List<Command> mCommands = new ArrayList<>();
    private RectF mViewBox;

    /**
     * Each call adds one command whose numbers describe a single segment. removeRelativePoint
     * reads only the first group of numbers for its letter.
     */
    public void add(char type, float... values) {
        mCommands.add(new Command(type, values));
    }

    /**
     * Returns the live list, so changes to it change the path.
     */
    public List<Command> getCommands() { return mCommands; }

    /**
     * The rect is kept by reference and read by fillInRect; with none set, fillInRect leaves
     * points unscaled.
     */
    public void setViewBox(RectF viewBox) { mViewBox = viewBox; }

    /**
     * Rewrites every command with absolute points as M, L, C, Q or Z.
     */
    public void removeRelativePoint() {
        List<Command> result = new ArrayList<>();
        // x,y is the current point, startX,startY is the start of the subpath that Z returns to,
        // and controlX,controlY is the last control point, which S and T reflect.
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        char previous = 0;
        for (Command command : mCommands) {
            boolean relative = Character.isLowerCase(command.type);
            char type = Character.toUpperCase(command.type);
            float[] v = command.values.clone();
            // Relative letters are offset from the current point. For example, at (10,20) "l 5 5"
            // becomes L 15 25; absolute letters add 0.
            float ox = relative ? x : 0, oy = relative ? y : 0;
            switch (type) {
                case 'M':
                    // The start of the subpath is remembered so that a later Z can return there.
                    x = v[0] + ox; y = v[1] + oy; startX = x; startY = y;
                    result.add(new Command('M', x, y));
                    break;
                case 'L':
                    x = v[0] + ox; y = v[1] + oy;
                    result.add(new Command('L', x, y));
                    break;
                case 'H':
                    x = v[0] + ox;
                    // H and V become L commands that keep the other coordinate. For example, at
                    // (10,20) "H 30" becomes L 30 20.
                    result.add(new Command('L', x, y));
                    break;
                case 'V':
                    y = v[0] + oy;
                    result.add(new Command('L', x, y));
                    break;
                case 'C':
                    result.add(new Command('C', v[0] + ox, v[1] + oy, v[2] + ox, v[3] + oy, v[4] + ox, v[5] + oy));
                    // The second control point is kept so that a following S can mirror it.
                    controlX = v[2] + ox; controlY = v[3] + oy; x = v[4] + ox; y = v[5] + oy;
                    break;
                case 'S': {
                    // S reflects the previous cubic's second control point about the current
                    // point. For example, current (10,10) and control (6,8) give (14,12). When no
                    // C came before, the current point itself is used.
                    float c1x = previous == 'C' ? 2 * x - controlX : x, c1y = previous == 'C' ? 2 * y - controlY : y;
                    result.add(new Command('C', c1x, c1y, v[0] + ox, v[1] + oy, v[2] + ox, v[3] + oy));
                    controlX = v[0] + ox; controlY = v[1] + oy; x = v[2] + ox; y = v[3] + oy;
                    // type is recorded as C so that S after S keeps reflecting.
                    type = 'C';
                    break;
                }
                case 'Q':
                    result.add(new Command('Q', v[0] + ox, v[1] + oy, v[2] + ox, v[3] + oy));
                    controlX = v[0] + ox; controlY = v[1] + oy; x = v[2] + ox; y = v[3] + oy;
                    break;
                case 'T': {
                    // T reflects the previous quadratic control point the same way, and falls back
                    // to the current point when no Q came before.
                    float cx = previous == 'Q' ? 2 * x - controlX : x, cy = previous == 'Q' ? 2 * y - controlY : y;
                    result.add(new Command('Q', cx, cy, v[0] + ox, v[1] + oy));
                    // The derived control is stored, which lets a chain of T commands keep
                    // reflecting.
                    controlX = cx; controlY = cy; x = v[0] + ox; y = v[1] + oy;
                    type = 'Q';
                    break;
                }
                case 'Z':
                    result.add(new Command('Z'));
                    // After Z the current point returns to the subpath start, so a following
                    // relative command is measured from there.
                    x = startX; y = startY;
                    break;
                // Other letters, such as A, add no command. They still become previous, which
                // stops a following S or T from reflecting.
                default:
                    break;
            }
            previous = type;
        }
        mCommands = result;
    }

    /**
     * Replaces the curves of an absolute path with FLATTEN_STEPS line segments each.
     */
    public void flatten() {
        List<Command> result = new ArrayList<>();
        // Curves start from the last end point, so the path must begin with a command that sets
        // one, usually M.
        float x = 0, y = 0;
        for (Command command : mCommands) {
            float[] v = command.values;
            if (command.type == 'C' || command.type == 'Q') {
                // Steps run from 1, because t = 0 is the current point, which is already drawn.
                for (int step = 1; step <= FLATTEN_STEPS; step++) {
                    float t = step / (float) FLATTEN_STEPS, u = 1 - t;
                    float px, py;
                    if (command.type == 'C') {
                        // This is the cubic Bernstein form. At t = 0.5 it gives (x + 3·c1 + 3·c2 +
                        // end) / 8.
                        px = u * u * u * x + 3 * u * u * t * v[0] + 3 * u * t * t * v[2] + t * t * t * v[4];
                        py = u * u * u * y + 3 * u * u * t * v[1] + 3 * u * t * t * v[3] + t * t * t * v[5];
                    } else {
                        // This is the quadratic form. At t = 0.5 it gives (x + 2·control + end) /
                        // 4.
                        px = u * u * x + 2 * u * t * v[0] + t * t * v[2];
                        py = u * u * y + 2 * u * t * v[1] + t * t * v[3];
                    }
                    result.add(new Command('L', px, py));
                }
            } else {
                // M, L and Z are kept as the same Command objects, not copies.
                result.add(command);
            }
            // The last value pair of any command is its end point. Z has no values, so the current
            // point is left as it was.
            if (v.length >= 2) {
                x = v[v.length - 2];
                y = v[v.length - 1];
            }
        }
        mCommands = result;
    }

    /**
     * Maps the points of an absolute path from the view box onto the rect.
     */
    public void fillInRect(RectF rect) {
        RectF viewBox = mViewBox != null ? mViewBox : rect;
        // Each axis scales on its own, so the aspect ratio is not kept. For example, a view box of
        // 0–24 mapped to 100–148 gives a scale of 2, and x 6 becomes 112.
        float scaleX = rect.width() / viewBox.width(), scaleY = rect.height() / viewBox.height();
        for (Command command : mCommands) {
            // Values are rewritten in place and every pair, control points included, is treated as
            // a point. Calling this twice maps the path twice.
            for (int i = 0; i + 1 < command.values.length; i += 2) {
                command.values[i] = rect.left + (command.values[i] - viewBox.left) * scaleX;
                command.values[i + 1] = rect.top + (command.values[i + 1] - viewBox.top) * scaleY;
            }
        }
    }

    /**
     * The path of the absolute commands.
     */
    public Path createAndroidPath() {
        Path path = new Path();
        for (Command command : mCommands) {
            float[] v = command.values;
            switch (command.type) {
                case 'M': path.moveTo(v[0], v[1]); break;
                case 'L': path.lineTo(v[0], v[1]); break;
                case 'C': path.cubicTo(v[0], v[1], v[2], v[3], v[4], v[5]); break;
                case 'Q': path.quadTo(v[0], v[1], v[2], v[3]); break;
                case 'Z': path.close(); break;
                // Letters other than the absolute five are skipped, which is why relative or
                // shorthand commands must be resolved first.
                default: break;
            }
        }
        return path;
    }
}
