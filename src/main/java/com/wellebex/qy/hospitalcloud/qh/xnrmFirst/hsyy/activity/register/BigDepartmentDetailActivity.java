/*
 * Shows a department's summary text from the incoming JSON and closes itself when its one button
 * is pressed. The layout is set and the view fields are bound through the injection annotations.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * Description:挂号大科介绍
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.big_department_detail)
public class BigDepartmentDetailActivity extends HsBaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		// The argument is replaced by the result of CommonManager.parseToData, so the summary is
		// read from that result and not from the raw JSON.
		json = CommonManager.parseToData(json);
		// The four leading spaces indent the summary's first line.
		vs.sectshow.setText("    " + JsonUtils.getStr(json, "sectSummary"));
	}

	private void click(View v) {
		if (v == vs.sectin) {
			finish();
		}
	}

	class Views {
		private TextView sectshow;
		/**
		 * The binding names the private click method as a string, so renaming click breaks it
		 * without a compile error.
		 */
		@InjectBinder(listeners = OnClick.class, method = "click")
		private Button sectin;

	}

	/**
	 * InjectAll fills the fields of vs; the code never assigns it.
	 */
	@InjectAll
	Views vs;

}
