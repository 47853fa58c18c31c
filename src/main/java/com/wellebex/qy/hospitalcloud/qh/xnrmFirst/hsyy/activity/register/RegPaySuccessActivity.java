/*
 * Shows a completed payment's code, time, fee and method from the opening data, each behind a
 * Chinese label, and sends the user to the home screen from the right button.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.medutilities.JsonUtils;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;

import org.json.JSONObject;

/**
 * 支付成功: the paid registration's code, the time, the fee and how it was paid; the right button
 * goes home.
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.reg_pay_suc)
public class RegPaySuccessActivity extends HsBaseActivity {
    /**
     * renderContentView uses all four TextViews in Views, so each must be present in reg_pay_suc.
     */
    @InjectAll
    Views vs;

    class Views {
        TextView pay_targ_id, pay_time, pay_cost, pay_method;
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        JSONObject data = CommonManager.parseToData(json);
        vs.pay_targ_id.setText("预约凭证：" + JsonUtils.getStr(data, "targId"));
        vs.pay_time.setText("支付时间：" + JsonUtils.getStr(data, "time"));
        // The cost is shown exactly as received, with 元 appended: "12.5" gives 支付金额：12.5元. There
        // is no rounding or formatting.
        vs.pay_cost.setText("支付金额：" + JsonUtils.getStr(data, "cost") + "元");
        vs.pay_method.setText("支付方式：" + JsonUtils.getStr(data, "payMethod"));
    }

    @Override
    protected void clickRightButton(View view) {
        // Goes home instead of back, so the payment screens are left behind.
        CommonManager.gotoMain(mThis);
    }
}
