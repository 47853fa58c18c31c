package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew;

import com.medutilities.JsonUtils;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.PatientDetailActivity;

import org.json.JSONObject;

/**
 * 新问诊就诊人页面
 * 
 */
public class NewPatientListToMyActivity extends PatientListBackupActivity {

    @Override
    public void toTargetActivity(PatientData patient) {
        // Request code 2 identifies this detail page's result when it returns; the patient travels
        // as JSON, with the row's "position" for the detail screen to return after a delete.
        JSONObject json = patient.toJson();
        JsonUtils.put(json, "position", index);
        openActivityForResult(2,
                makeStyle(PatientDetailActivity.class, mModuleType, "就诊人信息", "back", "返回", null, "保存"),
                json.toString());
    }

    @Override
    public void setListViewLongClick() {
        // Only enables long-press; no long-click listener is attached here.
        vs.patient_name_list.setLongClickable(true);
    }
}
