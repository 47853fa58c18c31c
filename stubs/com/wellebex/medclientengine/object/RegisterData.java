/* Stand-in for the maker's engine: a registration (an appointment) of a patient, as the hospital server sends it. */
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class RegisterData {
    private static final String[] KEYS = { "id", "password", "hospName", "time", "date", "day", "shift", "xdTime",
            "name", "phone", "card", "depName", "drName", "status", "order_status", "cost", "service_fee" };
    private final JSONObject json = new JSONObject();

    public RegisterData() {
    }

    /** Reads the fields toJson writes; null is an empty registration. */
    public RegisterData(JSONObject json) {
        for (String key : KEYS) {
            JsonUtils.put(this.json, key, json == null ? null : json.opt(key));
        }
    }

    public JSONObject toJson() {
        return new RegisterData(json).json;
    }

    public String getID() {
        return JsonUtils.getStr(json, "id");
    }

    /** The booking's code, shown to take the number. */
    public String getPassword() {
        return JsonUtils.getStr(json, "password");
    }

    public String getHospName() {
        return JsonUtils.getStr(json, "hospName");
    }

    public String getTime() {
        return JsonUtils.getStr(json, "time");
    }

    public String getDate() {
        return JsonUtils.getStr(json, "date");
    }

    public String getDay() {
        return JsonUtils.getStr(json, "day");
    }

    /** 1 morning, 2 afternoon. */
    public int getShift() {
        return JsonUtils.getInt(json, "shift");
    }

    /** When to take the number. */
    public String getXdTime() {
        return JsonUtils.getStr(json, "xdTime");
    }

    /** The patient's name, phone and card. */
    public String getName() {
        return JsonUtils.getStr(json, "name");
    }

    public String getPhone() {
        return JsonUtils.getStr(json, "phone");
    }

    public String getCard() {
        return JsonUtils.getStr(json, "card");
    }

    public String getDepName() {
        return JsonUtils.getStr(json, "depName");
    }

    public String getDrName() {
        return JsonUtils.getStr(json, "drName");
    }

    /** The registration's state (1 booked). */
    public int getStatus() {
        return JsonUtils.getInt(json, "status");
    }

    /** The payment's state (0 unpaid, 2 paid). */
    public int getorder_status() {
        return JsonUtils.getInt(json, "order_status");
    }

    public String getCost() {
        return JsonUtils.getStr(json, "cost");
    }

    public String getService_fee() {
        return JsonUtils.getStr(json, "service_fee");
    }
}
