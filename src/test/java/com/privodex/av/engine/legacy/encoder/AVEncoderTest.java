/*
 * Runs a full export of a one-clip image track through AVEncoder and checks both the written file
 * and the result options. After startThread the encoder works on its own thread and reports
 * through the progress callback and the exception listener. The test waits on a latch that any
 * ending callback releases, then checks the counters and the result those callbacks stored.
 */
package com.privodex.av.engine.legacy.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.geometry.Ratio;
import com.privodex.gl.GLLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AVEncoderTest {

    /** A track of one 3 s image clip. */
    private static MultiTrack track() throws Exception {
        // Writes a 16×12 PNG to a temp file, so the asset is read from a real image on disk.
        File image = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Asset asset = Asset.valueOf(RuntimeEnvironment.getApplication(), image.getPath(), Asset.Type.IMAGE);
        MultiTrack track = new MultiTrack(new Ratio(4, 3), 240);
        track.insertClip(new AssetClip(new OptionMap("asset", asset, "track-path", "")));
        return track;
    }

    @Test
    public void writesTheTrackToAnMp4OfTheRequestedSizeAndFrameRate() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Both registrations happen before the track is built and before the store path is read at
        // the end of the test.
        GlobalContext.register(application);
        GlobalControl.registerApp("test");
        MultiTrack track = track();

        OptionMap options = new OptionMap("width", 320, "height", 240, "frame_rate", 24,
                "video_bitrate", 1_000_000, "audio_bitrate", 128_000, "sample_rate", 44100, "file_name", "export.mp4");
        // The encoder's total length is the track's end time with pass ranges applied, which
        // matches the clip's played length.
        AVEncoder encoder = new AVEncoder(application, new GLLayout(application),
                track.getTrackEndTimePassRanged().getValue(), options);
        encoder.setMultiTrack(track);

        // Released once by whichever comes first: failure, finalization or cancel. await then
        // returns true.
        CountDownLatch done = new CountDownLatch(1);
        // These holders are written by callbacks on the encoder's thread and read by the test
        // thread after the latch opens.
        AtomicInteger frames = new AtomicInteger();
        AtomicReference<OptionMap> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        encoder.setExceptionListener((code, exception) -> {
            error.set(exception);
            done.countDown();
        });
        encoder.setEncoderProgress(new AVEncoder.ProgressCallback() {
            @Override
            public void onProgress(float progress, Time playingTime) {
                frames.incrementAndGet();
            }

            @Override
            public void onComplete(Runnable finished) {
                // Runs the runnable it is handed at once, so nothing outside the encoder holds up
                // the step to finalization.
                finished.run();
            }

            @Override
            public void onFinalized(OptionMap resultOption) {
                result.set(resultOption);
                done.countDown();
            }

            @Override
            public void onCancel() {
                done.countDown();
            }
        });
        encoder.startThread();

        // A 60 s limit. If the encoder never reports an end, await returns false and the test
        // fails instead of hanging.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Checked before the result, because a failure leaves result null and the calls below
        // would fail with a NullPointerException.
        assertNull(error.get());
        // 3 s at 24 frames a second.
        assertEquals(72, frames.get());
        // The result options report back the width, height and frame rate that were asked for.
        assertEquals(320, result.get().getInt("width"));
        assertEquals(240, result.get().getInt("height"));
        assertEquals(24, result.get().getInt("frame_rate"));
        File file = new File(result.get().getString("file_path"));
        // The export is written directly into the app's store folder.
        assertEquals(GlobalControl.getStorePath(), file.getParent());
        assertTrue(file.length() > 0);
    }
}
