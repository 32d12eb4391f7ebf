/*
 * Tests TransformView's hit test and its one-finger drag on a 100×50 box centred at (200, 200),
 * scaled by 2 and turned 90 degrees. setUp gives the view layout params and a parent FrameLayout
 * and enables touches. It then calls refreshViewTransform after setting the centre, scale and
 * angle, so both tests start from that transform.
 */
package com.privodex.ui.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.geometry.Point;
import com.privodex.lang.OptionMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransformViewTest {

    private TransformView view;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        GlobalContext.register(RuntimeEnvironment.getApplication());

        OptionMap options = new OptionMap();
        // The options are read by key: the scale control button sits at the bottom right and the
        // border is 4 wide.
        options.put("scale_position", TransformControlButton.TransformControlPosition.BOTTOM_RIGHT);
        options.put("border_width", 4);
        view = new TransformView(context, new Rect(0, 0, 100, 50), options);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        new FrameLayout(context).addView(view);

        view.setViewCenter(new PointF(200, 200));
        view.setViewScale(2f);
        view.setViewAngle(90f);
        view.setTouchEventEnabled(true);
        view.refreshViewTransform();
    }

    @Test
    public void hitTestFollowsTheRotatedScaledBox() {
        // 100 x 50 at scale 2 turned a quarter: 100 wide and 200 high around (200, 200).
        assertTrue(view.containsPoint(new Point(200, 295)));
        // After the turn the box reaches 50 left and right of the centre and 100 above and below
        // it. So x 245 is inside and 255 outside, and y 295 is inside and 305 outside.
        assertTrue(view.containsPoint(new Point(245, 200)));
        assertFalse(view.containsPoint(new Point(255, 200)));
        assertFalse(view.containsPoint(new Point(200, 305)));
    }

    @Test
    public void oneFingerDragMovesTheCentreKeepingScaleAndAngle() {
        // The finger comes down at (200, 180), inside the box, and moves to (230, 140). That is a
        // move of (+30, −40), so the centre goes from (200, 200) to (230, 160).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 180, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 230, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 230, 140, 0));

        assertEquals(230f, view.getViewCenter().x, 0.01f);
        assertEquals(160f, view.getViewCenter().y, 0.01f);
        assertEquals(2f, view.getViewScale(), 0.0001f);
        assertEquals(90f, view.getViewAngle(), 0.0001f);
        // A plain drag leaves the resized flag unset.
        assertFalse(view.getResized());
    }

}
