package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew;

import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.PatientDetailActivity;

/**
 * 新问诊就诊人页面
 * 
 */
public class NewPatientListToMyActivity extends PatientListBackupActivity {

    @Override
    public void toTargetActivity(PatientData patient) {
        // Request code 2 identifies this detail page's result when it returns; the patient travels
        // as JSON.
        openActivityForResult(2,
                makeStyle(PatientDetailActivity.class, mModuleType, "就诊人信息", "back", "返回", null, "保存"),
                patient.toJson().toString());
    }

    @Override
    public void setListViewLongClick() {
        // Only enables long-press; no long-click listener is attached here.
        vs.patient_name_list.setLongClickable(true);
    }
}
