/*
 * Checks when Pool reuses an object. The test subclass makes objects that match a request by its
 * size option. A free match is handed out again. A different size, an object named in the call, a
 * held object, or one pushed back with a delay is skipped until it is unheld or the Robolectric
 * clock passes the delay.
 */
package com.privodex.lang;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PoolTest {

    /** Objects keyed by their "size" option. */
    private static class SizedObject extends PoolObject {
        /**
         * This value is compared with a request's size in equalsOption to decide whether the
         * object can be reused.
         */
        private final Object mSize;

        SizedObject(OptionMap option) {
            super(option);
            mSize = option.get("size");
        }

        @Override
        public boolean equalsOption(OptionMap option) {
            return mSize.equals(option.get("size"));
        }
    }

    private final Pool pool = new Pool() {
        @Override
        protected PoolObject newObject(OptionMap option) {
            return new SizedObject(option);
        }
    };

    @Test
    public void heldOwnedOrDelayedObjectsAreNotHandedOut() {
        OptionMap small = new OptionMap("size", 1);
        PoolObject first = pool.poolObject(small);

        // The size matches and nothing holds first, so the pool returns it again.
        assertSame(first, pool.poolObject(small));
        assertNotSame(first, pool.poolObject(new OptionMap("size", 2)));
        // Naming first as the second argument keeps it from being handed out, so a new object is
        // made.
        assertNotSame(first, pool.poolObject(small, first));

        pool.holdObject(first);
        PoolObject second = pool.poolObject(small);
        assertNotSame(first, second);
        pool.unholdObject(first);
        assertSame(first, pool.poolObject(small));

        // first rests for 1000 ms, so the free object second is returned in the meantime.
        pool.pushObjectDelay(first, 1000L);
        assertSame(second, pool.poolObject(small));
        pool.holdObject(second);
        // With second held and first still resting, a third object has to be made.
        assertNotSame(first, pool.poolObject(small));
        // Moving the shadow clock on by 1000 ms ends the delay on first.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertSame(first, pool.poolObject(small));
    }
}
