/*
 * Builds FontPresetData and puts it in PresetStore under FontPresetData.KEY. loadSystemFontAsync
 * runs load on a new thread. load reads three JSON assets (name map, cache list, recommended
 * names), adds one group per asset directory, then one "system" group from device directories, and
 * finally fills the recommended group. Until the thread finishes, the store holds whatever it held
 * before.
 */
package com.privodex.preset.font;

import android.content.Context;

import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the fonts on a background thread and stores them as FontPresetData. Asset folders give
 * one group each (named by the folder's last part); of the device's folders only the files that
 * the cache list names are taken. Display names come from the name map (file name to name);
 * files it does not name keep their file name without extension.
 */
public class FontPresetLoader {

    public static void loadSystemFontAsync(Context context, String[] systemDirectories, String[] assetDirectories,
                                           String cacheListPath, String nameMapPath, String recommendListPath) {
        // Work runs off the calling thread. The result is stored only on success.
        new Thread(() -> {
            try {
                PresetStore.store().putData(FontPresetData.KEY,
                        load(context, systemDirectories, assetDirectories, cacheListPath, nameMapPath, recommendListPath));
            } catch (Exception e) {
                // Any failure, such as a missing JSON asset or bad JSON, is only printed, and no
                // data is stored.
                e.printStackTrace();
            }
        }, "FontPresetLoader").start();
    }

    static FontPresetData load(Context context, String[] systemDirectories, String[] assetDirectories,
                               String cacheListPath, String nameMapPath, String recommendListPath) throws Exception {
        // The name map is an object from file name to display name, while the cache and
        // recommended lists are arrays of strings.
        JSONObject nameMap = new JSONObject(readAsset(context, nameMapPath));
        JSONArray cacheList = new JSONArray(readAsset(context, cacheListPath));
        JSONArray recommendList = new JSONArray(readAsset(context, recommendListPath));

        List<String> recommendNames = new ArrayList<>();
        for (int i = 0; i < recommendList.length(); i++) {
            recommendNames.add(recommendList.getString(i));
        }
        FontPresetData data = new FontPresetData(recommendNames);

        for (String assetDirectory : assetDirectories) {
            // The group name is the last path segment: "font/ja" gives "ja", and a directory with
            // no slash is used whole.
            String groupName = assetDirectory.substring(assetDirectory.lastIndexOf('/') + 1);
            PresetGroup<FontPresetItem> group = new PresetGroup<>(groupName);
            String[] fileNames = context.getAssets().list(assetDirectory);
            // Guards a null listing so a missing directory yields an empty group instead of
            // throwing.
            for (String fileName : fileNames != null ? fileNames : new String[0]) {
                // Unmapped files use the name without its extension: "NotoSans-Bold.ttf" gives
                // "NotoSans-Bold". Items are keyed by this display name.
                String name = nameMap.optString(fileName, stripExtension(fileName));
                group.addItem(name, new FontPresetItem(name, groupName, assetDirectory + "/" + fileName, true));
            }
            data.addGroup(groupName, group);
        }

        PresetGroup<FontPresetItem> systemGroup = new PresetGroup<>("system");
        for (String directory : systemDirectories) {
            // Only names from the cache list are probed, in each device directory in turn, rather
            // than listing the directories.
            for (int i = 0; i < cacheList.length(); i++) {
                File file = new File(directory, cacheList.getString(i));
                String name = nameMap.optString(file.getName(), stripExtension(file.getName()));
                // isFile skips names absent from this directory. A name already found in an
                // earlier directory is not replaced.
                if (file.isFile() && systemGroup.getItem(name) == null) {
                    systemGroup.addItem(name, new FontPresetItem(name, systemGroup.getName(), file.getAbsolutePath(), false));
                }
            }
        }
        data.addGroup(systemGroup.getName(), systemGroup);

        // Runs last so every asset and device group exists when the recommended names are matched.
        data.refreshRecommendGroup();
        return data;
    }

    private static String stripExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps names like ".hidden" whole and strips only the last extension: "a.b.ttf"
        // gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static String readAsset(Context context, String path) throws IOException {
        try (InputStream inputStream = context.getAssets().open(path)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks until read returns -1, then decodes the whole
            // content as UTF-8. The stream is closed by try-with-resources.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
