package com.privodex.zlegacy.glio.capture.util;

import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads capture themes from JSON: an array of {"name", "filters": [{"name", "freeWithReview",
 * "processes": [GLIOProcess class names]}]}. Missing keys give empty values; text that is not
 * such JSON gives no themes.
 */
public class GLIOCaptureThemeParser {

    public static ArrayList<GLIOCaptureTheme> parse(String string) {
        ArrayList<GLIOCaptureTheme> themes = new ArrayList<>();
        try {
            JSONArray themeArray = new JSONArray(string);
            for (int i = 0; i < themeArray.length(); i++) {
                JSONObject themeObject = themeArray.getJSONObject(i);
                GLIOCaptureTheme theme = new GLIOCaptureTheme();
                theme.name = themeObject.optString("name");

                JSONArray filterArray = themeObject.optJSONArray("filters");
                for (int j = 0; filterArray != null && j < filterArray.length(); j++) {
                    JSONObject filterObject = filterArray.getJSONObject(j);
                    GLIOCaptureFilter filter = new GLIOCaptureFilter();
                    filter.name = filterObject.optString("name");
                    filter.freeWithReview = filterObject.optBoolean("freeWithReview");

                    JSONArray processArray = filterObject.optJSONArray("processes");
                    for (int k = 0; processArray != null && k < processArray.length(); k++) {
                        filter.getProcesses().add(processArray.getString(k));
                    }
                    theme.getFilters().add(filter);
                }
                themes.add(theme);
            }
        } catch (JSONException e) {
            themes.clear();
        }
        return themes;
    }
}
