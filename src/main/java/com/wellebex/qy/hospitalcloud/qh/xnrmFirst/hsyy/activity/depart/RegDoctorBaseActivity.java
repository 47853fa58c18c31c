package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart;

import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.event.RegisterEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter.DoctorListAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * A screen headed by a doctor (its layout includes doctor_header); a successful registration
 * closes it.
 */
public abstract class RegDoctorBaseActivity extends HsBaseActivity {

    /** Fills the doctor header from {@code doc}; {@code isGoodAt} shows what the doctor is good at. */
    protected void setDoctorTitle(JSONObject doc, boolean isGoodAt) {
        DoctorListAdapter.bind(findViewById(R.id.doc_header), new DoctorData(doc), isGoodAt);
    }

    public void onEventMainThread(RegisterEvent registerEvent) {
        if (registerEvent != null && registerEvent.isSuccess()) {
            finish();
        }
    }
}
