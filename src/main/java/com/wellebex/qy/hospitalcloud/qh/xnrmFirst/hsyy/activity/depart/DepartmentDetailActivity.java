/*
 * Fills a department's name and detail text from the data the screen was opened with:
 * renderContentView unwraps that data with CommonManager.parseToData and passes it to show.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart;

import android.os.Bundle;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;

import org.json.JSONObject;

/**
 * 科室介绍: the name and introduction of the department it was opened with (request 771's answer).
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.department_detail)
public class DepartmentDetailActivity extends HsBaseActivity {

    @InjectView
    private TextView dep_name;
    @InjectView
    private TextView dep_detail;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        show(CommonManager.parseToData(json));
    }

    /**
     * Protected so a subclass can pass a department object taken from elsewhere in its data; show
     * wraps it in DepartmentData and fills both injected TextViews.
     */
    protected void show(JSONObject dep) {
        DepartmentData d = new DepartmentData(dep);
        dep_name.setText(d.getName());
        dep_detail.setText(d.getDetail());
    }
}
