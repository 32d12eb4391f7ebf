/*
 * Checks that JBAudioMixer resamples a buffer in place to its AudioTrack's rate and channel count,
 * replacing the buffer's data array. The resampler object is registered before the mixer is used.
 */
package com.privodex.av.engine.process;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.privodex.av.engine.data.AudioBuffer;
import com.privodex.av.engine.legacy.process.AVResampleWrapper;
import com.privodex.videolab.av.engine.legacy.process.AVResample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JBAudioMixerTest {

    private static short sample(byte[] data, int index) {
        return (short) ((data[index * 2] & 0xff) | (data[index * 2 + 1] << 8));
    }

    @Test
    public void monoAtHalfTheRateBecomesStereoAtTheTrackRate() {
        // The app registers the native resampler (libJBResample) at start.
        AVResampleWrapper.Companion.registerResampleObject(new AVResample());
        // The mixer takes its target format from this track: 44100 Hz stereo 16-bit.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);

        // 0.5 s of mono at 22050 Hz holding one level.
        byte[] mono = new byte[22050 * 2];
        // 22050 samples of two bytes each, every one at level 8000.
        for (int i = 0; i < 22050; i++) {
            mono[i * 2] = (byte) 8000;
            mono[i * 2 + 1] = (byte) (8000 >> 8);
        }
        AudioBuffer buffer = new AudioBuffer(mono, 22050, 1, 0, false);

        new JBAudioMixer(track).resampleData(buffer);

        // 0.5 s at 44100 Hz, two channels of two bytes.
        assertEquals(22050 * 2 * 2 * 2, buffer.data.length);
        // Samples 22050 and 22051 are the left and right channels of frame 11025, in the middle of
        // the output. The constant level must survive resampling within 80, which is 1%.
        assertEquals(8000, sample(buffer.data, 22050), 80);
        assertEquals(8000, sample(buffer.data, 22051), 80);
    }
}
