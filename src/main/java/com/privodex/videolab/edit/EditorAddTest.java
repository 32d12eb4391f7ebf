/*
 * Test hooks for repeated auto-saves: each preparing call writes the next canvas preset onto the
 * operation layer of the clip at time zero, and finalizing requests another save until the group's
 * presets run out.
 */
package com.privodex.videolab.edit;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetGroup;

import java.util.concurrent.atomic.AtomicReference;

public class EditorAddTest {

    private static ColorPresetGroup targetPresetGroup = ColorPresetData.data().getCanvasMovingGroup();
    private static int staticTestCount = 0;
    /**
     * Fixed when the class loads: with 3 items, the saves use items 0, 1 and 2, and after the
     * third the count is 3, so no further save is requested.
     */
    private static int staticTotalCount = targetPresetGroup.getItemCount();

    public static void autoSavePreparing(Editor editor, MultiTrack track) {

        Log.a("AUTO SAVE TEST CHECK | " + track);

        // 1. 기존 레이어에서 옵션맵 가져오기
        Layer operationLayer = track.getClipAt(Time.zero()).getOperationLayer();

        // 2. 오버라이트
        OptionMap map = new OptionMap();
        // Copies the layer's entries into a new map, adds the preset, then replaces the layer's
        // map with it.
        map.putAll(operationLayer.getOptionMap());
        map.put("canvas-preset", targetPresetGroup.getItem(staticTestCount));
        operationLayer.setOptionMap(map);

        Log.a("AUTO SAVE TEST OPERATION LAYER OPTION MAP:" + operationLayer.getOptionMap());


        // 3. 테스트 카운트 증가
        staticTestCount++;
    }

    public static void autoSaveProcessing(Editor editor, float progress) {
        Log.a("AUTO SAVE TEST PROCESSING >> " + progress);
    }

    public static void autoSaveFinalizing(Editor editor, AtomicReference<Boolean> reference) {

        if (staticTestCount < staticTotalCount) {
            reference.set(true);
        }

        Log.a("AUTO SAVE TEST FINALIZING | SAVE AGAIN:" + reference.get());
    }
}
