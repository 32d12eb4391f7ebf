/*
 * Checks that Transition.validateDuration caps a transition at half of a 2 s clip, which is 1 s. A
 * 1.5 s transition comes back as 1.0 s, a 0.4 s one is kept, and a ComplexTransition's asset
 * transition is shortened along with it.
 */
package com.privodex.av.multitrack.transition;

import static org.junit.Assert.assertEquals;

import com.privodex.av.multitrack.Clip;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionTest {

    @Test
    public void validateDurationCapsTheTransitionAtHalfItsClip() {
        Clip clip = new Clip();
        clip.setDuration(new Time(2.0));
        Transition longTransition = new Transition("fade", "basic", new TimeRange(Time.zero(), new Time(1.5)), null, null);
        Transition shortTransition = new Transition("fade", "basic", new TimeRange(Time.zero(), new Time(0.4)), null, null);

        assertEquals(Time.valueFrom(1.0), Transition.validateDuration(clip, longTransition).getDuration().getValue());
        // validateDuration shortens a clone, so the transition passed in keeps its 1.5 s.
        assertEquals(Time.valueFrom(1.5), longTransition.getDuration().getValue());
        assertEquals(Time.valueFrom(0.4), Transition.validateDuration(clip, shortTransition).getDuration().getValue());

        // A complex transition's video source is shortened with it.
        ComplexTransition complex = new ComplexTransition("spin", "complex", new TimeRange(Time.zero(), new Time(1.5)), null, null);
        // The cast holds because clone goes through Object.clone, which keeps the runtime class.
        ComplexTransition validated = (ComplexTransition) Transition.validateDuration(clip, complex);
        assertEquals(Time.valueFrom(1.0), validated.getAssetTransition().getDuration().getValue());
    }
}
