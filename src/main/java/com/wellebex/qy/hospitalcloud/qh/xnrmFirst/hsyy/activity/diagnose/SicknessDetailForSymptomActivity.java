package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnose;

import android.os.Bundle;

import com.medutilities.JsonUtils;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.DepartmentDetailActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;

import org.json.JSONObject;

/**
 * 科室详情: the name and introduction of the department it was opened with under "dep".
 */
public class SicknessDetailForSymptomActivity extends DepartmentDetailActivity {

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        show(JsonUtils.getJson(CommonManager.parseToData(json), "dep"));
    }
}
