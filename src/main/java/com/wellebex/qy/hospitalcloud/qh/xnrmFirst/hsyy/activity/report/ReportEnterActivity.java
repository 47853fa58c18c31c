/*
 * Entry screen for report records with two tiles. Each tile opens ReportValiCardActivity with
 * module type 16 and a reportType that marks which kind of report was chosen.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 报告记录进入选择页面
 */

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_report_enter)
public class ReportEnterActivity extends HsBaseActivity {

	/**
	 * Both tiles are bound by InjectBinder to click, which tells them apart by comparing the
	 * clicked view with each field.
	 */
	class Views {
		// 检查报告
		@InjectBinder(listeners = OnClick.class, method = "click")
		private RelativeLayout report_sh_rela;
		// 检验报告
		@InjectBinder(listeners = OnClick.class, method = "click")
		private RelativeLayout report_yx_rela;

	}

	@InjectAll
	Views vs;

	/**
	 * Nothing to render here; the layout and click bindings come from the injection annotations.
	 */
	@Override
	public void renderContentView(Bundle mSavedInstanceState,JSONObject jso) {

	}

	public void click(View v) {
		JSONObject result = new JSONObject();
		if (v == vs.report_sh_rela) {
			// reportType 1 goes with the 检查报告单 title and 2 with 检验报告单; MyCheckReportItemActivity
			// uses the same two values to pick a sheets or examReport URL.
			JsonUtils.put(result,"reportType",1);
			openActivity(
					makeStyle(ReportValiCardActivity.class,
							16, "检查报告单",
							"back", "返回", null, null), result.toString());
		}
		if (v == vs.report_yx_rela) {
			JsonUtils.put(result,"reportType",2);
			openActivity(
					makeStyle(ReportValiCardActivity.class,
							16, "检验报告单",
							"back", "返回", null, null), result.toString());
		}

	}

}
