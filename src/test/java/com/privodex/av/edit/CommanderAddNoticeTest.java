/*
 * Tests CommanderAddNotice.showNotice, which places a wrapped TextView as the last child of the
 * base layout, next to the play layout. Without forcing, a second call reuses the shown notice and
 * only changes its text. With the sixth argument true a new TextView replaces it, and in both
 * cases the base layout keeps two children. hideAllNotice then removes the notice and leaves only
 * the play layout.
 */
package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalContext;
import com.privodex.av.edit.ui.PlayLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommanderAddNoticeTest {

    /**
     * The notice is expected to be the base layout's last child, a wrapper whose first child is
     * the text view.
     */
    private static TextView notice(ViewGroup baseLayout) {
        View wrap = baseLayout.getChildAt(baseLayout.getChildCount() - 1);
        return (TextView) ((ViewGroup) wrap).getChildAt(0);
    }

    @Test
    public void aShownNoticeIsReusedUnlessForcedAndHideAllRemovesIt() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout baseLayout = new FrameLayout(context);
        PlayLayout playLayout = new PlayLayout(context);
        baseLayout.addView(playLayout);
        CommanderBase commander = new CommanderBase();

        CommanderAddNotice.showNotice(commander, baseLayout, playLayout, "10%", false, false, false);
        TextView first = notice(baseLayout);
        CommanderAddNotice.showNotice(commander, baseLayout, playLayout, "20%", false, false, false);
        assertSame(first, notice(baseLayout));
        assertEquals("20%", first.getText().toString());
        assertEquals(2, baseLayout.getChildCount());

        // The sixth argument is true here, so a new text view is expected in place of the old one
        // rather than a second notice.
        CommanderAddNotice.showNotice(commander, baseLayout, playLayout, "Reset", false, true, false);
        assertNotSame(first, notice(baseLayout));
        assertEquals(2, baseLayout.getChildCount());

        CommanderAddNotice.hideAllNotice();
        assertEquals(1, baseLayout.getChildCount());
    }
}
