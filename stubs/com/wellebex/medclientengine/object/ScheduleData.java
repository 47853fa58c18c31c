/* Stand-in for the maker's engine: one bookable session (a day's morning or afternoon), as the hospital server sends it. */
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ScheduleData {
    private final String id;
    private final String date;
    private final String day;
    private final int shift;
    private final int state;
    private final String desc;
    private final float cost;

    /** Reads a session; null is an empty one. */
    public ScheduleData(JSONObject json) {
        id = JsonUtils.getStr(json, "id");
        date = JsonUtils.getStr(json, "date");
        day = JsonUtils.getStr(json, "day");
        shift = JsonUtils.getInt(json, "shift");
        state = JsonUtils.getInt(json, "state");
        desc = JsonUtils.getStr(json, "desc");
        cost = json == null ? 0 : (float) json.optDouble("cost", 0);
    }

    /**
     * The sessions under "items" (in date order), two for each day: its morning (shift 1) and its
     * afternoon (shift 2), in that order; a shift that the day lacks is null.
     */
    public static List<ScheduleData> parseScheduleData(JSONObject json) {
        List<ScheduleData> list = new ArrayList<ScheduleData>();
        JSONArray items = JsonUtils.getJsonArray(json, "items");
        for (int i = 0; items != null && i < items.length(); i++) {
            ScheduleData d = new ScheduleData(items.optJSONObject(i));
            int n = list.size();
            if (d.shift != 2) {
                list.add(d);
                list.add(null);
            } else if (n > 0 && list.get(n - 1) == null && d.date.equals(list.get(n - 2).date)) {
                list.set(n - 1, d);
            } else {
                list.add(null);
                list.add(d);
            }
        }
        return list;
    }

    public String getID() {
        return id;
    }

    /** yyyy-MM-dd */
    public String getDate() {
        return date;
    }

    /** The weekday, e.g. 星期一. */
    public String getDay() {
        return day;
    }

    /** 1 morning, 2 afternoon. */
    public int getShift() {
        return shift;
    }

    /** See ScheduleConstants; 1 is bookable. */
    public int getState() {
        return state;
    }

    public String getDesc() {
        return desc;
    }

    public float getCost() {
        return cost;
    }
}
