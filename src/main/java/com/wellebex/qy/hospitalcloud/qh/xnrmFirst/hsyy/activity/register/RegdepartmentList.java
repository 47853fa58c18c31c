/*
 * Shows a grid of departments parsed from the payload and routes taps by two config values. The
 * dep_mode setting picks which name each cell shows and what a tap does. In mode 1 a tap goes
 * through request, which branches again on doctor_mode. In mode 2 a tap opens the sub-department
 * list. Each opened screen receives the tapped department's JSON as its payload.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter.GridAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 科室列表
 * 
 */
@InjectLayer(R.layout.activity_register_dep)
public class RegdepartmentList extends HsBaseActivity {
	@InjectAll
	Views vs;

	class Views {
		GridView cate_grid;
	}

	int depModule;
	String hospId;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {

		JSONObject data = CommonManager.parseToData(json);

		List<DepartmentData> mDepartments = DepartmentData
				.parseDepartmentListData(data);

		// Read once and shared by the adapter and the click listener; any value other than 1 or 2
		// leaves cell text unset and makes taps do nothing.
		depModule = AppConfig.versionParamInteger(this, "dep_mode");
		// Read from the raw json rather than from the parsed data object.
		hospId = JsonUtils.getStr(json, "hid");

		vs.cate_grid.setAdapter(new GridAdapter(vs.cate_grid, mDepartments) {

			@Override
			protected void getTypedViewValue(ViewGroup parent, View typedView,
					int position, int type) {
				TextView v = (TextView) typedView;
				DepartmentData item = (DepartmentData) getItem(position);
				// Mode 1 labels cells with getName, mode 2 with getSectName.
				if (depModule == 1) {
					v.setText(item != null ? item.getName() : null);
				} else if (depModule == 2) {
					v.setText(item != null ? item.getSectName() : null);
				}

				boolean enabled = isEnabled(position);
				// Only enabled cells at even positions get the blue background; for example,
				// enabled position 4 is blue, while position 3, or any disabled cell, gets the
				// other background.
				v.setBackgroundResource((enabled && (position % 2 == 0)) ? R.drawable.selector_module_bg_blue
						: R.drawable.selector_module_bg_right);
			}

		});

		vs.cate_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns the adapter's item for the tapped cell, the same DepartmentData that
				// labelled it.
				DepartmentData depData = (DepartmentData) parent
						.getItemAtPosition(position);
				if (depModule == 1) {
					request(depData);
				} else if (depModule == 2) {
					// Mode 2 ignores doctor_mode and drills into sub-departments, titled with the
					// department name.
					JSONObject depJson = depData.toJson();
					openActivity(
							makeStyle(SmallDepartmentListActivity.class,
									mModuleType, depData.getName(), "back",
									"返回", null, "科室介绍"), depJson.toString());
				}
			}
		});

	}

	/**
	 * Reads doctor_mode on every call rather than caching it. The expert list is titled with this
	 * screen's mTitle instead of the department name, and values other than 1 to 3 open nothing.
	 */
	private void request(DepartmentData depData) {
		JSONObject depJson = depData.toJson();
		int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");
		// modes 1 and 3 open the department schedule, mode 2 the expert list
		if (doctorMode == 1) {
			openActivity(
					makeStyle(DepartmentSchedule.class, mModuleType,
							depData.getName(), "back", "返回", null, null),
					depJson.toString());
		} else if (doctorMode == 2) {
			openActivity(
					makeStyle(RegExpertListActivity.class, mModuleType, mTitle,
							"back", "返回", null, null), depJson.toString());

		} else if (doctorMode == 3) {
			openActivity(
					makeStyle(DepartmentSchedule.class, mModuleType,
							depData.getName(), "back", "返回", null, null),
					depJson.toString());
		}
	}

}
