/*
 * Lets the user choose a patient, enter an outpatient number, an inpatient number or both, and
 * query that patient's fees. Clicking the patient label opens the patient list under request code
 * 1000, and onActivityResult fills in the name and puts the returned number in one of the two
 * inputs. Submit runs doSearch, which validates the inputs and builds the request body, and
 * feeQuaryHttp posts it. The name, card and hospitalCard fields are written by doSearch and read
 * again in the asynchronous success callback, which passes them with the server response to the
 * result list page. A tip banner reports validation errors, and the text watchers hide it again as
 * soon as either input gets text.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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

/**
 * 功能：缴费查询首页
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_valicard_fee)
public class FeeValiCardActivity extends HsBaseActivity {

    @InjectAll
    Views vs;
    /** 姓名*/
    private String name;
    /** 门诊号码*/
    private String card;
    /** 住院号码*/
    private String hospitalCard;
    /**
     * Sets the hints of the two inputs and attaches their watchers; it uses vs, so it relies on
     * the views already being bound.
     */
    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {
        vs.fee_user_card.setHint("门诊号");
        vs.fee_hospital_card.setHint("住院号");
        initTextViewListener();
    }

    /**
     * Both watchers only hide the banner and never show it again, so once hidden it stays hidden
     * until doSearch fails a check.
     */
    private void initTextViewListener() {
        //门诊号输入框监听
        vs.fee_user_card.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // afterTextChanged also runs when the text is set in code, so filling a number in
            // onActivityResult hides the banner too; setText("") gives length 0 and leaves it
            // alone.
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0) {//输入内容后隐藏提示框
                    vs.fee_tip_layout_close.setVisibility(View.GONE);
                }
            }
        });
        //住院号输入框监听
        vs.fee_hospital_card.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0) {//输入内容后隐藏提示框
                    vs.fee_tip_layout_close.setVisibility(View.GONE);
                }
            }
        });
    }

    class Views {
        private RelativeLayout fee_tip_layout_close;//提示框
        @InjectBinder(listeners = OnClick.class, method = "click")
        private TextView fee_success_tip_close;//提示框关闭按钮
        @InjectBinder(listeners = OnClick.class, method = "click")
        private TextView fee_top_tip;//关闭按钮后面的提示语
        @InjectBinder(listeners = OnClick.class, method = "click")
        private TextView fee_user_name;//就诊人选择
        private ClearEditText fee_user_card;//门诊号输入框
        private ClearEditText fee_hospital_card;//住院号输入框
        @InjectBinder(listeners = OnClick.class, method = "click")
        private Button fee_submit_button;//提交
    }

    /**
     * 页面上按钮的点击事件
     * @param v
     */
    public void click(View v) {
        // Each branch compares the clicked view by reference with one bound widget, so at most one
        // branch runs per click.
        if (v == vs.fee_success_tip_close) {//关闭提示框

            vs.fee_tip_layout_close.setVisibility(View.GONE);
        }
        if (v == vs.fee_user_name) {
            // Choosing a patient needs a signed-in user; without one the sign-in page opens
            // instead of the list.
            if (!UserManager.isSignin(mThis)) {
                CommonManager.gotoSignin(mThis);
            } else {//进入就诊人信息列表
                // Request code 1000 must match the check in onActivityResult, or the chosen
                // patient is never read back.
                openActivityForResult(1000, makeStyle(PatientListReturnActivity.class, 18,
                        "就诊人信息列表", "back", "返回", null, "新增"), null);
            }

        }
        if (v == vs.fee_submit_button) {
            doSearch();
        }
    }


    /**
     * Values are trimmed and kept in fields because the HTTP success callback reads them again
     * later.
     */
    private void doSearch() {
        name = vs.fee_user_name.getText().toString().trim();
        card = vs.fee_user_card.getText().toString().trim();
        hospitalCard = vs.fee_hospital_card.getText().toString().trim();
        // An empty patient label means no patient has been chosen; the banner shows the prompt and
        // no request is sent.
        if (Handler_String.isEmpty(name)) {
            vs.fee_tip_layout_close.setVisibility(View.VISIBLE);
            vs.fee_top_tip.setText("请选择就诊人");
            return;
        }

        // The flag stays true only when both numbers are blank; either number alone is enough. For
        // example, card "" and hospitalCard "123" pass, and the request carries patNo "" and hosNo
        // "123".
        boolean isAllEmpty = true;
        if (!Handler_String.isEmpty(card)) {
            isAllEmpty = false;
        }
        if (!Handler_String.isEmpty(hospitalCard)) {
            isAllEmpty = false;
        }
        if (isAllEmpty) {
            vs.fee_tip_layout_close.setVisibility(View.VISIBLE);
            vs.fee_top_tip.setText("请填写就诊卡号或者住院号");
            return;
        }


        //请求数据-丰富参数
        JSONObject iParams = new JSONObject();
        // The top level names the interface and method, and the query values go nested under
        // bizMap; a blank number is sent as an empty string.
        JsonUtils.put(iParams, "accessIName", "fees");
        JsonUtils.put(iParams, "accessMethod", "get");
        JSONObject bizMap = new JSONObject();
        JsonUtils.put(bizMap, "patName", name);
        JsonUtils.put(bizMap, "patNo", card);
        JsonUtils.put(bizMap, "hosNo", hospitalCard);
        JsonUtils.put(iParams, "bizMap", bizMap);
        feeQuaryHttp(iParams);
    }


    private void feeQuaryHttp(JSONObject parms) {
        // The URL comes from UrlConfig with id 3872 and empty parameters; the query itself travels
        // in the POST body.
        String requestUrl = UrlConfig.getRequestUrl(mThis, 3872, new JSONObject());
        showProgressDialog(mThis, "正在查询，请稍候...");
        CloudUtils.sendPostRequest(requestUrl, parms, false, mThis, new JsonResultHandler() {
            @InjectHttpOk
            private void success(ResponseEntity responseEntity) {
                // The dialog opened in feeQuaryHttp is cancelled first in both callbacks, so it
                // closes whether the result is good, bad or a network error.
                cancelProgressDialog();
                JSONObject content = responseEntity.getResponse();
                // The three values are added to the response before the success check, so the
                // result page gets them with the server data; they are the ones doSearch last
                // stored.
                JsonUtils.put(content, "patName", name);//这样把就诊人的名字传给下一个页面
                JsonUtils.put(content, "patNo", card);
                JsonUtils.put(content, "hosNo", hospitalCard);
                if (responseEntity.isSuccessResult()) {
                    openActivity(makeStyle(FeeQuaryListActivity.class, 18,
                            "查询结果", "back", "返回", null, null), content.toString());
                } else {
                    // On a failed result the server's msg field from the same JSON is shown to the
                    // user.
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(content, "msg"));
                }
            }

            @InjectHttpErr
            private void fail(ResponseEntity responseEntity) {
                cancelProgressDialog();
                MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1000 that has an Intent is used; a cancelled pick leaves
        // the form unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data!=null) {
            //就诊人信息返回
            PatientData patientData=(PatientData) data.getSerializableExtra("data");
            vs.fee_user_name.setText(patientData.getName());
            // Both inputs are cleared first so that a number from a previously chosen patient does
            // not stay in the other field.
            vs.fee_user_card.setText("");
            vs.fee_hospital_card.setText("");
            int cardType = patientData.getCardType();
            // Card type 0 fills the outpatient input and any other value fills the inpatient
            // input; for example, card type 2 puts the card into fee_hospital_card.
            switch (cardType){
                case 0:
                    vs.fee_user_card.setText(patientData.getCard());
                    break;
                default:
                    vs.fee_hospital_card.setText(patientData.getCard());
                    break;
            }
        }
    }
}
