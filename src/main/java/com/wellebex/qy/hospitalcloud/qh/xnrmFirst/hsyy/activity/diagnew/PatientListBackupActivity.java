package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew;

import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.PatientListActivity;

/**
 * The patient list, whose rows lead on by the patient alone.
 */
public abstract class PatientListBackupActivity extends PatientListActivity {

    @Override
    public void toTargetActivity(PatientData data, int index) {
        toTargetActivity(data);
    }

    public abstract void toTargetActivity(PatientData patient);
}
