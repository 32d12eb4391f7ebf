/*
 * Wraps a single AVPlayer behind command methods, each of which becomes a Consumer<AVPlayer>
 * routed through send, so callers never check whether the player exists. The state is shared
 * through the process-wide instance from service(): the rendering layout, the player, the last
 * track handed over and the cache of pending commands. commandShutdown and commandRecover swap the
 * player out while keeping the layout, the listeners and that track. destroy resets everything
 * except the registered callbacks.
 */
package com.privodex.av.edit.service;

import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.av.async.AVAPlayerState;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.GLView;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The editor's one player. init makes the player with its own rendering layout (a GLLayout),
 * which initPostLayout puts into the first play layout of the editor's layout. Commands given
 * while there is no player (before init, or after commandShutdown) are kept in a sending cache
 * and sent, in order, once it is made. Player events and render-surface events are passed on to
 * the registered callbacks.
 */
public class PlayerService implements AVAPlayerState.Callback, GLView.RenderSurfaceListener {

    public interface EventCallback {
        void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap);
    }

    /**
     * Created lazily by service() and never cleared, so destroy followed by init reuses the same
     * instance.
     */
    private static PlayerService sService;

    public static PlayerService service() {
        if (sService == null) {
            sService = new PlayerService();
        }
        return sService;
    }

    private Context mContext;
    private GLLayout mGLLayout;
    private AVPlayer mPlayer;

    /**
     * The last track passed to commandChangeMultiTrack. It is kept even while the player is gone,
     * so commandRecover can load it again.
     */
    private MultiTrack mTrack;
    /**
     * Commands waiting for a player, kept in the order send received them. The list is emptied as
     * soon as createPlayer replays them.
     */
    private final List<Consumer<AVPlayer>> mSendingCache = new ArrayList<>();

    private final List<EventCallback> mEventCallbacks = new ArrayList<>();
    private final List<GLView.RenderSurfaceListener> mRenderSurfaceListeners = new ArrayList<>();

    /** Makes the rendering layout and the player, once; then sends the cached commands. */
    public void init(Context context) {
        // Only the player is checked here. After commandShutdown, a call to init builds a fresh
        // GLLayout as well as the player.
        if (mPlayer != null) {
            return;
        }
        mContext = context;
        mGLLayout = new GLLayout(context);
        // This service receives surface events first and relays them to its own listeners.
        mGLLayout.setRenderSurfaceListener(this);
        createPlayer();
    }

    /** Puts the rendering layout into the first play layout under the given layout. */
    public void initPostLayout(View baseLayout) {
        // The depth-first search picks the first PlayLayout in child order. If none is found, or
        // init has not run yet, nothing is attached.
        PlayLayout playLayout = findPlayLayout(baseLayout);
        if (playLayout != null && mGLLayout != null) {
            playLayout.setRenderingLayout(mGLLayout);
        }
    }

    public GLLayout getRenderingLayout() {
        return mGLLayout;
    }

    private void createPlayer() {
        // mPlayer is set before the replay, so any send made while replaying runs at once instead
        // of going back into the cache.
        mPlayer = new AVPlayer(mContext, mGLLayout, this);
        // The cache is copied and cleared first, so it is already empty while the commands run and
        // commandHasSendingCache reports false.
        List<Consumer<AVPlayer>> cache = new ArrayList<>(mSendingCache);
        mSendingCache.clear();
        for (Consumer<AVPlayer> command : cache) {
            command.accept(mPlayer);
        }
    }

    private static PlayLayout findPlayLayout(View view) {
        if (view instanceof PlayLayout) {
            return (PlayLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PlayLayout found = findPlayLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the command now, or caches it until the player exists. */
    private void send(Consumer<AVPlayer> command) {
        // For example, if commandPause and then commandSeekTo are called before init, both are
        // cached, and createPlayer applies them in that order.
        if (mPlayer != null) {
            command.accept(mPlayer);
        } else {
            mSendingCache.add(command);
        }
    }

    /** Drops the player and the cache; the callbacks stay registered. */
    public void destroy() {
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
        if (mGLLayout != null) {
            mGLLayout.setRenderSurfaceListener(null);
            mGLLayout = null;
        }
        // Commands cleared here are lost; a later init does not replay them.
        mSendingCache.clear();
        mTrack = null;
    }

    /***********************************************************************************************
     * Callbacks
     **********************************************************************************************/

    public void addEventCallback(EventCallback callback) {
        // Duplicates are skipped, so each callback receives every event once.
        if (!mEventCallbacks.contains(callback)) {
            mEventCallbacks.add(callback);
        }
    }

    public void removeEventCallback(EventCallback callback) {
        mEventCallbacks.remove(callback);
    }

    public void addRenderSurfaceListener(GLView.RenderSurfaceListener listener) {
        if (!mRenderSurfaceListeners.contains(listener)) {
            mRenderSurfaceListeners.add(listener);
        }
    }

    public void removeRenderSurfaceListener(GLView.RenderSurfaceListener listener) {
        mRenderSurfaceListeners.remove(listener);
    }

    @Override
    public void onStateChanged(AVPlayer player, AVPlayerState state, AVPlayerState.Event event) {
        // Loops over a copy, so a callback may add or remove callbacks during dispatch without
        // breaking the loop. The optionMap passed from here is always null.
        for (EventCallback callback : new ArrayList<>(mEventCallbacks)) {
            callback.onPlayerServiceEvent(player, event, null);
        }
    }

    @Override
    public void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int surfaceWidth, int surfaceHeight) {
        // Same copy-then-dispatch pattern as for the event callbacks, used in all four surface
        // relays.
        for (GLView.RenderSurfaceListener listener : new ArrayList<>(mRenderSurfaceListeners)) {
            listener.onRenderSurfaceAvailable(context, surfaceWindow, surface, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int surfaceWidth, int surfaceHeight) {
        for (GLView.RenderSurfaceListener listener : new ArrayList<>(mRenderSurfaceListeners)) {
            listener.onRenderSurfaceSizeChanged(context, surfaceWindow, surface, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, boolean zeroTime) {
        for (GLView.RenderSurfaceListener listener : new ArrayList<>(mRenderSurfaceListeners)) {
            listener.onRenderSurfaceUpdated(context, surfaceWindow, surface, zeroTime);
        }
    }

    @Override
    public void onRenderSurfaceDestroyed(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface) {
        for (GLView.RenderSurfaceListener listener : new ArrayList<>(mRenderSurfaceListeners)) {
            listener.onRenderSurfaceDestroyed(context, surfaceWindow, surface);
        }
    }

    /***********************************************************************************************
     * State
     **********************************************************************************************/

    public AVPlayer getPlayer() {
        return mPlayer;
    }

    public boolean statePlayerIsNotNull() {
        return mPlayer != null;
    }

    public boolean stateIsPlaying() {
        // Returns false when there is no player. The other state reads below fall back to zero in
        // the same case.
        return mPlayer != null && mPlayer.isPlaying();
    }

    public boolean commandHasSendingCache() {
        return !mSendingCache.isEmpty();
    }

    public Time getTime() {
        // Returns Time.zero() when there is no player, for example between commandShutdown and
        // commandRecover.
        return mPlayer != null ? mPlayer.getState().getTime() : Time.zero();
    }

    public double getTimeSeconds() {
        return getTime().getSeconds();
    }

    public double getTimeRatio() {
        return mPlayer != null ? mPlayer.getState().getTimeRatio() : 0.0;
    }

    public Time getTotalDuration() {
        return mPlayer != null ? mPlayer.getState().getTotalDuration() : Time.zero();
    }

    public double getTotalDurationSeconds() {
        return getTotalDuration().getSeconds();
    }

    /***********************************************************************************************
     * Commands
     **********************************************************************************************/

    public void commandChangeMultiTrack(MultiTrack track, boolean full, Runnable completion) {
        commandChangeMultiTrack(track, full, null, completion);
    }

    public void commandChangeMultiTrack(MultiTrack track, boolean full, Time time, Runnable completion) {
        // The track is stored when the call is made, before the command runs, so commandRecover
        // uses the latest track even if it was given while no player existed.
        mTrack = track;
        // time may be null, which is what the four-argument overload passes.
        send(player -> player.changeMultiTrack(track, full, time, completion));
    }

    public void commandRefreshFrame() {
        send(AVPlayer::refreshFrame);
    }

    public void commandRefreshFrame(Time time, Runnable completion) {
        send(player -> player.seekConfirm(time, completion));
    }

    /** Redraws the current frame; GLTrackProcess offers no switch for its addons, so only the redraw is done. */
    public void commandIgnoringAddonProcessAndRefreshFrame(boolean ignoring) {
        commandRefreshFrame();
    }

    public void commandRefreshPassRange(AssetClip clip, Runnable completion, boolean refreshFrame) {
        send(player -> {
            player.refreshPassRange(clip);
            if (refreshFrame) {
                player.refreshFrame();
            }
            // The completion is routed through pause, so it fires only once the player has paused,
            // after the pass-range refresh and the optional redraw.
            if (completion != null) {
                player.pause(completion);
            }
        });
    }

    public void commandPause() {
        commandPause(null);
    }

    public void commandPause(Runnable completion) {
        send(player -> player.pause(completion));
    }

    /** Pauses while playing, else plays from the current time. */
    public void commandPlayPause() {
        commandPlayPause(null);
    }

    /** Pauses while playing, else plays from the given time (the current one when null). */
    public void commandPlayPause(Time time) {
        send(player -> {
            // The choice is made when the command runs, not when it is sent, so a cached toggle
            // acts on the player's state at replay time.
            if (player.isPlaying()) {
                player.pause(null);
            } else {
                if (time != null) {
                    // The seek happens only on the play branch; a time given while the player is
                    // playing is not used.
                    player.seekConfirm(time);
                }
                player.play(null);
            }
        });
    }

    public void commandPlayRange(TimeRange range) {
        commandPlayRange(range, null);
    }

    public void commandPlayRange(TimeRange range, Runnable completion) {
        send(player -> player.playRange(range, completion));
    }

    public void commandPlayRangeCancel() {
        send(AVPlayer::playRangeCancel);
    }

    public void commandSeekBegin(boolean seekMode) {
        send(player -> player.seekBegin(seekMode));
    }

    public void commandSeekTo(Time time) {
        send(player -> player.seekTo(time));
    }

    public void commandSeekConfirm(Time time) {
        send(player -> player.seekConfirm(time));
    }

    /** Releases the player (for the encoder, which draws into the same layout); commandRecover makes it again. */
    public void commandShutdown() {
        // Unlike destroy, this keeps the layout, the cache and mTrack, so commands sent meanwhile
        // are cached until commandRecover.
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /** Makes the player again after commandShutdown, on the last track at time zero. */
    public void commandRecover(Runnable completion) {
        if (mPlayer == null && mGLLayout != null) {
            // createPlayer replays the cached commands first. The stored track is then loaded
            // again from time zero with full set to true, and completion is passed to that load.
            createPlayer();
            if (mTrack != null) {
                mPlayer.changeMultiTrack(mTrack, true, Time.zero(), completion);
                return;
            }
        }
        // This is reached when a player already existed, when there was no layout, or when no
        // track was stored. In each of these cases the completion still runs at once.
        if (completion != null) {
            completion.run();
        }
    }
}
