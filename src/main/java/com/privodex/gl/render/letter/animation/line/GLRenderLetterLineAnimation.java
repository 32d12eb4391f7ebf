/*
 * Letter animation base that either starts fresh on a GL context with a length in seconds or is
 * built from an existing animation by the superclass's copying constructor.
 */
package com.privodex.gl.render.letter.animation.line;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

/**
 * Base of the letter animations that move the text line by line.
 */
public class GLRenderLetterLineAnimation extends GLRenderLetterAnimation {

    /**
     * @param duration the animation's length in seconds
     */
    public GLRenderLetterLineAnimation(GLContext glContext, double duration) {
        super(glContext);
        // Only this constructor sets mDuration. The copying constructor leaves every field to the
        // superclass.
        mDuration = new Time(duration);
    }

    public GLRenderLetterLineAnimation(GLRenderLetterAnimation animation) {
        super(animation);
    }
}
