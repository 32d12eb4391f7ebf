/*
 * Follows the shared PlayerService through one lifecycle. With no player, commands wait in a
 * sending cache. init makes the player and empties the cache. initPostLayout takes its rendering
 * layout from the play layout inside the base layout. After commandShutdown, commands are cached
 * again until commandRecover brings the player back. The destroy calls at the start and end keep
 * other tests' state out of the shared instance.
 */
package com.privodex.av.edit.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.av.edit.ui.PlayLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Test
    public void commandsWaitInTheSendingCacheUntilInitMakesThePlayer() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        PlayerService service = PlayerService.service();
        // Starts from no player, whatever earlier use left behind.
        service.destroy();

        service.commandPause();
        assertTrue(service.commandHasSendingCache());
        assertFalse(service.statePlayerIsNotNull());

        service.init(context);
        assertTrue(service.statePlayerIsNotNull());
        assertFalse(service.commandHasSendingCache());

        FrameLayout baseLayout = new FrameLayout(context);
        PlayLayout playLayout = new PlayLayout(context);
        baseLayout.addView(playLayout);
        service.initPostLayout(baseLayout);
        // The service must render into the play layout's own rendering layout.
        assertSame(service.getRenderingLayout(), playLayout.getRenderingLayout());

        service.commandShutdown();
        service.commandPause();
        assertTrue(service.commandHasSendingCache());
        // Recover is called with null, and is still expected to bring the player back and send the
        // cached pause.
        service.commandRecover(null);
        assertTrue(service.statePlayerIsNotNull());
        assertFalse(service.commandHasSendingCache());
        service.destroy();
    }
}
