/*
 * List variant for managing patients. A tap opens PatientDetailActivity under request code 2 with
 * the patient JSON plus its row index under "position", and long press stays on so rows can be
 * deleted from the list.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient;

import com.wellebex.medclientengine.object.PatientData;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 *
 * @description 就诊人列表
 */
public class PatientListToMyActivity extends PatientListActivity {

    @Override
    public void toTargetActivity(PatientData data, int index) {
        JSONObject json = data.toJson();
        JsonUtils.put(json, "position", index);
        openActivityForResult(2,
                makeStyle(PatientDetailActivity.class, mModuleType, "就诊人信息", "back", "返回", null, "保存"),
                json.toString());
    }

    @Override
    public void setListViewLongClick() {
        vs.patient_name_list.setLongClickable(true);
    }
}
