/*
 * Stores projects on disk and keeps save counters in the default shared preferences. saveProject
 * serializes a MultiTrack to text, merges metadata into the properties file, writes a cover from
 * the first clip and bumps the save count. getTrackResultByIdentifier reverses the text step and
 * points the addons at the project folder so their files resolve. Listing reads every folder that
 * holds a track file and sorts the projects by stored save time, while copy, rename and delete
 * work on the folder found by identifier. isProjectUpdated stays true from a save until
 * syncProjectUpdateCount copies the save count over.
 */
package com.privodex.av.multitrack.studio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Size;

import com.privodex.GlobalContext;
import com.privodex.GlobalPreferences;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackResult;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Saved projects. Each lives in a folder named by the track identifier under the app's studio
 * folder: track.xml (the track's data), project.properties (name, duration, size, save date),
 * cover.jpg and the files the track keeps (texts' bitmaps, thumbnails). Saving marks a draft and counts up the save count; the home screen syncs the
 * count to learn whether a project was saved since.
 */
public class StudioManager {

    private static final String TRACK_FILE = "track.xml";
    private static final String INFO_FILE = "project.properties";
    private static final String COVER_FILE = "cover.jpg";
    /**
     * Only the difference between the save count and the sync count matters, through
     * isProjectUpdated.
     */
    private static final String SAVE_COUNT_KEY = "studio_project_save_count";
    private static final String SYNC_COUNT_KEY = "studio_project_sync_count";
    private static final String DRAFT_KEY = "studio_has_draft";
    /**
     * Longest side of the cover in pixels; smaller frames keep their size.
     */
    private static final int COVER_LENGTH = 720;

    public static String getStudioPath() {
        // Nothing here creates the folder; saveProject's mkdirs does.
        return new File(GlobalContext.context().getFilesDir(), "studio").getPath();
    }

    private static File projectFolder(long identifier) {
        return new File(getStudioPath(), projectIdString(identifier));
    }

    public static String projectIdString(long identifier) {
        // Folder names are the plain decimal identifier, which getTrackDatas parses back with
        // Long.parseLong.
        return String.valueOf(identifier);
    }

    /**
     * An identifier no saved project has: the current time in milliseconds, moved past any
     * folder that already takes it.
     */
    public static long newProjectId() {
        long identifier = System.currentTimeMillis();
        while (projectFolder(identifier).exists()) identifier++;
        return identifier;
    }

    public static String getProjectCoverPath(String projectId) {
        return new File(new File(getStudioPath(), projectId), COVER_FILE).getPath();
    }

    /**
     * Writes the track and its cover under its identifier, keeping the project's name (a new
     * project is named after its save date), and marks a draft.
     */
    public static void saveProject(MultiTrack track) {
        File folder = projectFolder(track.getIdentifier());
        // Also creates the studio folder on the first save.
        folder.mkdirs();
        Data data = new Data();
        track.appendTo(data);
        // Existing metadata is read first so a renamed project keeps its name across saves; in a
        // new folder the properties start empty.
        Properties info = readInfo(folder);
        if (info.getProperty("name") == null) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            info.setProperty("name", new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new Date()));
        }
        info.setProperty("duration", String.valueOf(track.getTotalDurationSeconds()));
        // The cast truncates the width and height, e.g. 1079.6 becomes 1079.
        info.setProperty("width", String.valueOf((int) track.getSize().width));
        info.setProperty("height", String.valueOf((int) track.getSize().height));
        // The save time in epoch milliseconds sets the listing order in getTrackDatas.
        info.setProperty("modified", String.valueOf(System.currentTimeMillis()));
        try {
            // The track is written first, then the metadata, then the cover; an exception is
            // printed and skips the later steps, yet the count and draft flag below are still set.
            Files.write(new File(folder, TRACK_FILE).toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            writeInfo(folder, info);
            writeCover(track, folder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = GlobalPreferences.getDefaultPreferences();
        // commit writes synchronously, so isProjectUpdated sees the new count at once.
        preferences.edit().putInt(SAVE_COUNT_KEY, preferences.getInt(SAVE_COUNT_KEY, 0) + 1).putBoolean(DRAFT_KEY, true).commit();
    }

    /**
     * The saved track with the "load_track" event, or null when it can't be read.
     */
    public static MultiTrackResult getTrackResultByIdentifier(long identifier) {
        try {
            // Any failure, from a missing file to a parse error, goes to the catch and gives null.
            String text = new String(Files.readAllBytes(new File(projectFolder(identifier), TRACK_FILE).toPath()), StandardCharsets.UTF_8);
            OptionMap map = Data.parse(text);
            // Addons find the files they keep (a text's bitmap) under the project folder.
            List<OptionMap> groups = map.get("addon-group-list");
            if (groups != null) {
                for (OptionMap group : groups) {
                    List<OptionMap> addons = group.get("addon-list");
                    if (addons != null) for (OptionMap addon : addons) addon.put("base_path", projectFolder(identifier).getPath());
                }
            }
            // Only the studio root is passed here; each addon already got its own project folder
            // above.
            MultiTrack track = MultiTrack.fromData(map, getStudioPath());
            ArrayList<String> events = new ArrayList<>();
            events.add("load_track");
            return MultiTrackResult.get(track, events);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The saved projects, most recently saved first.
     */
    public static ArrayList<StudioTrackData> getTrackDatas() {
        ArrayList<StudioTrackData> datas = new ArrayList<>();
        File[] folders = new File(getStudioPath()).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                // Folders without a track file are skipped; a folder name or stored number that
                // isn't numeric throws NumberFormatException out of this method.
                if (!new File(folder, TRACK_FILE).exists()) continue;
                Properties info = readInfo(folder);
                // Missing keys default to 0, so a project without metadata lists with zero
                // duration and size and the epoch as its date, and its name may be null.
                datas.add(new StudioTrackData(Long.parseLong(folder.getName()), info.getProperty("name"),
                        Double.parseDouble(info.getProperty("duration", "0")),
                        new Size(Integer.parseInt(info.getProperty("width", "0")), Integer.parseInt(info.getProperty("height", "0"))),
                        new Date(Long.parseLong(info.getProperty("modified", "0")))));
            }
        }
        // Compares b to a for newest first; e.g. modified 2000 sorts before 1000.
        Collections.sort(datas, (a, b) -> b.getModifiedDate().compareTo(a.getModifiedDate()));
        return datas;
    }

    public static StudioTrackData getRecentProjectData() {
        ArrayList<StudioTrackData> datas = getTrackDatas();
        // Null when no project is saved.
        return datas.isEmpty() ? null : datas.get(0);
    }

    /**
     * Reads every project's metadata from disk on each call, and hasProject does the same through
     * it.
     */
    public static int getProjectCount() { return getTrackDatas().size(); }

    public static boolean hasProject() { return getProjectCount() > 0; }

    /**
     * The first clip's frame at its start, at most COVER_LENGTH pixels long, as the cover.
     */
    private static void writeCover(MultiTrack track, File folder) throws Exception {
        // Only an AssetClip in the first place yields a cover; otherwise nothing is written and
        // any older cover stays.
        if (track.getClips().isEmpty() || !(track.getClip(0) instanceof AssetClip)) return;
        AssetClip clip = (AssetClip) track.getClip(0);
        String path = clip.getAsset().getUri().getPath();
        Bitmap frame;
        if (clip.getAsset().type.isImageType()) {
            frame = BitmapFactory.decodeFile(path);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // Android's getFrameAtTime reads its argument as microseconds.
                frame = retriever.getFrameAtTime(clip.getVideoFront().getValue());
            } finally {
                // Released in finally so the retriever is freed even when reading the frame
                // throws.
                retriever.release();
            }
        }
        if (frame == null) return;
        // The scale never exceeds 1, so only frames longer than 720 shrink; e.g. 1920x1080 gives
        // 0.375 and a 720x405 cover, while 640x480 stays as it is.
        float scale = Math.min(1f, (float) COVER_LENGTH / Math.max(frame.getWidth(), frame.getHeight()));
        Bitmap cover = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
        BitmapUtil.writeJpeg(cover, 80, new File(folder, COVER_FILE).getPath());
    }

    /**
     * Copies the project's files to a new identifier under the given name; the copy's track takes
     * the new identifier.
     */
    public static StudioTrackData copyProjectData(long identifier, String name) {
        // Loading first proves the source is readable; an unreadable project gives null before any
        // folder is made.
        MultiTrackResult result = getTrackResultByIdentifier(identifier);
        if (result == null) return null;
        long newIdentifier = newProjectId();
        File from = projectFolder(identifier);
        File to = projectFolder(newIdentifier);
        to.mkdirs();
        MultiTrack track = result.getTrack();
        // Set before appendTo, so the serialized data is built from the track with its new
        // identifier.
        track.setIdentifier(newIdentifier);
        Data data = new Data();
        track.appendTo(data);
        Properties info = readInfo(from);
        info.setProperty("name", name);
        info.setProperty("modified", String.valueOf(System.currentTimeMillis()));
        // Files.walk lists the root first and parents before children, so each directory exists
        // before its files are copied in; REPLACE_EXISTING covers the target root that mkdirs
        // already made.
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.toPath().resolve(from.toPath().relativize(path)), StandardCopyOption.REPLACE_EXISTING);
            }
            // Overwrites the copied track.xml and properties with the re-serialized track and the
            // renamed metadata; the copied cover and other files stay.
            Files.write(new File(to, TRACK_FILE).toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            writeInfo(to, info);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Rescans all projects to return the listing entry for the copy, or null if it isn't
        // found.
        for (StudioTrackData data2 : getTrackDatas()) if (data2.getIdentifier() == newIdentifier) return data2;
        return null;
    }

    /**
     * Only the name changes; the other metadata and the save time stay, so the listing order is
     * unchanged.
     */
    static void renameProject(long identifier, String name) {
        File folder = projectFolder(identifier);
        Properties info = readInfo(folder);
        info.setProperty("name", name);
        try {
            writeInfo(folder, info);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteProject(MultiTrack track) {
        deleteProject(track.getIdentifier());
    }

    /**
     * Removes the folder and everything in it; the draft flag and the counts are left as they are.
     */
    public static void deleteProject(long identifier) {
        deleteRecursively(projectFolder(identifier));
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion; children
        // go first because File.delete removes only empty directories.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }

    /**
     * False until the first saveProject and again after clearDraftProject.
     */
    public static boolean hasDraft() { return GlobalPreferences.getDefaultPreferences().getBoolean(DRAFT_KEY, false); }

    public static void clearDraftProject() { GlobalPreferences.getDefaultPreferences().edit().putBoolean(DRAFT_KEY, false).commit(); }

    /**
     * Takes back one save, for a project that was saved but left unchanged.
     */
    public static void decreaseProjectSaveCount() {
        SharedPreferences preferences = GlobalPreferences.getDefaultPreferences();
        // Can bring the save count back to the sync count and so clear isProjectUpdated; e.g. save
        // 5 and sync 4, then decreasing gives 4 and 4.
        preferences.edit().putInt(SAVE_COUNT_KEY, preferences.getInt(SAVE_COUNT_KEY, 0) - 1).commit();
    }

    public static boolean isProjectUpdated() {
        SharedPreferences preferences = GlobalPreferences.getDefaultPreferences();
        // Checks only for inequality, so the flag is on whichever way the counts differ.
        return preferences.getInt(SAVE_COUNT_KEY, 0) != preferences.getInt(SYNC_COUNT_KEY, 0);
    }

    public static void syncProjectUpdateCount() {
        SharedPreferences preferences = GlobalPreferences.getDefaultPreferences();
        // Copying the save count into the sync count clears isProjectUpdated until the next save.
        preferences.edit().putInt(SYNC_COUNT_KEY, preferences.getInt(SAVE_COUNT_KEY, 0)).commit();
    }

    private static Properties readInfo(File folder) {
        Properties info = new Properties();
        File file = new File(folder, INFO_FILE);
        // A missing or unreadable file gives empty properties rather than an error, which new
        // projects rely on.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                info.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    private static void writeInfo(File folder, Properties info) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(folder, INFO_FILE))) {
            // Failures are thrown to the callers, which print them.
            info.store(out, null);
        }
    }
}
