/* Stand-in for the maker's helpers com.medutilities: JSON reads that give null (or 0, or the default) for what is missing. */
package com.medutilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static String getStr(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public static JSONObject getJson(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        Object o = json.opt(key);
        if (o instanceof String) {
            try {
                return new JSONObject((String) o);
            } catch (JSONException e) {
                return null;
            }
        }
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
