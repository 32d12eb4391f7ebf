/*
 * Runs one-time migrations of cached media files and saved settings, each guarded by a marker key
 * in the given option map. The first renames "bg_m_" folders under the cache's web_cache directory
 * to "bg_m_img_", renames their jpg frames to match with two-digit frame numbers, and deletes
 * their webm files. The second corrects a misspelled music title inside the stored music history
 * string. Each step writes its marker, plus any changed value, to the supplied editor.
 */
package com.privodex.videolab;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.lang.OptionMap;

import java.io.File;
import java.util.ArrayList;

public class ApplicationMigrator {

    public static final String MOVED_DIRECTORY_EVENT_CANVAS_WEBM_TO_IMAGE_SEQUENCE = "moved_directory_canvas_webm_to_image_sequence";
    public static final String NAME_CHANGED_EVENT_LOVELY_RUSSIAN_BLUE_CATS = "name_changed_lovely_russian_blue_cats";

    public static void migrate(Context context, String majorMigrationVersion, String minorMigrationVersion,
                               OptionMap applicationDetailVersionMigrationCodeMap, SharedPreferences.Editor editor) {

        String cacheFilePath = context.getCacheDir().getPath();
        // Only this folder is migrated; other entries in the cache directory are left alone.
        String webCacheFilePath = cacheFilePath + "/web_cache";

        if (!applicationDetailVersionMigrationCodeMap.containsKey(MOVED_DIRECTORY_EVENT_CANVAS_WEBM_TO_IMAGE_SEQUENCE)) {
            File webCacheFile = new File(webCacheFilePath);

            File[] subFiles = webCacheFile.listFiles();
            ArrayList<File> browseFileList = new ArrayList<>();
            ArrayList<String> browseFilePathList = new ArrayList<>();

            if (subFiles != null) {
                for (File file : subFiles) {
                    String fileName = file.getName();
                    // Picks entries with the old prefix but not the new one, so an already
                    // migrated "bg_m_img_" entry is not renamed again.
                    if (fileName.contains("bg_m_") && !fileName.contains("bg_m_img_")) {
                        browseFileList.add(file);
                        browseFilePathList.add(file.getAbsolutePath().replace("bg_m_", "bg_m_img_"));
                    }
                }
            }

            // Both lists are filled in step, so index i pairs each old entry with its target path.
            for (int i = 0; i < browseFilePathList.size(); i++) {

                File browseFile = browseFileList.get(i);
                String browseFileNewPath = browseFilePathList.get(i);

                File browseFileNew = new File(browseFileNewPath);
                browseFile.renameTo(browseFileNew);

                File[] subEventFiles = browseFileNew.listFiles();
                // Skip entries that are not directories or could not be renamed
                if (subEventFiles == null) {
                    continue;
                }
                for (File eventFile : subEventFiles) {
                    String eventFileName = eventFile.getName();

                    if (eventFileName.contains(".jpg")) {
                        // For example "bg_m_cat_3.jpg" becomes "bg_m_img_cat_3", splits at its
                        // last underscore into "bg_m_img_cat" and "3", and is renamed to
                        // "bg_m_img_cat_03.jpg", so single-digit frames sort correctly as text.
                        String formNameTmp = eventFile.getName().replace("bg_m_", "bg_m_img_").replace(".jpg", "");
                        int dotPosition = formNameTmp.lastIndexOf("_");

                        String canvasName = formNameTmp.substring(0, dotPosition);
                        String imageNum = formNameTmp.substring(dotPosition + 1);

                        if (imageNum.length() == 1) {
                            imageNum = "0" + imageNum;
                        }
                        String newImageName = canvasName + "_" + imageNum + ".jpg";

                        String newImagePath = browseFileNewPath + "/" + newImageName;
                        File newImageFile = new File(newImagePath);

                        eventFile.renameTo(newImageFile);
                    }
                    else if (eventFileName.contains(".webm")) {
                        // Video files are removed, not converted; only the jpg frames remain.
                        eventFile.delete();
                    }
                }
            }

            // The marker is only placed on the editor; this method never commits or applies it.
            editor.putBoolean(MOVED_DIRECTORY_EVENT_CANVAS_WEBM_TO_IMAGE_SEQUENCE, true);
        }

        if (!applicationDetailVersionMigrationCodeMap.containsKey(NAME_CHANGED_EVENT_LOVELY_RUSSIAN_BLUE_CATS)) {

            // 음악 히스토리 데이터를 불러와서 변경된 음악명 매칭
            String key = "music_history_data_key";
            if (applicationDetailVersionMigrationCodeMap.containsKey(key)) {

                Object musicHistoryDatalObj = applicationDetailVersionMigrationCodeMap.get(key);

                if (musicHistoryDatalObj instanceof String) {

                    String musicHistoryData = (String) musicHistoryDatalObj;
                    // The surrounding quotes limit the match to the whole quoted title; every
                    // occurrence in the string is replaced.
                    musicHistoryData = musicHistoryData.replace("\"Lovley Russian Blue Cats\"", "\"Lovely Russian Blue Cats\"");

                    editor.putString(key, musicHistoryData);
                }
            }

            // Set even when no history string was found, so a later call whose map holds this key
            // skips the step.
            editor.putBoolean(NAME_CHANGED_EVENT_LOVELY_RUSSIAN_BLUE_CATS, true);
        }
    }
}
