package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew;

import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.PatientListActivity;

/**
 * The patient list, whose rows lead on by the patient alone.
 */
public abstract class PatientListBackupActivity extends PatientListActivity {

    /** The tapped row's position, kept for the subclass while it leads on. */
    protected int index;

    @Override
    public void toTargetActivity(PatientData data, int index) {
        this.index = index;
        toTargetActivity(data);
    }

    public abstract void toTargetActivity(PatientData patient);
}
