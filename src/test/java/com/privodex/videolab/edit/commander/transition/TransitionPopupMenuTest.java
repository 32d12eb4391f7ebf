package com.privodex.videolab.edit.commander.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalContext;
import com.privodex.videolab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransitionPopupMenuTest {

    private TransitionPopupMenu menu;
    private View tapped;

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        // Inflated as the editor does before showing it on a transition.
        menu = (TransitionPopupMenu) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.av_transition_quick_menu, null);
        menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        menu.setOnEventListener((layout, view) -> tapped = view);
    }

    private static MotionEvent touch(int action, View view, int dx) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + dx, at[1] + 1, 0);
    }

    @Test
    public void pressingAnItemLightsItsRowAndReleasingInsideReportsIt() {
        View delete = menu.findViewById(R.id.av_transiotn_quick_menu_delete);
        View row = menu.findViewById(R.id.av_transition_popup_mid);

        delete.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, delete, 1));
        assertEquals(R.drawable.transition_pop_bg2_on, shadowOf(row.getBackground()).getCreatedFromResId());

        delete.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, delete, 1));
        assertEquals(R.drawable.transition_pop_bg2_off, shadowOf(row.getBackground()).getCreatedFromResId());
        assertNotNull(tapped);
        assertEquals(R.id.av_transiotn_quick_menu_delete, tapped.getId());
    }

    @Test
    public void releasingOutsideTheItemReportsNothing() {
        View modify = menu.findViewById(R.id.av_transiotn_quick_menu_modify);

        modify.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, modify, 1));
        modify.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, modify, modify.getWidth() + 50));

        assertEquals(R.drawable.transition_pop_bg1_off, shadowOf(menu.findViewById(R.id.av_transition_popup_top).getBackground()).getCreatedFromResId());
        assertNull(tapped);
    }
}
