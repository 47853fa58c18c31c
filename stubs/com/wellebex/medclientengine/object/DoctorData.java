/* Stand-in for the maker's engine: a doctor of a department, as the hospital server sends it. */
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DoctorData {
    private final String id;
    private final String name;
    private final String title;
    private final int expert;
    private final String image;
    private final String goodAt;

    /** Reads the fields toJson writes; null is an empty doctor. */
    public DoctorData(JSONObject json) {
        id = JsonUtils.getStr(json, "id");
        name = JsonUtils.getStr(json, "name");
        title = JsonUtils.getStr(json, "title");
        expert = JsonUtils.getInt(json, "expert");
        image = JsonUtils.getStr(json, "image");
        goodAt = JsonUtils.getStr(json, "goodAt");
    }

    /** The doctors under "items". */
    public static List<DoctorData> parseDoctorListData(JSONObject json) {
        List<DoctorData> list = new ArrayList<DoctorData>();
        JSONArray items = JsonUtils.getJsonArray(json, "items");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(new DoctorData(items.optJSONObject(i)));
        }
        return list;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", id);
        JsonUtils.put(json, "name", name);
        JsonUtils.put(json, "title", title);
        JsonUtils.put(json, "expert", expert);
        JsonUtils.put(json, "image", image);
        JsonUtils.put(json, "goodAt", goodAt);
        return json;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /** 1 for an expert. */
    public int getExpert() {
        return expert;
    }

    /** The photo's URL. */
    public String getImage() {
        return image;
    }

    public String getGoodAt() {
        return goodAt;
    }
}
