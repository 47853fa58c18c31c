package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital;

import android.widget.TextView;

import com.medutilities.JsonUtils;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity2;

import org.json.JSONObject;

/**
 * 医院地图导航. No map service exists here: a plain screen that shows the hospital's name and the
 * location it is opened with (latitude, longitude, and the name as hosName).
 */
public class HospitalGuideActivity extends BaseActivity2 {

    @Override
    protected void initView() {
        addMainView(R.layout.activity_hospital_guide);
    }

    @Override
    protected void fillData(JSONObject data) {
        ((TextView) findViewById(R.id.hospital_guide_name)).setText(JsonUtils.getStr(data, "hosName"));
        ((TextView) findViewById(R.id.hospital_guide_location)).setText(
                "纬度 " + JsonUtils.getStr(data, "latitude") + "，经度 " + JsonUtils.getStr(data, "longitude"));
    }
}
