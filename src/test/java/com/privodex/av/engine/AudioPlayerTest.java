/*
 * Checks that the audio player's fade-in starts from silence and settles at the set volume.
 * music() registers a pass-through raw decoder and one second of constant-level stereo PCM with
 * the Robolectric shadows, so the player reads exactly these known samples. The test then records
 * every buffer the player writes to its AudioTrack and compares one sample from buffers early in
 * the fade, during it and after it.
 */
package com.privodex.av.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;

import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.time.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Every channel of the source holds this one value, so any change in the output comes only
     * from the fade and the volume.
     */
    private static final short LEVEL = 10000;

    /**
     * Reads the 16-bit little-endian sample at index, counted in samples rather than frames. The
     * low byte is masked so it stays unsigned, and the high byte keeps its sign. For LEVEL, 0x10 |
     * 0x27 << 8 gives 10000.
     */
    private static short sample(byte[] data, int index) {
        return (short) ((data[index * 2] & 0xff) | (data[index * 2 + 1] << 8));
    }

    /**
     * One second of 44.1 kHz stereo PCM at LEVEL, read through a pass-through raw decoder.
     */
    private static AssetFileDescriptor music() throws Exception {
        // The codec name is listed first so a decoder can be created for the raw MIME type. The
        // CodecConfig then copies each 8192-byte input buffer straight to its output.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("raw.decoder").build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // 44100 frames times two channels times two bytes makes one second.
        byte[] pcm = new byte[44100 * 4];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i] = (byte) LEVEL;
            pcm[i + 1] = (byte) (LEVEL >> 8);
        }
        // The file is never written. It only yields a descriptor that names the data source, and
        // the samples come from the track registered for that source below.
        File file = File.createTempFile("music", ".raw");
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(afd),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2), pcm);
        return afd;
    }

    @Test
    public void fadesInFromSilenceAtTheSetVolume() throws Exception {
        AssetFileDescriptor afd = music();
        // The listener is called on the player's thread while the test thread polls the size, so a
        // copy-on-write list lets both use it without locking.
        List<byte[]> written = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));

        HashMap<String, Object> options = new HashMap<>();
        options.put(MusicParsableKey.PRIMARY_FILE_PATH.toString(), "/music.raw");
        options.put(MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR.toString(), afd);
        // Start 0 and length 1,000,000 µs, which is the whole one-second source.
        options.put(MusicParsableKey.TIME_RANGE.toString(), new TimeRange(0L, 1_000_000L));
        options.put(MusicParsableKey.FADE_IN.toString(), true);
        options.put(MusicParsableKey.FADE_OUT.toString(), false);
        options.put(MusicParsableKey.LOOP.toString(), false);

        AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
        player.setAudioItem(options);
        // 200,000 µs is about four and a third of the 46 ms buffers, so buffer 11 comes well after
        // the fade ends.
        player.setFadeIn(true, 200_000L);
        player.setAudioVolume(0.5f);
        player.setPlayPause(true);
        // Waits at most 10 s for twelve buffers. If fewer arrive, the size assertion below fails
        // instead of the test hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (written.size() < 12 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        player.destroy();

        // Buffers of 2048 frames (46 ms): the first plays at the start of the 200 ms fade, the
        // next ones rise, and after the fade the level is the volume's share.
        assertTrue(written.size() >= 12);
        // Sample 100 is the left channel of frame 50, well inside the buffer.
        assertEquals(0, sample(written.get(0), 100));
        short fading = sample(written.get(1), 100);
        // Buffer 1 must be above zero but below buffer 2, and buffer 2 must still be under the
        // target, so the rise happens over several buffers.
        assertTrue(fading > 0 && fading < sample(written.get(2), 100) && sample(written.get(2), 100) < LEVEL / 2);
        // A volume of 0.5 on 10000 gives 5000, checked exactly.
        assertEquals(LEVEL / 2, sample(written.get(11), 100));
    }
}
