/*
 * Shows the screen after a booking succeeds: renderContentView stores the parsed payload, and the
 * click handler either returns to the main screen or passes that payload on to the booking detail
 * screen and then closes this one.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.RegisterDetailActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;

import org.json.JSONObject;

/**
 * 预约成功界面
 * 
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.reg_suc)
public class RegSuccessActivity extends HsBaseActivity {
	@InjectAll
	Views vs;
	/**
	 * Set in renderContentView and read by click for the detail button, so that button relies on
	 * rendering having run first.
	 */
	private JSONObject data;

	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		private Button btn_go_main;
		@InjectBinder(listeners = OnClick.class, method = "click")
		private Button btn_reg_detail;
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		
		data = CommonManager.parseToData(json);
	}


	/**
	 * Both buttons are bound to this method by name through their InjectBinder annotations, so
	 * renaming it breaks both buttons.
	 */
	private void click(View view) {
		if (view == vs.btn_go_main) {
			CommonManager.gotoMain(mThis);
		} else if (view == vs.btn_reg_detail) {
			openActivity(makeStyle(RegisterDetailActivity.class, 0, "预约结果",
					"back", "返回", null, "取消预约"), data.toString());
			// Finishing after opening the detail keeps this screen off the back stack.
			finish();
		}
	}
}
