/*
 * Checks that PickerService.loadAssetItemList turns the selected items into image assets in the
 * order they were picked. The assets arrive asynchronously through a callback, so the test polls
 * until they do. Two real PNG files are written so each asset loads from disk.
 */
package com.privodex.support.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.net.Uri;

import com.privodex.av.asset.Asset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PickerServiceTest {

    /**
     * TemporaryFolder gives each test fresh files, which are removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsAnAssetForEachPickInPickingOrder() throws Exception {
        File first = writePng("a.png");
        File second = writePng("b.png");
        PickerService service = PickerService.service();
        // selectedItemList belongs to the shared service, so it is cleared first. b.png is added
        // before a.png, so the expected order is the picking order, not file-name order.
        service.selectedItemList.clear();
        service.selectedItemList.add(new PickerService.Item(second.getPath(), Asset.Type.IMAGE));
        service.selectedItemList.add(new PickerService.Item(first.getPath(), Asset.Type.IMAGE));

        AtomicReference<List<Asset>> loaded = new AtomicReference<>();
        service.loadAssetItemList(RuntimeEnvironment.getApplication(), (s, assets) -> loaded.set(assets));
        // Polls up to 200 × 10 ms, about 2 s, idling the main looper each round so a callback
        // posted there can run.
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(loaded.get());
        assertEquals(2, loaded.get().size());
        // The first asset's uri is the file uri of b.png, the first pick.
        assertEquals(Uri.fromFile(second), loaded.get().get(0).getUri());
        assertEquals(Asset.Type.IMAGE, loaded.get().get(1).type);
    }

    /**
     * Writes a 4 × 3 ARGB bitmap as PNG. Try-with-resources closes the stream before the file is
     * read.
     */
    private File writePng(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
