/* Stand-in for the maker's engine: a patient of the signed-in user, as the hospital server sends and takes it. */
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String patId;
    private String name;
    private String phone;
    private String ID;
    private String card;
    private int cardType;
    private int sex;

    public PatientData() {
    }

    /** Reads the fields toJson writes; null is an empty patient. */
    public PatientData(JSONObject json) {
        id = JsonUtils.getStr(json, "id");
        patId = JsonUtils.getStr(json, "patId");
        name = JsonUtils.getStr(json, "name");
        phone = JsonUtils.getStr(json, "phone");
        ID = JsonUtils.getStr(json, "idCard");
        card = JsonUtils.getStr(json, "card");
        cardType = JsonUtils.getInt(json, "cardType");
        sex = JsonUtils.getInt(json, "sex");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", id);
        JsonUtils.put(json, "patId", patId);
        JsonUtils.put(json, "name", name);
        JsonUtils.put(json, "phone", phone);
        JsonUtils.put(json, "idCard", ID);
        JsonUtils.put(json, "card", card);
        JsonUtils.put(json, "cardType", cardType);
        JsonUtils.put(json, "sex", sex);
        return json;
    }

    /** The patients under "items". */
    public static List<PatientData> parsePatientData(JSONObject json) {
        List<PatientData> list = new ArrayList<PatientData>();
        JSONArray items = JsonUtils.getJsonArray(json, "items");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(new PatientData(items.optJSONObject(i)));
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
