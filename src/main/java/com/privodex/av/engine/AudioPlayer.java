/*
 * Plays one audio item at a time through a stereo, 16-bit, 44.1 kHz AudioTrack, driven by a single
 * background loop that the constructor starts. setAudioItem turns an option map into an AssetInfo
 * and an AudioItem, and keeps the current item when nothing has changed. The loop reads buffers
 * from that item, resamples them when needed, applies volume with fade-in and fade-out, writes
 * them to the track and reports progress to a listener. The volatile flags mPause and mDestroyed,
 * set by setPlayPause and destroy, gate the loop, and mAudioSync guards item access between the
 * loop and resetAudioItem. When the item ends, the loop either seeks back to zero or pauses itself
 * and sends a PAUSE event.
 */
package com.privodex.av.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;

import com.privodex.GlobalCodec;
import com.privodex.av.engine.data.AssetInfo;
import com.privodex.av.engine.data.AudioBuffer;
import com.privodex.av.engine.model.AudioItem;
import com.privodex.av.engine.process.JBAudioMixer;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private final static int TEST_MAX_SPEED = 1;

    /**
     * Only feeds bufferSizeHint in makeAudioTrack(). The track is built with the larger of that hint
     * and the minimum buffer size.
     */
    private final static int APPLICATION_AUDIO_PERIOD_MS = 200;

    /**********************************************************/
    /******************** Audio Playback **********************/
    /**********************************************************/

    public enum Event {
        /**
         * Sent every third written buffer, with the current position and a progress value clamped
         * to 0..1.
         */
        PLAY,
        /**
         * Sent when a non-looping item reaches its end, with progress 1.0 and the end of the
         * item's time range.
         */
        PAUSE
    };

    Context mContext;
    private JBAudioMixer mJBAudioMixer;

    private AudioTrack mAudioTrack;
    AudioManager mAudioManager;
    /**
     * Set only by destroy; it ends the outer playback loop, so the submitted task returns.
     */
    volatile boolean mDestroyed = false;
    /**
     * Starts true, so nothing plays until setPlayPause(true). The inner loop runs only while this
     * is false, and the loop sets it itself when a non-looping item ends.
     */
    volatile boolean mPause = true;
    /**
     * Nanosecond origin for playback time; setPlayPause derives it from mAudioElapsed multiplied
     * by 1000.
     */
    volatile long mAudioStarted = 0l;
    /**
     * Position in the item, measured from the first buffer's timestamp. It is compared with
     * AssetInfo.endTime and with the fade durations, so all of these share one unit.
     */
    volatile long mAudioElapsed = 0l;
    volatile boolean mIsLoop = false;

    /**
     * One core and one maximum thread with a queue of 500; only the playback loop is submitted,
     * and it holds the thread until mDestroyed is set.
     */
    private ThreadPoolExecutor mDecoderThreadExecutor;

    // Lock used by the playback thread to wait between buffers
    final Object mAudioSync= new Object();

    /**
     * Holds the current item, or null between resetAudioItem and the next setAudioItem; destroy
     * drops the reference itself, and setAudioItem recreates it.
     */
    private AtomicReference<AudioItem> mAudioItem;

    /**
     * Called on the playback thread while mAudioSync is held, so a slow listener delays the next
     * buffer write.
     */
    public interface OnEventListener {
        void onAudioPlayerEvented(AudioPlayer player, Time time, float progress, Event event);
    }
    public void setOnEventListener(OnEventListener listener) {
        this.mEventListener = listener;
    }
    protected OnEventListener mEventListener;

    protected boolean mIsFadeIn = false;
    protected Time mFadeInDuration = new Time();
    protected boolean mIsFadeOut = false;
    protected Time mFadeOutDuration = new Time();
    /**
     * Base gain handed to changeVolumeByShort with every buffer; it starts at
     * getDefaultAudioVolume().
     */
    protected float mAudioVolume;

    /**
     * The item's elapsed time, minus the offset, read at the first written buffer; later readings
     * subtract it so that mAudioElapsed counts from zero.
     */
    protected long mElapseGap = 0l;
    /**
     * Buffers written since the item was set. Zero marks the next buffer as the calibration point
     * for mElapseGap, and the count also spaces out PLAY events.
     */
    protected long mAudioFrameCount = 0L;

    public void modifyAudioItem(HashMap<String, Object> config) {

    }

    public float getDefaultAudioVolume() {
        return 0.6f;
    }

    /**
     * Order matters here: the track must exist before the mixer wraps it, and the executor must
     * exist before startThread, which submits nothing when the executor is null.
     */
    public AudioPlayer(Context context) {
        Log.aInit();

        mContext = context;
        mAudioVolume = getDefaultAudioVolume();
        mAudioItem = new AtomicReference<AudioItem>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        makeAudioTrack();

        if( mDecoderThreadExecutor == null ) {
            LinkedBlockingQueue<Runnable> audioQueue = new LinkedBlockingQueue<Runnable>(500);
            mDecoderThreadExecutor = new ThreadPoolExecutor(1,
                    1, 1, TimeUnit.MINUTES, audioQueue);
        }

        mJBAudioMixer = new JBAudioMixer(mAudioTrack);

        startThread();

    }

    /**
     * Raising mPause and mDestroyed makes the loop leave both while-loops at its next check.
     * shutdown does not interrupt the running task, so the loop ends through these flags alone.
     */
    public void destroy() {
        Log.aDestroy();

        mContext = null;

        try {
            mPause = true;
            mDestroyed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( mJBAudioMixer != null) {
            mJBAudioMixer.destroy();
            mJBAudioMixer = null;
        }

        if( mAudioTrack != null ) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if( mDecoderThreadExecutor != null ) {
            try {
                mDecoderThreadExecutor.shutdown();
                mDecoderThreadExecutor = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // The item is destroyed and the reference dropped; when no item is set, the reference
        // object is kept.
        if( mAudioItem != null  && mAudioItem.get() != null) {
            mAudioItem.get().destroy();
            mAudioItem = null;
        }

        mAudioManager = null;
        mEventListener = null;
    }

    /**
     * Every key is optional. Absent keys fall back to zero ranges, no fade-in, fade-out on and
     * looping on. Values are cast directly, so each must be stored with the matching type
     * (Integer, TimeRange, Double, Time, Boolean, AssetFileDescriptor, String) or the call throws
     * ClassCastException.
     */
    public void setAudioItem(HashMap<String, Object> parameterMap) {

        // A freshly generated view id serves as the identifier unless the map supplies one.
        int identifier = View.generateViewId();

        if(containsKey(parameterMap, MusicParsableKey.ID)) {
            identifier = (int) getObject(parameterMap, MusicParsableKey.ID);
        }
        Log.a("identifier:" + identifier);

        TimeRange timeRange = TimeRange.zero();
        if(containsKey(parameterMap, MusicParsableKey.TIME_RANGE)) {
            timeRange = (TimeRange) getObject(parameterMap, MusicParsableKey.TIME_RANGE);
        }

        TimeRange introRange = TimeRange.zero();
        if(containsKey(parameterMap, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange) getObject(parameterMap, MusicParsableKey.INTRO_RANGE);
        }

        double naturalIntroSeconds = 0;
        if(containsKey(parameterMap, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            Double naturalIntroJBTime = (Double) getObject(parameterMap, MusicParsableKey.NATURAL_INTRO_SECONDS);
            naturalIntroSeconds = naturalIntroJBTime;
        }

        TimeRange loopRange = TimeRange.zero();
        if(containsKey(parameterMap, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange) getObject(parameterMap, MusicParsableKey.LOOP_RANGE);
        }

        // content setting
        Time offsetTime = Time.zero();
        if(containsKey(parameterMap, MusicParsableKey.OFFSET_TIME)) {
            offsetTime = (Time) getObject(parameterMap, MusicParsableKey.OFFSET_TIME);
        }

        TimeRange compositionRange = TimeRange.zero();
        if(containsKey(parameterMap, MusicParsableKey.COMPOSITION_RANGE)) {
            compositionRange = (TimeRange) getObject(parameterMap, MusicParsableKey.COMPOSITION_RANGE);
        }

        boolean isFadeIn = false;
        if(containsKey(parameterMap, MusicParsableKey.FADE_IN)) {
            isFadeIn = (boolean) getObject(parameterMap, MusicParsableKey.FADE_IN);
        }

        boolean isFadeOut = true;
        if(containsKey(parameterMap, MusicParsableKey.FADE_OUT)) {
            isFadeOut = (boolean) getObject(parameterMap, MusicParsableKey.FADE_OUT);
        }

        boolean isLoop = true;
        if(containsKey(parameterMap, MusicParsableKey.LOOP)) {
            isLoop = (boolean) getObject(parameterMap, MusicParsableKey.LOOP);
        }

        AssetFileDescriptor primaryAfd = null;
        if(containsKey(parameterMap, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            primaryAfd = (AssetFileDescriptor) getObject(parameterMap, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }

        AssetFileDescriptor secondaryAfd = null;
        if(containsKey(parameterMap, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            secondaryAfd = (AssetFileDescriptor) getObject(parameterMap, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }


        AssetInfo assetInfo = new AssetInfo();

        assetInfo.startTime = Time.valueOf(0L);

        // The item plays from zero for the length of timeRange; the start of timeRange is applied
        // through passRanges below.
        assetInfo.endTime   = new Time(timeRange.getDuration());

        assetInfo.introSeconds = Time.valueOf(naturalIntroSeconds);

        assetInfo.introRange = new TimeRange(introRange);

        assetInfo.offsetTime = new Time(offsetTime);

        // The loop section begins where the intro ends and lasts as long as loopRange, whatever
        // start loopRange itself has.
        assetInfo.loopRange = new TimeRange(introRange.getEnd(), loopRange.getDuration());

        assetInfo.loop = isLoop;


        mIsLoop = isLoop;

        // Fade durations here come from the MultiTrack defaults; when a fade is off, the duration
        // left by an earlier call or setter stays in place.
        if(isFadeIn) {
            mFadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
        }

        if(isFadeOut) {
            mFadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());
        }

        mIsFadeIn = isFadeIn;
        mIsFadeOut = isFadeOut;

        // By default the part of the source before timeRange's start is skipped.
        assetInfo.passRanges.add(new TimeRange(0L, timeRange.getStartValue()));
        assetInfo.fileDuration.set(Time.valueOf(timeRange.getDurationValue()));
        assetInfo.fadeInDuration  = mFadeInDuration;
        assetInfo.fadeOutDuration = mFadeOutDuration;

        long startTime = timeRange.getStartValue();
        long introRangeDuration = introRange.getDurationValue();
        long offsetDuration = offsetTime.getValue();

        // When the start lies past the intro length, the skipped part shrinks by that length: a
        // start of 5,000,000 with a 2,000,000 intro gives a pass range built from 0 and 3,000,000.
        if (startTime > introRangeDuration) {
            assetInfo.passRanges.set(0, new TimeRange(0L, startTime - introRangeDuration));
        }

        // Called only after the ranges, pass ranges and fade durations are all filled in.
        assetInfo.makeSegments();

        String primaryFilePath = null;

        // File Path
        if(containsKey(parameterMap, MusicParsableKey.PRIMARY_FILE_PATH)) {
            primaryFilePath = (String) getObject(parameterMap, MusicParsableKey.PRIMARY_FILE_PATH);
        }

        // isCompare ends true when a new item must be built: there is no current item, the asset
        // info differs, or the primary path differs (compared case-insensitively). An unchanged
        // item is kept with its playback position, and the method returns early.
        boolean isCompare = true;
        if(mAudioItem != null && mAudioItem.get() != null) {
            isCompare = !mAudioItem.get().getAssetInfo().compare(assetInfo);

            if(primaryFilePath != null && !primaryFilePath.equalsIgnoreCase(mAudioItem.get().getPrimaryUri().toString())) {
                isCompare = true;
            }

            if(isCompare) {
                // The old item is destroyed under mAudioSync before the replacement exists, so in
                // between the loop sees null and writes nothing.
                resetAudioItem();
            }
        }

        if(!isCompare) {
            return;
        }

        // make AudioItem
        AudioItem audioItem = null;

        // The constructor that takes a secondary descriptor is used only when both intro and loop
        // have length. Otherwise the intro range moves into loopRange and the intro is emptied, so
        // the item loops over what was given as the intro.
        if(introRange.getDurationValue() > 0 && loopRange.getDurationValue() > 0) {
            Log.i(TAG, "AddAudioItem create with Intro" + " " + " loop: " + assetInfo.loopRange + " " + "intro:" + assetInfo.introRange);
            audioItem = new AudioItem(mContext,
                    identifier,
                    Uri.parse(primaryFilePath),
                    null,
                    primaryAfd,
                    secondaryAfd,
                    assetInfo);
        }else {
            Log.i(TAG, "AddAudioItem create without Intro" + " " +  " loop: " + assetInfo.loopRange + " " +  "intro:" + assetInfo.introRange);
            assetInfo.loopRange = assetInfo.introRange.clone();
            assetInfo.introRange = new TimeRange();
            audioItem = new AudioItem(mContext,
                    identifier,
                    Uri.parse(primaryFilePath),
                    primaryAfd,
                    assetInfo);
        }

        // The counters reset so that the first buffer of the new item recalibrates mElapseGap and
        // the fades restart from zero.
        audioItem.initAudioItem();
        audioItem.setAudioOnly();
        mAudioFrameCount = 0;

        mAudioStarted = System.nanoTime();
        mAudioElapsed = 0;

        // destroy leaves this field null, so a fresh reference is made before the loop can see the
        // new item.
        if(mAudioItem == null) {
            mAudioItem = new AtomicReference<AudioItem>();
        }
        mAudioItem.set(audioItem);
        mAudioItem.get().setEnable();
    }

    public void setAudioPreset() {

    }

    /**
     * Takes effect on the next buffer; the value goes to the mixer unchecked.
     */
    public void setAudioVolume(float volume) {
        mAudioVolume = volume;
    }

    /**
     * The duration must be in the same unit as mAudioElapsed, because the loop divides one by the
     * other.
     */
    public void setFadeIn(boolean isFadeIn, long fadeInDuration) {
        mIsFadeIn = isFadeIn;
        mFadeInDuration = Time.valueOf(fadeInDuration);
    }

    public void setFadeOut(boolean isFadeOut, long fadeOutDuration) {
        mIsFadeOut = isFadeOut;
        mFadeOutDuration = Time.valueOf(fadeOutDuration);
    }

    /**
     * Read when the item reaches its end: true seeks back to zero and false pauses. While true, it
     * also disables fade-out.
     */
    public void setLoop(boolean loop) {
        mIsLoop = loop;
    }

    public void makeAudioTrack() {

        int minBufferSize = AudioTrack.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Hint for 200 ms: 44100 × 200 / 1000 = 8820 frames, × 2 channels (the bits set in
        // CHANNEL_OUT_STEREO) × 2 bytes = 35280 bytes. The device minimum is used when it is
        // larger.
        int bufferSizeHint = 44100 * APPLICATION_AUDIO_PERIOD_MS / 1000 * Integer.bitCount(AudioFormat.CHANNEL_OUT_STEREO) * 2;
        int bufferSize = Math.max(minBufferSize, bufferSizeHint);

        // The computed size is applied
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM
        );
    }

    /***********************************************************************************
     ** AudioPlay
     ***********************************************************************************/

    protected void startThread() {
        // Submits one task that runs until destroy; while playing, each pass of its inner loop
        // handles at most one buffer.
        Log.t("START THREAD!!!!!!!!!");
        if (mDecoderThreadExecutor != null) {

            /*
             * PlayBack Audio
             */
            mDecoderThreadExecutor.execute( () -> {

                while (!mDestroyed) {
                    while (!mPause) {
                        long timeFetchStartNs = System.nanoTime();

                        // Audio Play Back..
                        if( mAudioItem != null ) {

                            // Holding mAudioSync across read, mix and blocking write means
                            // resetAudioItem waits until this pass finishes before it destroys the
                            // item.
                            synchronized (mAudioSync) {
                            if( mAudioItem.get() != null ) try {

                                // endTime holds the duration of timeRange, so reaching it means
                                // the item is done.
                                long compositionDurationValue = mAudioItem.get().getAssetInfo().endTime.getValue();
                                if(mAudioElapsed < compositionDurationValue) {

                                    // first start Thread resume
                                    if( mAudioItem.get().getPrimaryTrack() != null && mAudioItem.get().getPrimaryTrack().isPause() == true ) {
                                        mAudioItem.get().getPrimaryTrack().setResume();
                                    }

                                    AudioBuffer audioBuffer = mAudioItem.get().read(true);

                                    if(audioBuffer != null && mJBAudioMixer != null) {

                                        // resample to the output format when it differs
                                        if( audioBuffer.sampleRate != GlobalCodec.getAudioSampleRate()
                                                ||
                                                audioBuffer.channelCount != GlobalCodec.getAudioChannelCount()) {
                                            // After resampling, the buffer is relabelled with the
                                            // output rate and fixed at two channels.
                                            mJBAudioMixer.resampleData(audioBuffer);
                                            audioBuffer.sampleRate = GlobalCodec.getAudioSampleRate();
                                            audioBuffer.channelCount = 2;
                                        }

                                        float factor = 1.0f;
                                        float fadeInVolumeFactor = 1.0f, fadeOutVolumeFactor = 1.0f;

                                        byte[] buffer = audioBuffer.data;

                                        // ----------------------------------
                                        // Audio Fade In
                                        // ----------------------------------
                                        if(mIsFadeIn && mAudioElapsed <= mFadeInDuration.getValue()) {
                                            // Rises linearly from 0: with a 1,000,000 fade-in, an
                                            // elapsed 250,000 gives 0.25.
                                            fadeInVolumeFactor = (float)mAudioElapsed / mFadeInDuration.getValue();
                                        }


                                        // Loop 할때는 Fade Out 안한다.
                                        if(mIsFadeOut && mIsLoop == false && mAudioElapsed >= compositionDurationValue - mFadeOutDuration.getValue()) {
                                            // Falls linearly over the last fade-out span: an end
                                            // of 10,000,000 and a fade-out of 2,000,000 start the
                                            // ramp at 8,000,000, so an elapsed 9,000,000 gives 1 −
                                            // 1,000,000 / 2,000,000 = 0.5.
                                            fadeOutVolumeFactor =  1.0f - (float)(mAudioElapsed - (compositionDurationValue - mFadeOutDuration.getValue())) / mFadeOutDuration.getValue();
                                        }

                                        if(fadeInVolumeFactor > 1.0f) fadeInVolumeFactor = 1.0f;
                                        else if(fadeInVolumeFactor < 0.0f) fadeInVolumeFactor = 0.0f;

                                        if(fadeOutVolumeFactor > 1.0f) fadeOutVolumeFactor = 1.0f;
                                        else if(fadeOutVolumeFactor < 0.0f) fadeOutVolumeFactor = 0.0f;

                                        // The quieter of the two fades wins, so overlapping fades
                                        // never raise the level.
                                        factor = Math.min(fadeInVolumeFactor, fadeOutVolumeFactor);

                                        byte[] newBuffer;


                                        if( mJBAudioMixer != null ) {
                                            newBuffer = mJBAudioMixer.changeVolumeByShort(buffer, mAudioVolume, factor);

                                            if( mAudioTrack != null && newBuffer != null) {
                                                // A blocking write returns only once the data is
                                                // queued, so the track's consumption paces this
                                                // loop; short or failed writes are only logged.
                                                int ret = mAudioTrack.write(
                                                        newBuffer,
                                                        0,
                                                        newBuffer.length,
                                                        AudioTrack.WRITE_BLOCKING);
                                                if (ret < 0 || newBuffer.length != ret) {
                                                    Log.a("AudioTrack write ret: " + ret);
                                                }

                                                AssetInfo assetInfo = mAudioItem.get().getAssetInfo();

                                                long offsetTimeValue = assetInfo.offsetTime.getValue();
                                                long elapsedTime = mAudioItem.get().getElapsedTime();
                                                long introRangeValue = assetInfo.introRange.getDurationValue();

                                                // Example: the first buffer yields 1,500,000 after
                                                // the offset is removed; that is stored as
                                                // mElapseGap and shown as 0, and a later reading of
                                                // 1,523,220 becomes 23,220.
                                                mAudioElapsed = elapsedTime - offsetTimeValue;

                                                if(mAudioFrameCount == 0) {
                                                    mElapseGap = mAudioElapsed;
                                                    mAudioElapsed = 0;
                                                } else {
                                                    mAudioElapsed = mAudioElapsed - mElapseGap;
                                                }

                                                mAudioFrameCount++;

                                                // notify progress every third buffer
                                                if(mEventListener != null && mAudioFrameCount % 3 == 0) {

                                                    long tempTimeValue = assetInfo.getTimeRange().getDurationValue();

                                                    // The reported time is shifted back by a fixed
                                                    // 23220, and progress is that time over the duration
                                                    // of the item's time range, clamped to 0..1.
                                                    long tempElapsedTime = mAudioElapsed - 23220;
                                                    float progress = Math.min(1.0f, Math.max(0.0f, (float)tempElapsedTime / tempTimeValue));

                                                    mEventListener.onAudioPlayerEvented(this, new Time(tempElapsedTime),  progress, Event.PLAY);
                                                }

                                                // This bump only affects the end check and the fades
                                                // of the next pass, because the next written buffer
                                                // recomputes mAudioElapsed from the item.
                                                mAudioElapsed += 13220;

                                                // it's temporary the code to get last audio frame.
                                                if(audioBuffer.isEOS) {
                                                    long endTimeValue = compositionDurationValue;
                                                    Log.a("AudioPlayerIssue get EOS");
                                                    // Pushing elapsed past endTime sends the next pass
                                                    // into the end branch, which loops or pauses even if
                                                    // the item's own clock falls short.
                                                    mAudioElapsed = endTimeValue + 23220;
                                                }

                                            }
                                        }
                                    }

                                }else {
                                    if (mIsLoop) {
                                        Log.a("AudioPlayer Loop Triggered.");
                                        // Restarts the item from zero; the 50 ms sleep runs with
                                        // mAudioSync held. mElapseGap is kept, because
                                        // mAudioFrameCount is not reset here.
                                        mAudioItem.get().seekTo(0, true);

                                        /*
                                         * Rest Time for burst Loop..
                                         */
                                        try {
                                            Thread.sleep(50);
                                        } catch (Exception e) {

                                        }
                                        mAudioStarted = System.nanoTime();
                                        mAudioElapsed = 0;
                                    } else {
                                        // Pausing from this thread sets mPause, so the inner loop
                                        // exits after this pass; the listener gets the end of the
                                        // time range and progress 1.0.
                                        setPlayPause(false);
                                        Log.a("setPlayPause:");
                                        if(mEventListener != null) {
                                            mEventListener.onAudioPlayerEvented(this,  mAudioItem.get().getAssetInfo().getTimeRange().getEnd(), 1.0f, Event.PAUSE);
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                // An exception anywhere in this pass is printed, and the loop
                                // carries on with the next pass.
                                e.printStackTrace();
                            }
                            }
                        }

                        long durationNs = System.nanoTime() - timeFetchStartNs;
                        // Each pass is padded to a fixed period of 9993404 ns: a pass that took
                        // 2,000,000 ns waits 7,993,404 ns, split into 7 ms and 993,404 ns for
                        // Object.wait. Passes longer than the period do not wait.
                        long audioPeriod = 9993404L;
                        long waitNs = audioPeriod - durationNs;

                        if( waitNs > 0 ) {
                            synchronized(mAudioSync) {
                                try {
                                    // wait releases mAudioSync, so resetAudioItem can take the
                                    // lock during this gap.
                                    mAudioSync.wait(waitNs / 1000000L, (int) (waitNs % 1000000L));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * shutdown refuses new tasks but does not interrupt the running loop, which ends only when
     * mDestroyed is set.
     */
    protected void stopThread() {
        if(mDecoderThreadExecutor != null) {
            try {
                mDecoderThreadExecutor.shutdown();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**********************************************************/
    /**************** Light Weight Map **********************/
    /**********************************************************/

    protected boolean containsKey(HashMap<String, Object> config, MusicParsableKey key) {
        // Keys are the enum's toString(); a null config throws NullPointerException.
        return config.containsKey(key.toString());
    }

    /**
     * Writes under the same string key that containsKey and getObject read.
     */
    protected void putObject(OptionMap config, Object value, MusicParsableKey key) {
        config.put(key.toString(), value);
    }

    protected Object getObject(HashMap<String, Object> config, MusicParsableKey key) {
        return config.get(key.toString());
    }

    /**********************************************************/
    /******************* Play Playing *************************/
    /**********************************************************/

    public void setPlayPause(boolean isPlay) {
        setPlayPause(isPlay, null);
    }

    /**
     * A call that matches the current state changes nothing, but completion always runs,
     * synchronously on the caller's thread.
     */
    public void setPlayPause(boolean isPlay, Runnable completion) {
        if (isPlay) {
            if (mPause) {
                mPause = false;
                // mAudioElapsed is treated as microseconds here: the start moves back by elapsed ×
                // 1000 ns, and elapsed is then recomputed from that start, gaining only the time
                // between the two nanoTime calls.
                mAudioStarted = System.nanoTime() - (mAudioElapsed * 1000);
                mAudioElapsed = (System.nanoTime() - mAudioStarted) / 1000;
                if( mAudioTrack != null ) {
                    // Flushing before play drops anything still queued from before the pause.
                    mAudioTrack.flush();
                    mAudioTrack.play();
                }
            }
        } else {
            if (!mPause) {
                mPause = true;
                if( mAudioTrack != null ) {
                    // Pausing and then flushing stops output and discards pending samples, so
                    // resuming does not replay them.
                    mAudioTrack.pause();
                    mAudioTrack.flush();
                }
            }
        }

        if( completion != null) {
            completion.run();
        }
    }

    /**
     * Takes mAudioSync, so it waits for any buffer being processed; the reference object stays,
     * and only its value is cleared.
     */
    public void resetAudioItem() {
        synchronized (mAudioSync) {
            if(mAudioItem != null && mAudioItem.get() != null) {
                mAudioItem.get().destroy();
                mAudioItem.set(null);
            }
        }
    }

    /**
     * Reflects only the mPause flag, not whether an item is set or whether the track is producing
     * sound.
     */
    public boolean isPlaying() {
        return !mPause;
    }

}
