/*
 * Drives playback of a MultiTrack. Every public call queues a command on one scheduled player
 * thread, so commands and the periodic frame ticks run one at a time and share the track, the GL
 * chain and the state in order. Play starts a fixed-rate tick that derives the time from the wall
 * clock and draws through renderFrame. It also starts a loop on a second thread that pulls mixed
 * PCM from AVTrackAudio into a streaming AudioTrack. Any change to the sound first stops that loop
 * and waits for it, then resumes it at the current time, and results reach callers as callbacks
 * and completions posted to the main thread.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.av.async.AVAPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.gl.GLTrackProcess;
import com.privodex.gl.GLLayout;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Plays a MultiTrack into a play layout. Every command runs in order on the player thread. While
 * playing, a frame is drawn at each tick of the standard video frame rate for the wall-clock time
 * since play began, and the track's mixed sound is written to an AudioTrack from an audio thread.
 * State events (PLAY, PAUSE, END, times) and completions are delivered on the main thread.
 */
public class AVPlayer {

    /**
     * Frames per write to the AudioTrack: each chunk is 1024 × 2 channels × 2 bytes = 4096 bytes,
     * about 23 ms at a 44100 Hz rate.
     */
    private static final int AUDIO_CHUNK_FRAMES = 1024;

    private final Context mContext;
    private final GLLayout mPlayLayout;
    private final AVAPlayerState.Callback mCallback;
    /**
     * Written on the player thread and read by callers and the main thread.
     */
    private final AVPlayerState mState = new AVPlayerState();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs every command and every frame tick on one thread, in the order they were queued.
     */
    private final ScheduledExecutorService mPlayerThread = Executors.newSingleThreadScheduledExecutor();
    /**
     * Runs only audioLoop, apart from the player thread, so its blocking writes do not hold up
     * commands or frame ticks while playing.
     */
    private final ExecutorService mAudioThread = Executors.newSingleThreadExecutor();

    private MultiTrack mTrack;
    private final AVTrackVideo mVideo;
    private AVTrackAudio mAudio;
    /**
     * Kept here by clip identifier so that rebuildAudio can apply them to each new AVTrackAudio;
     * without them a track change would reset every volume.
     */
    private final Map<Long, Float> mClipVolumes = new HashMap<>();
    private final Map<Long, Float> mClipMusicVolumes = new HashMap<>();
    private boolean mMuteMusic;
    private AudioTrack mAudioTrack;
    private GLTrackProcess mTrackProcess;

    /**
     * Set only while playing; pausePerform cancels it and clears it.
     */
    private ScheduledFuture<?> mFrameLoop;
    private Future<?> mAudioLoop;
    /**
     * Volatile because the player thread clears it to end the loop running on the audio thread.
     */
    private volatile boolean mAudioRunning;
    /**
     * Wall-clock nanos and track time at play start; frameTick derives the current time from both.
     */
    private long mPlayStartNanos;
    private long mPlayStartUs;
    /**
     * When true, seekTo draws in DIRECT mode; seekBegin sets it, and playPerform and seekConfirm
     * clear it.
     */
    private boolean mSeekMode;

    public AVPlayer(Context context, GLLayout playLayout, AVAPlayerState.Callback callback) {
        mContext = context;
        mPlayLayout = playLayout;
        mCallback = callback;
        mVideo = new AVTrackVideo(context, playLayout.getGLContext());
        // Streaming stereo 16-bit output at the codec's sample rate, sized to the minimum buffer;
        // it is reused for every play and released only by destroy.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, GlobalCodec.getAudioSampleRate(),
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(GlobalCodec.getAudioSampleRate(), AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);
    }

    public AVPlayerState getState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState.isPlaying();
    }

    public GLTrackProcess getTrackProcess() {
        return mTrackProcess;
    }

    /***********************************************************************************************
     * Track
     ***********************************************************************************************/

    /**
     * Takes a new track. full drops every decoded clip; otherwise clips whose identifier remains
     * are kept. The frame moves to time when given. Playing stops first.
     */
    public void changeMultiTrack(MultiTrack track, boolean full) {
        changeMultiTrack(track, full, null, null);
    }

    public void changeMultiTrack(MultiTrack track, boolean full, Time time, Runnable completion) {
        command(() -> {
            // Stops playing first, so neither the frame loop nor the audio loop uses the old track
            // while it is replaced.
            pausePerform();
            mTrack = track;
            mVideo.setTrack(track, full);
            // The old GL chain is destroyed before a new one is built for the new track.
            if (mTrackProcess != null) {
                mTrackProcess.destroy();
            }
            mTrackProcess = new GLTrackProcess(mPlayLayout.getGLContext(), track);
            mState.setTotalDuration(track.getTrackEndTimePassRanged());
            // Runs after mTrack is set, because the new mix is built from it.
            rebuildAudio();
            report(AVPlayerState.Event.TOTAL_TIME);
            // With no time given, the state keeps its old time and no frame is drawn.
            if (time != null) {
                mState.setTime(time);
                renderFrame(time.getValue(), AVTrackVideo.Mode.EXACT);
                report(AVPlayerState.Event.PLAYING_TIME);
            }
        }, completion);
    }

    /**
     * The clip changed (for example its transition): it is decoded anew and the frame redrawn.
     */
    public void updateClip(Clip clip) {
        command(() -> {
            mVideo.dropItem(clip.getIdentifier());
            renderFrame(mState.getTime().getValue(), AVTrackVideo.Mode.EXACT);
        }, null);
    }

    /**
     * The clip's pass ranges changed: its decoding and the sound are rebuilt.
     */
    public void refreshPassRange(AssetClip clip) {
        command(() -> {
            // Read before rebuildAudio stops the audio loop, to know whether to restart sound
            // afterwards; the frame ticks keep running meanwhile.
            boolean playing = mState.isPlaying();
            mVideo.dropItem(clip.getIdentifier());
            if (mTrack != null) {
                mState.setTotalDuration(mTrack.getTrackEndTimePassRanged());
            }
            rebuildAudio();
            // Restarts the loop at the current time only if it was playing.
            resumeAudio(playing);
        }, null);
    }

    /***********************************************************************************************
     * Play
     ***********************************************************************************************/

    public void play(Runnable completion) {
        command(this::playPerform, completion);
    }

    public void pause(Runnable completion) {
        command(this::pausePerform, completion);
    }

    /**
     * Plays from the range's start and stops at its end.
     */
    public void playRange(TimeRange range, Runnable completion) {
        command(() -> {
            pausePerform();
            mState.setPlayRange(range);
            mState.setTime(range.getStart());
            playPerform();
        }, completion);
    }

    /**
     * Stops playing and drops the play range.
     */
    public void playRangeCancel() {
        command(() -> {
            pausePerform();
            mState.setPlayRange(null);
        }, null);
    }

    private void playPerform() {
        // With no track, or when already playing, nothing changes and no PLAY event is sent.
        if (mTrack == null || mState.isPlaying()) {
            return;
        }
        // At or past the end, play starts over. Example: time 10 s with an end of 10 s restarts
        // from the range start, or from zero with no range.
        if (mState.getTime().getValue() >= mState.getEndTime().getValue()) {
            TimeRange range = mState.getPlayRange();
            mState.setTime(range != null ? range.getStart() : Time.zero());
        }
        mSeekMode = false;
        mState.setPlaying(true);
        // Recorded together: frameTick adds the elapsed wall-clock time to mPlayStartUs.
        mPlayStartUs = mState.getTime().getValue();
        mPlayStartNanos = System.nanoTime();

        if (mAudio != null) {
            mAudio.seekTo(mState.getTime());
            // flush drops samples left from before, so the sound starts at the new time.
            mAudioTrack.flush();
            mAudioTrack.play();
            // The flag is set before submitting, or the loop would exit at once.
            mAudioRunning = true;
            mAudioLoop = mAudioThread.submit(this::audioLoop);
        }
        // Period in microseconds: at 30 frames per second, 1000000 / 30 = 33333 µs, and the first
        // tick runs at once. Ticks are queued on the player thread between commands.
        mFrameLoop = mPlayerThread.scheduleAtFixedRate(this::frameTick, 0, 1000000L / GlobalFeature.getStandardVideoFrameRate(), TimeUnit.MICROSECONDS);
        report(AVPlayerState.Event.PLAY);
    }

    private void pausePerform() {
        if (!mState.isPlaying()) {
            return;
        }
        // Clearing the flag first makes any tick already queued return without drawing.
        mState.setPlaying(false);
        if (mFrameLoop != null) {
            // cancel(false) lets a running tick finish, which matters when frameTick itself calls
            // pausePerform at the end.
            mFrameLoop.cancel(false);
            mFrameLoop = null;
        }
        stopAudio();
        report(AVPlayerState.Event.PAUSE);
    }

    private void frameTick() {
        if (!mState.isPlaying()) {
            return;
        }
        // Example: started at 2,000,000 µs and 500,000,000 ns later, the time is 2,000,000 +
        // 500,000 = 2,500,000 µs. Because the time comes from the wall clock, late ticks skip
        // frames instead of slowing the play.
        long timeUs = mPlayStartUs + (System.nanoTime() - mPlayStartNanos) / 1000L;
        long endUs = mState.getEndTime().getValue();
        // Past the end, the exact frame at the end is drawn, playing stops, and END follows the
        // PAUSE event.
        if (timeUs >= endUs) {
            mState.setTime(Time.valueOf(endUs));
            renderFrame(endUs, AVTrackVideo.Mode.EXACT);
            pausePerform();
            report(AVPlayerState.Event.END);
            return;
        }
        mState.setTime(Time.valueOf(timeUs));
        // PLAY mode is used only here, while time moves forward; still frames use EXACT.
        renderFrame(timeUs, AVTrackVideo.Mode.PLAY);
        report(AVPlayerState.Event.PROGRESSING_TIME);
    }

    private void audioLoop() {
        // Runs on the audio thread until stopAudio clears the flag; each blocking write waits
        // until the AudioTrack takes the chunk, which paces the loop to the output rate.
        while (mAudioRunning) {
            byte[] pcm = mAudio.read(AUDIO_CHUNK_FRAMES);
            mAudioTrack.write(pcm, 0, pcm.length, AudioTrack.WRITE_BLOCKING);
        }
    }

    /**
     * Ends the audio thread's loop and waits for it, so the sound can be changed safely.
     */
    private void stopAudio() {
        mAudioRunning = false;
        if (mAudioLoop != null) {
            try {
                // Waits for the current write to finish, so mAudio is no longer read when the
                // caller changes or destroys it.
                mAudioLoop.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAudioLoop = null;
        }
        // pause and flush drop what is buffered, so a later resume does not play stale sound.
        mAudioTrack.pause();
        mAudioTrack.flush();
    }

    /***********************************************************************************************
     * Seek
     ***********************************************************************************************/

    /**
     * Starts a seek gesture: playing stops, and with seekMode the following seekTo calls draw the
     * nearest sync frame for speed.
     */
    public void seekBegin(boolean seekMode) {
        command(() -> {
            pausePerform();
            mSeekMode = seekMode;
        }, null);
    }

    public void seekTo(float ratio) {
        // Example: a total of 10 s and a ratio of 0.25 seek to 2.5 s.
        seekTo(mState.getTotalDuration().multiply(ratio));
    }

    public void seekTo(Time time) {
        // The time is the seek's at once, for callers that read it right after; the frame follows.
        mState.setTime(time);
        command(() -> {
            // Set again on the player thread, because commands queued before this one may have
            // changed the time in between.
            mState.setTime(time);
            renderFrame(time.getValue(), mSeekMode ? AVTrackVideo.Mode.DIRECT : AVTrackVideo.Mode.EXACT);
            report(AVPlayerState.Event.PLAYING_TIME);
        }, null);
    }

    public void seekConfirm(float ratio) {
        seekConfirm(mState.getTotalDuration().multiply(ratio));
    }

    public void seekConfirm(Time time) {
        seekConfirm(time, null);
    }

    /**
     * Ends the seek gesture at time with the exact frame drawn.
     */
    public void seekConfirm(Time time, Runnable completion) {
        mState.setTime(time);
        command(() -> {
            // Unlike seekTo, this stops playing and leaves seek mode, so the frame drawn is always
            // the exact one.
            pausePerform();
            mSeekMode = false;
            mState.setTime(time);
            renderFrame(time.getValue(), AVTrackVideo.Mode.EXACT);
            report(AVPlayerState.Event.PLAYING_TIME);
        }, completion);
    }

    public void seekEnd(Time time, Runnable completion) {
        seekConfirm(time, completion);
    }

    public void refreshFrame() {
        // Redraws the current time without reporting a time event.
        command(() -> renderFrame(mState.getTime().getValue(), AVTrackVideo.Mode.EXACT), null);
    }

    public void refreshFrame(Time time) {
        command(() -> {
            mState.setTime(time);
            renderFrame(time.getValue(), AVTrackVideo.Mode.EXACT);
            report(AVPlayerState.Event.PLAYING_TIME);
        }, null);
    }

    /***********************************************************************************************
     * Audio
     ***********************************************************************************************/

    public void setClipVolume(Long clipId, float volume) {
        command(() -> {
            // Stored even when there is no sound yet, so the next rebuildAudio applies it.
            mClipVolumes.put(clipId, volume);
            if (mAudio != null) {
                mAudio.setClipVolume(clipId, volume);
            }
        }, null);
    }

    /** The volume of the music while the clip plays. */
    public void setClipMusicVolume(long clipId, float volume) {
        command(() -> {
            mClipMusicVolumes.put(clipId, volume);
            if (mAudio != null) {
                mAudio.setClipMusicVolume(clipId, volume);
            }
        }, null);
    }

    public void setMuteMusicVolume(boolean mute) {
        command(() -> {
            mMuteMusic = mute;
            if (mAudio != null) {
                mAudio.setMuteMusic(mute);
            }
        }, null);
    }

    /** Removes the music addon with this identifier from the sound. */
    public void removeAudioItem(int identifier) {
        command(() -> {
            // Stops the loop before the entry list changes, because read walks that list on the
            // audio thread.
            boolean playing = mState.isPlaying();
            stopAudio();
            if (mAudio != null) {
                mAudio.removeMusic(identifier);
            }
            resumeAudio(playing);
        }, null);
    }

    public void removeAllAudioItem() {
        command(() -> {
            boolean playing = mState.isPlaying();
            stopAudio();
            if (mAudio != null) {
                mAudio.removeAllMusic();
            }
            resumeAudio(playing);
        }, null);
    }

    /**
     * Called only after the loop is stopped; it seeks the mix to the current time so the sound
     * stays in step with the frames.
     */
    private void resumeAudio(boolean playing) {
        if (playing && mAudio != null) {
            mAudio.seekTo(mState.getTime());
            mAudioTrack.play();
            mAudioRunning = true;
            mAudioLoop = mAudioThread.submit(this::audioLoop);
        }
    }

    private void rebuildAudio() {
        // The old mix must not be read while it is destroyed, so the loop stops first.
        stopAudio();
        if (mAudio != null) {
            mAudio.destroy();
            mAudio = null;
        }
        if (mTrack != null) {
            mAudio = new AVTrackAudio(mContext, mTrack, GlobalCodec.getAudioSampleRate());
            for (Map.Entry<Long, Float> entry : mClipVolumes.entrySet()) {
                mAudio.setClipVolume(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<Long, Float> entry : mClipMusicVolumes.entrySet()) {
                mAudio.setClipMusicVolume(entry.getKey(), entry.getValue());
            }
            mAudio.setMuteMusic(mMuteMusic);
        }
    }

    /***********************************************************************************************
     * Frame
     ***********************************************************************************************/

    /**
     * Draws the frame at timeUs into the play layout through the track's GL chain, which reads
     * the clips' frames in the given mode.
     */
    private void renderFrame(long timeUs, AVTrackVideo.Mode mode) {
        GLProcess.Option option = new GLProcess.Option();
        option.time = Time.valueOf(timeUs);
        // Set on every draw because the lambda captures the mode; the GL chain calls it for each
        // clip frame it needs.
        mTrackProcess.setFrameSource((clip, clipTime) -> mVideo.frameAt(clip, clipTime.getValue(), mode));
        // A null buffer leaves the layout's current picture as it is.
        GLBuffer buffer = mTrackProcess.processBuffer(null, option);
        if (buffer != null) {
            mPlayLayout.processBuffer(buffer);
        }
    }

    /***********************************************************************************************
     * Thread
     ***********************************************************************************************/

    /**
     * Runs the work on the player thread, then the completion on the main thread.
     */
    private void command(Runnable work, Runnable completion) {
        mPlayerThread.execute(() -> {
            // An exception in the work is printed and the completion is still posted, so callers
            // waiting on it are still called.
            try {
                work.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (completion != null) {
                mMainHandler.post(completion);
            }
        });
    }

    private void report(AVPlayerState.Event event) {
        if (mCallback != null) {
            // The state is read when the main thread runs the callback, so it can be newer than
            // the event it comes with.
            mMainHandler.post(() -> mCallback.onStateChanged(this, mState, event));
        }
    }

    /**
     * Stops playing and releases the decoders, the sound and the threads.
     */
    public void destroy() {
        command(() -> {
            pausePerform();
            mVideo.destroy();
            if (mTrackProcess != null) {
                mTrackProcess.destroy();
                mTrackProcess = null;
            }
            if (mAudio != null) {
                mAudio.destroy();
                mAudio = null;
            }
            mAudioTrack.release();
        }, null);
        // shutdown still runs the release command already queued but takes no new commands, so
        // calls after destroy are refused by the executor.
        mPlayerThread.shutdown();
        mAudioThread.shutdown();
    }
}
