/*
 * Builds one entry for each clip with sound and each music addon when constructed, with its track
 * span, volume, fades and loop flag, and then serves the mix in chunks through read. read finds
 * the part of each entry's span that falls in the chunk and opens its decoder on demand. It pulls
 * decoded audio through that entry's resampler into a pending buffer, scales it by volume and
 * fade, and sums it into an int mix that is clamped to 16 bits. seekTo closes every decoder and
 * resets the clock, so the next read reopens sources at the new time; the player calls seekTo
 * before reading and stops reading before it changes the list or destroys it.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.av.asset.Asset;
import com.privodex.av.engine.data.AssetInfo;
import com.privodex.av.engine.data.AudioBuffer;
import com.privodex.av.engine.model.AudioItem;
import com.privodex.av.engine.process.AVAudioResampler;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sound of a MultiTrack: the clips' audio and the music addons, mixed to 16-bit stereo at
 * a given sample rate from a composition time on. Clip audio plays where its clip is on the track; music
 * plays over its time range, fading in and out when the addon says so and starting over at its
 * end while it loops.
 */
public class AVTrackAudio {

    public static final int CHANNEL_COUNT = 2;

    private static final int RESAMPLER_CAPACITY = 9216;

    /**
     * One sound source. clipId is set for clip audio and is null for music, which is known by
     * musicId instead. pending holds resampled interleaved stereo shorts not yet mixed, and opened
     * and ended follow the decoder across reads until the next seek.
     */
    private static class Entry {
        AudioItem item;
        Long clipId;
        int musicId;
        long startUs;
        long endUs;
        double volume;
        long fadeInUs;
        long fadeOutUs;
        boolean loop;

        boolean opened;
        AVAudioResampler resampler;
        short[] pending = new short[0];
        int pendingFrames;
        boolean ended;
    }

    private final Context mContext;
    private final int mSampleRate;
    private final List<Entry> mEntries = new ArrayList<>();
    /** Set from the player's thread while the audio thread reads. */
    private final Map<Long, Float> mClipVolumes = new ConcurrentHashMap<>();
    private volatile boolean mMuteMusic;
    /** Each clip's pass-ranged time (start, end), and the volume of the music while it plays. */
    private final Map<Long, long[]> mClipRanges = new HashMap<>();
    private final Map<Long, Float> mClipMusicVolumes = new ConcurrentHashMap<>();
    /**
     * Start of the next chunk, in track microseconds.
     */
    private long mTimeUs;
    /** Time of the last seek, and frames read since, so the time does not drift. */
    private long mSeekTimeUs;
    private long mReadFrames;

    public AVTrackAudio(Context context, MultiTrack track, int sampleRate) {
        mContext = context;
        mSampleRate = sampleRate;
        // Ranges and background volumes are recorded for every clip so music can follow each clip,
        // but only AssetClips add a source.
        for (Clip clip : track.getClips()) {
            TimeRange range = clip.getTimeRangePassRanged();
            mClipRanges.put(clip.getIdentifier(), new long[]{range.getStartValue(), range.getEnd().getValue()});
            mClipMusicVolumes.put(clip.getIdentifier(), (float) clip.getBackgroundVolume());
            if (clip instanceof AssetClip) {
                addClip((AssetClip) clip);
            }
        }
        AddonTrackGroup musicGroup = track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);
        if (musicGroup != null) {
            for (Addon addon : musicGroup.getAddons()) {
                if (addon instanceof MusicAddon) {
                    addMusic((MusicAddon) addon);
                }
            }
        }
    }

    private void addClip(AssetClip clip) {
        Asset asset = clip.getAsset();
        // Only video assets that have audio get an entry.
        if (asset == null || asset.type != Asset.Type.VIDEO || !asset.hasAudio()) {
            return;
        }
        AssetInfo info = assetInfoOf(clip);

        Entry entry = new Entry();
        entry.item = new AudioItem(mContext, clip.getIdentifier().intValue(), asset.getUri(), info);
        entry.item.setNeedAdjustFrame(true);
        entry.clipId = clip.getIdentifier();
        entry.startUs = info.startTime.getValue();
        entry.endUs = info.endTime.getValue();
        double volume = clip.getVolume();
        entry.volume = volume;
        mEntries.add(entry);
    }

    /**
     * Timing of a clip's file: it plays from the front trim for the clip's duration, without the
     * clip's pass ranges, which are clip times turned into file times here.
     */
    public static AssetInfo assetInfoOf(AssetClip clip) {
        Asset asset = clip.getAsset();
        long frontUs = clip.getVideoFront().getValue();
        // A speed of zero or below counts as 1.
        double speed = clip.getSpeed() > 0 ? clip.getSpeed() : 1.0;

        AssetInfo info = new AssetInfo();
        info.assetType = asset.type;
        info.hasAudio = asset.hasAudio();
        // The track span runs from the clip's start for its pass-ranged duration.
        info.startTime = clip.getStart().clone();
        info.endTime = clip.getStart().add(clip.getDurationPassRanged());
        // The file is read up to the front trim plus the clip's duration, and the first pass range
        // skips everything before the trim.
        info.fileDuration = Time.valueOf(frontUs + clip.getDuration().getValue());
        info.passRanges.add(new TimeRange(0, frontUs));
        PassRange passRange = clip.getPassRange();
        if (passRange != null) {
            if (passRange.isPrimaryRangeValid()) {
                info.passRanges.add(toFileRange(passRange.getPrimaryRange(), frontUs, speed));
            }
            if (passRange.isSecondaryRangeValid()) {
                info.passRanges.add(toFileRange(passRange.getSecondaryRange(), frontUs, speed));
            }
        }
        info.makeSegments();
        return info;
    }

    private static TimeRange toFileRange(TimeRange clipRange, long frontUs, double speed) {
        // Example: a front of 1,000,000 µs, a speed of 2 and a clip range starting at 500,000 µs
        // and lasting 300,000 µs give a file range starting at 2,000,000 µs and lasting 600,000
        // µs.
        return new TimeRange(frontUs + (long) (clipRange.getStartValue() * speed), (long) (clipRange.getDurationValue() * speed));
    }

    /**
     * Music plays its music time range of the file over its time range on the track.
     */
    private void addMusic(MusicAddon addon) {
        HashMap<String, Object> options = addon.getAudioOptions();
        String path = (String) options.get(MusicParsableKey.PRIMARY_FILE_PATH.toString());
        AssetFileDescriptor afd = (AssetFileDescriptor) options.get(MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR.toString());
        // Without a file path or a descriptor the addon adds no sound.
        if (path == null && afd == null) {
            return;
        }
        TimeRange musicRange = addon.getMusicTimeRange();
        TimeRange timeRange = addon.getTimeRange();

        AssetInfo info = new AssetInfo();
        info.hasAudio = true;
        info.startTime = timeRange.getStart().clone();
        info.endTime = timeRange.getEnd().clone();
        // The file is read from the music range's start, which the pass range skips to, up to the
        // range's end.
        info.fileDuration = musicRange.getEnd().clone();
        info.passRanges.add(new TimeRange(0, musicRange.getStartValue()));
        info.loop = addon.isLoop();
        info.makeSegments();

        Entry entry = new Entry();
        entry.item = new AudioItem(mContext, addon.getIdentifier(), path != null ? Uri.parse(path) : null, afd, info);
        entry.item.setAudioOnly();
        entry.musicId = addon.getIdentifier();
        entry.startUs = info.startTime.getValue();
        entry.endUs = info.endTime.getValue();
        double volume = addon.getVolume();
        entry.volume = volume;
        entry.loop = addon.isLoop();
        // Fades last the track's default seconds, in microseconds, or nothing when turned off.
        entry.fadeInUs = addon.isFadeIn() ? Time.valueFrom(MultiTrack.getDefaultFadeInSeconds()) : 0;
        entry.fadeOutUs = addon.isFadeOut() ? Time.valueFrom(MultiTrack.getDefaultFadeOutSeconds()) : 0;
        mEntries.add(entry);
    }

    /**
     * Opens the entry's file and moves it to localUs. Decoders are opened only while their
     * source plays, so a long track does not hold one per clip. False when it has no audio.
     */
    private boolean open(Entry entry, long localUs) {
        entry.item.initAudioItem();
        if (entry.item.getPrimaryTrack() == null) {
            entry.item.destroy();
            // Marked ended, so read skips the source until the next seekTo resets the flag.
            entry.ended = true;
            return false;
        }
        entry.item.getPrimaryTrack().setResume();
        entry.item.setEnable();
        // seekTo takes milliseconds: 1,500,000 µs becomes 1500.
        entry.item.seekTo((int) (localUs / 1000L), false);
        entry.opened = true;
        return true;
    }

    private static void close(Entry entry) {
        if (entry.opened) {
            entry.item.destroy();
            entry.opened = false;
        }
        // The resampler and pending frames are dropped too, so a reopened source starts clean.
        entry.resampler = null;
        entry.pendingFrames = 0;
    }

    /**
     * Moves the mix to time; each source starts over where it plays then.
     */
    public void seekTo(Time time) {
        mTimeUs = time.getValue();
        mSeekTimeUs = mTimeUs;
        // Resets the frame count from which mTimeUs is derived.
        mReadFrames = 0;
        for (Entry entry : mEntries) {
            close(entry);
            // Entries whose end has passed stay silent; the others reopen lazily in read at the
            // new time.
            entry.ended = mTimeUs >= entry.endUs;
        }
    }

    /** Replaces the volume of the clip with this identifier. */
    public void setClipVolume(Long clipId, float volume) {
        mClipVolumes.put(clipId, volume);
    }

    /** Replaces the volume of the music while the clip with this identifier plays. */
    public void setClipMusicVolume(Long clipId, float volume) {
        mClipMusicVolumes.put(clipId, volume);
    }

    public void setMuteMusic(boolean mute) {
        mMuteMusic = mute;
    }

    public void removeMusic(int identifier) {
        Iterator<Entry> iterator = mEntries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            // A null clipId marks music, so clip audio with the same number is kept.
            if (entry.clipId == null && entry.musicId == identifier) {
                close(entry);
                iterator.remove();
            }
        }
    }

    public void removeAllMusic() {
        Iterator<Entry> iterator = mEntries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.clipId == null) {
                close(entry);
                iterator.remove();
            }
        }
    }

    /**
     * The next frameCount stereo frames of the mix as little-endian bytes; sources that have no
     * data ready add silence. The time moves on by frameCount frames.
     */
    public byte[] read(int frameCount) {
        int[] mix = new int[frameCount * CHANNEL_COUNT];
        for (Entry entry : mEntries) {
            // Frame indexes in this chunk where the entry plays. Example at 48000 Hz and a time of
            // 1,000,000 µs, for an entry from 1,010,000 to 1,020,000 µs: first = 10,000 × 48000 /
            // 1,000,000 = 480 and last = 960, so frames 480 to 959 are mixed.
            int first = (int) Math.max(0, (entry.startUs - mTimeUs) * mSampleRate / 1000000L);
            int last = (int) Math.min(frameCount, Math.max(0, (entry.endUs - mTimeUs) * mSampleRate / 1000000L));
            if (first >= last || entry.ended) {
                continue;
            }
            // Opens at the entry's own time, which is 0 when it starts inside this chunk.
            if (!entry.opened && !open(entry, Math.max(0, mTimeUs - entry.startUs))) {
                continue;
            }
            int available = pull(entry, last - first);
            // The volume is taken once for the chunk, at its start time, while the fade is worked
            // out for each frame.
            double volume = volumeOf(entry);
            for (int i = 0; i < available; i++) {
                long timeUs = mTimeUs + (first + i) * 1000000L / mSampleRate;
                double gain = volume * fadeOf(entry, timeUs);
                for (int c = 0; c < CHANNEL_COUNT; c++) {
                    // Sums into int so that several sources may go past 16 bits before the final
                    // clamp.
                    mix[(first + i) * CHANNEL_COUNT + c] += (int) Math.round(entry.pending[i * CHANNEL_COUNT + c] * gain);
                }
            }
            consume(entry, available);
            // An end inside the chunk (last below frameCount), or the end of the file, closes the
            // decoder until the next seek.
            if (entry.ended || last < frameCount) {
                entry.ended = true;
                close(entry);
            }
        }
        mReadFrames += frameCount;
        // Derived from the seek time and all frames read, not by adding each chunk: 1024 frames at
        // 44100 Hz last 23219.95 µs, and adding 23219 per chunk would lose about 1 µs each time.
        mTimeUs = mSeekTimeUs + mReadFrames * 1000000L / mSampleRate;

        byte[] bytes = new byte[mix.length * 2];
        for (int i = 0; i < mix.length; i++) {
            // Clamped: two sources at 30000 sum to 60000 and give 32767.
            int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i]));
            // Low byte first, which is little-endian order.
            bytes[i * 2] = (byte) sample;
            bytes[i * 2 + 1] = (byte) (sample >> 8);
        }
        return bytes;
    }

    private double volumeOf(Entry entry) {
        if (entry.clipId != null) {
            Float volume = mClipVolumes.get(entry.clipId);
            // A volume set by the player overrides the clip's own.
            return volume != null ? volume : entry.volume;
        }
        // Music is scaled by the music volume of the clip under the chunk's start time.
        return mMuteMusic ? 0.0 : entry.volume * musicVolumeAt(mTimeUs);
    }

    /** The music volume of the clip playing at timeUs; 1 outside every clip. */
    private double musicVolumeAt(long timeUs) {
        for (Map.Entry<Long, long[]> clip : mClipRanges.entrySet()) {
            // Clip spans are half-open, so the end itself is excluded; the first match in map
            // order wins.
            if (timeUs >= clip.getValue()[0] && timeUs < clip.getValue()[1]) return mClipMusicVolumes.get(clip.getKey());
        }
        return 1.0;
    }

    /**
     * Linear ramps over the first fadeInUs and last fadeOutUs of the entry's time.
     */
    private static double fadeOf(Entry entry, long timeUs) {
        double factor = 1.0;
        // Example: with a 1,000,000 µs fade-in, a point 250,000 µs after the start gives 0.25;
        // when both ramps apply, the smaller factor wins.
        if (entry.fadeInUs > 0 && timeUs - entry.startUs < entry.fadeInUs) {
            factor = Math.min(factor, (double) (timeUs - entry.startUs) / entry.fadeInUs);
        }
        if (entry.fadeOutUs > 0 && entry.endUs - timeUs < entry.fadeOutUs) {
            factor = Math.min(factor, (double) (entry.endUs - timeUs) / entry.fadeOutUs);
        }
        return Math.max(0.0, Math.min(1.0, factor));
    }

    /**
     * Reads and converts the entry's audio until frameCount frames are pending or it has none
     * ready; returns the frames pending, at most frameCount.
     */
    private int pull(Entry entry, int frameCount) {
        while (entry.pendingFrames < frameCount && !entry.ended) {
            AudioBuffer buffer = entry.item.read(true);
            // No buffer is ready: return what is pending and let read leave the rest silent.
            if (buffer == null) {
                break;
            }
            if (buffer.isEOS) {
                if (entry.loop) {
                    // Looping sources restart from the start of the file and keep reading.
                    entry.item.seekTo(0, true);
                    continue;
                }
                entry.ended = true;
                break;
            }
            if (entry.resampler == null) {
                // Built from the first buffer's channel count and rate, converting to stereo at
                // the mix rate.
                entry.resampler = new AVAudioResampler(buffer.channelCount, RESAMPLER_CAPACITY, buffer.sampleRate, CHANNEL_COUNT, mSampleRate);
            }
            entry.resampler.appendByteBuffer(ByteBuffer.wrap(buffer.data), buffer.data.length);
            // Input frames scaled to the output rate, plus 2 frames of headroom. Example: 4096
            // bytes of stereo at 44100 Hz are 1024 frames, and 1024 × 48000 / 44100 = 1114, so
            // there is room for 1116 frames, or 4464 bytes.
            int maxFrames = (int) ((long) buffer.data.length / (2 * buffer.channelCount) * mSampleRate / buffer.sampleRate) + 2;
            ByteBuffer output = ByteBuffer.allocate(maxFrames * CHANNEL_COUNT * 2).order(ByteOrder.LITTLE_ENDIAN);
            int frames = entry.resampler.resampleByteBuffer(output, output.capacity());
            ensurePending(entry, entry.pendingFrames + frames);
            // flip so that getShort reads, from the start, what the resampler wrote, in
            // little-endian order.
            output.flip();
            for (int i = 0; i < frames * CHANNEL_COUNT; i++) {
                entry.pending[entry.pendingFrames * CHANNEL_COUNT + i] = output.getShort();
            }
            entry.pendingFrames += frames;
        }
        return Math.min(entry.pendingFrames, frameCount);
    }

    private static void ensurePending(Entry entry, int frames) {
        if (entry.pending.length < frames * CHANNEL_COUNT) {
            // Grows to at least double the old size, so repeated pulls copy less often.
            short[] pending = new short[Math.max(frames * CHANNEL_COUNT, entry.pending.length * 2)];
            System.arraycopy(entry.pending, 0, pending, 0, entry.pendingFrames * CHANNEL_COUNT);
            entry.pending = pending;
        }
    }

    private static void consume(Entry entry, int frames) {
        // Moves the unmixed frames to the front of pending.
        System.arraycopy(entry.pending, frames * CHANNEL_COUNT, entry.pending, 0, (entry.pendingFrames - frames) * CHANNEL_COUNT);
        entry.pendingFrames -= frames;
    }

    public void destroy() {
        // Closes every open decoder; since the list is cleared afterwards, a later read mixes only
        // silence.
        for (Entry entry : mEntries) {
            close(entry);
        }
        mEntries.clear();
    }
}
