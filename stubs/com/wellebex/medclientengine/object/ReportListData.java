/* Stand-in for the maker's engine: ReportListData, a report of the patient's report list (the 1808 reply's items). */
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReportListData {
    private String patName;
    private String patId;
    private String name;
    private String checkTime;
    private String dep;
    private String url;

    public ReportListData(JSONObject json) {
        patName = JsonUtils.getStr(json, "patName");
        patId = JsonUtils.getStr(json, "patId");
        name = JsonUtils.getStr(json, "name");
        checkTime = JsonUtils.getStr(json, "checkTime");
        dep = JsonUtils.getStr(json, "dep");
        url = JsonUtils.getStr(json, "url");
    }

    /** The reports under "items". */
    public static List<ReportListData> parseReportListData(JSONObject json) {
        List<ReportListData> list = new ArrayList<ReportListData>();
        JSONArray items = JsonUtils.getJsonArray(json, "items");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(new ReportListData(items.optJSONObject(i)));
        }
        return list;
    }

    /** The fields the constructor reads, the page "url" among them. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "patName", patName);
        JsonUtils.put(json, "patId", patId);
        JsonUtils.put(json, "name", name);
        JsonUtils.put(json, "checkTime", checkTime);
        JsonUtils.put(json, "dep", dep);
        JsonUtils.put(json, "url", url);
        return json;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatId() {
        return patId;
    }

    public String getName() {
        return name;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getDep() {
        return dep;
    }
}
