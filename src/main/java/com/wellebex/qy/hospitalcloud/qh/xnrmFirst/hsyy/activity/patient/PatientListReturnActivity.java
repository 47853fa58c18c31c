/*
 * List variant used for picking a patient: a tap returns that patient to the caller as the "data"
 * extra and closes the screen, and long press is switched off, so rows cannot be deleted here.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient;

import android.app.Activity;

import com.wellebex.medclientengine.object.PatientData;

/**
 *
 * @description 就诊人列表
 */
public class PatientListReturnActivity extends PatientListActivity {

    @Override
    public void toTargetActivity(PatientData data, int index) {
        setResult(Activity.RESULT_OK, getIntent().putExtra("data", data));
        finish();
    }

    @Override
    public void setListViewLongClick() {
        vs.patient_name_list.setLongClickable(false);
    }
}
