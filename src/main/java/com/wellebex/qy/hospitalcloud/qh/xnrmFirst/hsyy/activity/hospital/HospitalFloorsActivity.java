/*
 * Lists one row per floor, built from the floor's name followed by its departments joined with 、.
 * fillData keeps the data in a field so the right button can later pass its planegraph value to
 * HosptialFloorActivity. initView only adds the layout.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.medutilities.JsonUtils;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院科室导航: the floors (the 770 reply's items) with their departments; the right button opens
 * the floor plan (planegraph).
 */
public class HospitalFloorsActivity extends BaseActivity2 {
    private JSONObject data;

    @Override
    protected void initView() {
        addMainView(R.layout.activity_hospital_floors);
    }

    @Override
    protected void fillData(JSONObject data) {
        // Kept for clickRightButton, which reads planegraph from it after the list is drawn.
        this.data = data;
        List<String> rows = new ArrayList<String>();
        JSONArray floors = JsonUtils.getJsonArray(data, "items");
        for (int i = 0; floors != null && i < floors.length(); i++) {
            JSONObject floor = floors.optJSONObject(i);
            JSONArray deps = JsonUtils.getJsonArray(floor, "departments");
            // A floor "3F" with departments ["A", "B"] gives "3F  A、B"; a floor with no
            // departments gives "3F  ".
            StringBuilder row = new StringBuilder(JsonUtils.getStr(floor, "floor")).append("  ");
            for (int j = 0; deps != null && j < deps.length(); j++) {
                row.append(j > 0 ? "、" : "").append(deps.optString(j));
            }
            rows.add(row.toString());
        }
        ((ListView) findViewById(R.id.hospital_floors_list))
                .setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void clickRightButton(View view) {
        // The plan is passed as a plain string value, not as a JSON object.
        openActivity(makeStyle(HosptialFloorActivity.class, mModuleType, "楼层平面图", "back", "返回", null, null),
                JsonUtils.getStr(data, "planegraph"));
    }
}
