/* Stand-in for the maker's engine: a section or a department of the hospital, as the hospital server sends it. */
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DepartmentData {
    private static final String[] KEYS = { "id", "name", "deptId", "deptName", "sectId", "sectName", "sectSummary",
            "cost", "address", "detail" };
    private final JSONObject json = new JSONObject();

    /** Reads the fields toJson writes; null is an empty department. */
    public DepartmentData(JSONObject json) {
        for (String key : KEYS) {
            JsonUtils.put(this.json, key, JsonUtils.getStr(json, key));
        }
    }

    /** The sections or departments under "items". */
    public static List<DepartmentData> parseDepartmentListData(JSONObject json) {
        List<DepartmentData> list = new ArrayList<DepartmentData>();
        JSONArray items = JsonUtils.getJsonArray(json, "items");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(new DepartmentData(items.optJSONObject(i)));
        }
        return list;
    }

    public JSONObject toJson() {
        JSONObject copy = new JSONObject();
        for (String key : KEYS) {
            JsonUtils.put(copy, key, json.opt(key));
        }
        return copy;
    }

    public String getID() {
        return JsonUtils.getStr(json, "id");
    }

    public String getName() {
        return JsonUtils.getStr(json, "name");
    }

    public String getDeptId() {
        return JsonUtils.getStr(json, "deptId");
    }

    public String getDeptName() {
        return JsonUtils.getStr(json, "deptName");
    }

    public String getSectId() {
        return JsonUtils.getStr(json, "sectId");
    }

    public String getSectName() {
        return JsonUtils.getStr(json, "sectName");
    }

    public String getSectSummary() {
        return JsonUtils.getStr(json, "sectSummary");
    }

    /** The registration fee, as text; empty or "0" when there is none. */
    public String getCost() {
        return JsonUtils.getStr(json, "cost");
    }

    public String getAddress() {
        return JsonUtils.getStr(json, "address");
    }

    /** The introduction. */
    public String getDetail() {
        return JsonUtils.getStr(json, "detail");
    }
}
