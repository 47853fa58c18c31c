/*
 * Collects a new patient's name, phone, ID number, card number and card type, checks them, and
 * posts them to the server. renderContentView fills the card type spinner, and its listener keeps
 * the chosen position in cardTypeIndex. clickRightButton, the title bar's right button, validates
 * the fields, derives sex from the ID number and hands a PatientData to addPatient. On a
 * successful reply the patient, now carrying its server id and patId, is returned as the "data"
 * extra, and PatientListActivity appends it to its list under request code 1.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_String;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * @description 添加就诊人
 */
@InjectLayer(R.layout.add_patient)
public class AddPatientActivity extends HsBaseActivity {

    // 姓名
    @InjectView
    private TextView p_name;

    // 电话
    @InjectView
    private TextView p_phone;

    // 身份证号码
    @InjectView
    private TextView p_id;

    // 卡号
    @InjectView
    private TextView p_card;

    // 卡类型
    @InjectView
    private Spinner p_card_type;

    /**
     * Spinner position of the chosen card type, sent as the patient's card type. It starts at 0,
     * the first entry, and the selection listener updates it.
     */
    private int cardTypeIndex = 0;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject view) {

        // The spinner position is stored as the card type number. PatientListActivity later shows
        // the 住院号 label for type 1 and the 就诊卡号 label for any other type.
        String[] mItems = getResources().getStringArray(R.array.spinner_card_type);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                mItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        p_card_type.setAdapter(spinnerAdapter);
        p_card_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cardTypeIndex = position;
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 添加就诊人
     *
     * @param pd
     */
    protected void addPatient(final PatientData pd) {
        try {
            // The dialog is cancelled in both callbacks and in the catch block, so every exit path
            // removes it.
            showProgressDialog(mThis, "正在提交信息，请稍候...");
            // The URL is built from the numeric request code and the patient JSON, and the same
            // JSON is sent again as the POST body.
            String reqUrl = UrlConfig.getRequestUrl(mThis, 1041, pd.toJson());

            CloudUtils.sendPostRequest(reqUrl, pd.toJson(), false, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity r) {
                    cancelProgressDialog();
                    if (r.isSuccessResult()) {
                        // The server assigns id and patId. Copying them into pd lets the list
                        // match this patient by id later, when the detail screen returns an edit.
                        pd.setId(JsonUtils.getStr(r.getResponse(), "id"));
                        pd.setPatId(JsonUtils.getStr(r.getResponse(), "patId"));
                        setResult(Activity.RESULT_OK, getIntent().putExtra("data", pd));
                        finish();
                    } else {
                        MessageUtils.showMessage(mThis, r.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity r) {
                    cancelProgressDialog();
                    MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                }
            });
        } catch (Exception e) {
            cancelProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void clickRightButton(View btn) {
        setTitleColor(0);

        // Each field is trimmed, so input made only of spaces counts as empty.
        String pName = p_name.getText().toString().trim();
        String pPhone = p_phone.getText().toString().trim();
        String pID = p_id.getText().toString().trim();
        String pCard = p_card.getText().toString().trim();

        // Checks run on name, phone and then ID, and stop at the first empty one with its own
        // message. The card number is optional.
        if (TextUtils.isEmpty(pName)) {
            MessageUtils.showMessage(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(pPhone)) {
            MessageUtils.showMessage(this, "电话不能为空");
        } else if (TextUtils.isEmpty(pID)) {
            MessageUtils.showMessage(this, "身份证号不能为空");
        } else {
            PatientData pd = new PatientData();
            pd.setName(pName);
            pd.setPhone(pPhone);
            pd.setID(pID);

            // 18位身份证取倒数第二位，其他取末位，奇偶判断性别
            if (pID.length() == 18) {
                char sex = pID.charAt(pID.length() - 2);
                if (!Character.isDigit(sex)) {
                    MessageUtils.showMessage(this, "身份证号码不正确");
                    return;
                }
                // The digit's parity sets sex. For an 18-character ID ending in "1234", the
                // character at index 16 is '3', which is odd, so sex is 1. An even digit gives 0.
                if (Integer.valueOf(String.valueOf(sex)) % 2 == 0) {
                    pd.setSex(0);// 女
                } else {
                    pd.setSex(1);// 男
                }
            } else {
                // Any other length uses the last character, so a one-character ID is read at index
                // 0. A non-digit there, such as a trailing X, stops the submit with a message.
                char sex = pID.charAt(pID.length() - 1);
                if (!Character.isDigit(sex)) {
                    MessageUtils.showMessage(this, "身份证号码不正确");
                    return;
                }
                if (Integer.valueOf(String.valueOf(sex)) % 2 == 0) {
                    pd.setSex(0);// 女
                } else {
                    pd.setSex(1);// 男
                }
            }

            // An empty card number leaves the card unset on pd instead of sending an empty string.
            if (!Handler_String.isEmpty(pCard)) {
                pd.setCard(pCard);
            }
            if (cardTypeIndex != -1) {
                pd.setCardType(cardTypeIndex);
            }
            addPatient(pd);
        }
    }
}
