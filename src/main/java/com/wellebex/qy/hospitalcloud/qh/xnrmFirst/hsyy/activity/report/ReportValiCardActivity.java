/*
 * Lets a signed-in user pick a patient, check the card number and ask the server for that
 * patient's lab or exam report list. The report kind comes in the launch JSON. Picking a patient
 * goes through a result-returning list screen whose PatientData fills the shared fields. Submit
 * rereads the two visible fields, checks that neither is empty and sends a GET request. Its
 * handler passes the response, tagged with the report kind, on to the report list screen. cardType
 * and accPatId are set only by the picker result, so both stay at their defaults until a patient
 * is picked.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_String;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.PatientListReturnActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_valireport)
public class ReportValiCardActivity extends HsBaseActivity {

    @InjectAll
    Views vs;

    // 存储传递的数据
    private String patName;// 就诊人名称
    private String medCardNo;// 就诊卡号
    private int cardType;// 卡类型
    private String accPatId;// 就诊人账户编码
    /**
     * Set once from the launch data. Only the values 1 and 2 lead to the "tt" request field and
     * the "sheetType" response field being set.
     */
    private int reportType;// 1检验单，2检查单

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jo) {
        // Unwraps the launch JSON through CommonManager before reading reportType, which both the
        // submit request and the success handler reuse.
        jo = CommonManager.parseToData(jo);
        reportType = JsonUtils.getInt(jo, "reportType");
    }

    public void click(View v) {

        if (v == vs.user_name) {
            // Picking a patient needs a signed-in user, so a signed-out tap opens the sign-in
            // screen and skips the picker.
            if (!UserManager.isSignin(this)) {
                CommonManager.gotoSignin(this);
                return;
            }
            // Request code 1000 must match the check in onActivityResult, which copies the picked
            // patient into the fields.
            openActivityForResult(
                    1000,
                    makeStyle(PatientListReturnActivity.class,
                            2, "就诊人信息列表", "back",
                            "返回", null, "新增"), null);
        }
        if (v == vs.submit_button) {
            // Rereads both fields, so a card number typed by hand replaces the picked one, while
            // cardType and accPatId still come from the last picked patient.
            getViewValue();
            if (Handler_String.isEmpty(patName)) {
                MessageUtils.showMessage(mThis, "请选择就诊人");
                return;
            }
            if (Handler_String.isEmpty(medCardNo)) {
                MessageUtils.showMessage(mThis, "请填写就诊卡号或住院号");
                return;
            }
            String url;
            JSONObject jsonReq = new JSONObject();
            // Only reportType 1 or 2 adds "tt", so any other value sends the request without it.
            if (reportType == 1)// 检验单
                JsonUtils.put(jsonReq, "tt", 1);
            else if (reportType == 2)// 检查单
                JsonUtils.put(jsonReq, "tt", 2);
            JsonUtils.put(jsonReq, "n", patName);
            JsonUtils.put(jsonReq, "c", medCardNo);
            JsonUtils.put(jsonReq, "t", cardType);
            JsonUtils.put(jsonReq, "accPatId", accPatId);
            // Builds the GET URL from the assembled JSON, and callback receives the result.
            url = UrlConfig.getRequestUrl(mThis, 1808, jsonReq);
            CloudUtils.sendGetRequest(url, true, mThis, callback);
        }
    }

    class Views {
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        private TextView user_name;// 用户名

        private ClearEditText report_id;// 卡号

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        private ImageView report_image;// 扫码

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        private Button submit_button;// 确定按钮
    }

    JsonResultHandler callback = new JsonResultHandler() {

        @InjectHttpErr
        private void fail(ResponseEntity r) {
            // Any request error shows only the generic failure string.
            MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
        }

        @InjectHttpOk
        private void success(ResponseEntity r) {
            JSONObject jo = r.getResponse();
            // On a successful result the whole response goes to the report list, with reportType
            // and sheetType added so that screen knows which kind it shows; otherwise the server's
            // "msg" text is shown.
            if (r.isSuccessResult()) {
                JsonUtils.put(jo, "reportType", reportType);
                if (reportType == 1) {// 检验单
                    JsonUtils.put(jo, "sheetType", 1);
                } else if (reportType == 2) {// 检查单
                    JsonUtils.put(jo, "sheetType", 2);
                }
                openActivity(makeStyle(MyCheckReportListActivity.class,
                                16, "我的检查项", "back",
                        "返回", null, null), jo.toString());
            } else
                MessageUtils.showMessage(mThis, JsonUtils.getStr(jo, "msg"));
        }
    };

    /**
     * 获取页面数据
     */
    private void getViewValue() {
        // 姓名
        patName = vs.user_name.getText().toString();

        // 卡号
        medCardNo = vs.report_id.getText().toString();

    }

    /**
     * 刷新数据
     */
    private void refreshView() {
        // 姓名
        vs.user_name.setText(patName);

        // 卡号
        vs.report_id.setText(medCardNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks, other request codes and results without an intent, so the
        // fields keep their earlier values.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // Reads the PatientData the picker stored under the "data" extra and copies its name,
            // card, card type and patient id before redrawing the two fields.
            PatientData d = (PatientData) data
                    .getSerializableExtra("data");
            patName = d.getName();
            medCardNo = d.getCard();
            cardType = d.getCardType();
            accPatId = d.getPatId();
            // 刷新页面
            refreshView();
        }
    }

}
