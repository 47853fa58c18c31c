/*
 * Shows an existing patient for editing, and lets the user save the phone, card number and card
 * type or delete the patient. The outcome is reported to the list screen that opened it.
 * renderContentView reads the patient and its list position from the incoming JSON, fills the
 * shared add_patient layout with name and ID locked, and shows the delete button. click confirms
 * and sends a delete, while clickRightButton validates the form, updates the same PatientData and
 * passes it to addPatient, which posts it. Both paths finish with RESULT_OK only when the server
 * reports success, and PatientListActivity handles that result under request code 2.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * @description 修改就诊人信息
 */
@InjectLayer(R.layout.add_patient)
public class PatientDetailActivity extends HsBaseActivity {
    /**
     * Filled from the layout by the injection library. The InjectBinder annotation routes the
     * delete button's clicks to the click method.
     */
    @InjectAll
    Views vs;

    class Views {
        // 姓名
        public EditText p_name;
        // 电话
        public EditText p_phone;
        // 身份证号（不可编辑）
        public EditText p_id;
        // 卡号
        public EditText p_card;
        // 删除按钮
        @InjectBinder(listeners = OnClick.class, method = "click")
        private Button patient_del_button;

        // 卡类型
        public Spinner p_card_type;
    }

    /**
     * Spinner position used as the saved card type. The selection listener sets it and
     * clickRightButton reads it.
     */
    private int cardTypeIndex;

    /**
     * The patient being edited. Save and delete both send it, and save overwrites its fields in
     * place before returning it.
     */
    private PatientData pd;
    /**
     * Index of the patient's row in the list. It is sent back with a delete so the list removes
     * the right row.
     */
    private int position;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject view) {

        // The incoming JSON is the patient plus the "position" key added by
        // PatientListToMyActivity or NewPatientListToMyActivity.
        JSONObject json = CommonManager.parseToData(view);
        position = JsonUtils.getInt(json, "position");
        // 姓名
        vs.p_name.setEnabled(false);
        // 身份证号(不可编辑)
        vs.p_id.setEnabled(false);

        // pd is built from the same JSON that carried position, and its values fill the form
        // fields below.
        pd = new PatientData(json);
        vs.p_name.setText(pd.getName());
        vs.p_phone.setText(pd.getPhone());
        vs.p_id.setText(pd.getID());
        vs.p_card.setText(pd.getCard());

        // 设置删除按钮为可见
        vs.patient_del_button.setVisibility(View.VISIBLE);

        // 医疗卡类型spinner下拉框
        String[] mItems = getResources().getStringArray(R.array.spinner_card_type);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                mItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vs.p_card_type.setAdapter(spinnerAdapter);
        // Starts at the patient's card type, so saving keeps it unless it is changed.
        vs.p_card_type.setSelection(pd.getCardType());
        vs.p_card_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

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
     * 删除就诊人
     *
     * @param v
     */
    private void click(View v) {
        if (v == vs.patient_del_button) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The confirmation names the patient, and the request is sent only from the positive
            // button.
            dialog.setMessage("是否要删除就诊人:" + pd.getName() + "信息？");
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The delete URL is built from code 1030 and the patient JSON, the same code
                    // the long-press delete in PatientListActivity uses.
                    String reqUrl = UrlConfig.getRequestUrl(mThis, 1030, pd.toJson());
                    // 删除就诊人
                    CloudUtils.sendDeleteRequest(reqUrl, false, mThis, new JsonResultHandler() {

                        @InjectHttpErr
                        private void fail(ResponseEntity r) {
                            // On a transport error the message is read from the response's "msg"
                            // field rather than from the generic request_fail string used
                            // elsewhere.
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(r.getResponse(), "msg"));
                        }

                        @InjectHttpOk
                        private void success(ResponseEntity r) {
                            // Only a delete that the server reports done closes the screen. The
                            // "type" value "delete" and the position tell PatientListActivity to
                            // remove the row at that index instead of updating it.
                            if (r.isSuccessResult()) {
                                setResult(Activity.RESULT_OK,
                                        getIntent().putExtra("data", pd).putExtra("type", "delete")
                                                .putExtra("position", position));
                                finish();
                            } else {
                                MessageUtils.showMessage(mThis, r.getMessage());
                            }
                        }
                    });
                }
            });

            // Cancel does nothing beyond closing the dialog.
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            dialog.show();
        }
    }

    protected void addPatient(final PatientData pd) {
        try {
            // Save posts the edited patient with request code 1042. Unlike AddPatientActivity, no
            // progress dialog is shown.
            String reqUrl = UrlConfig.getRequestUrl(mThis, 1042, pd.toJson());

            CloudUtils.sendPostRequest(reqUrl, pd.toJson(), false, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity r) {
                    System.out.println(r);
                    if (r.isSuccessResult()) {
                        // The list copies the card, card type and phone from this result, matched by id.
                        setResult(Activity.RESULT_OK, getIntent().putExtra("data", pd));
                        finish();
                    } else {
                        // A server refusal keeps the screen open with the server's message, so the
                        // user can correct the form and save again.
                        MessageUtils.showMessage(mThis, r.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity r) {
                    MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickRightButton(View btn) {
        // 姓名
        TextView p_name = (TextView) findViewById(R.id.p_name);
        // Name, phone and ID are checked in that order, and each check returns early with a toast.
        // The text is not trimmed here, so text made only of spaces is not treated as empty.
        if (TextUtils.isEmpty(p_name.getText())) {
            Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 电话
            TextView p_phone = (TextView) findViewById(R.id.p_phone);
            if (TextUtils.isEmpty(p_phone.getText())) {
                Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // 身份证号
                TextView p_id = (TextView) findViewById(R.id.p_id);
                if (TextUtils.isEmpty(p_id.getText())) {
                    Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // 卡号
                    TextView p_card = (TextView) findViewById(R.id.p_card);
                    if (cardTypeIndex == -1) {
                        Toast.makeText(this, "请选择卡号类型", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pd.setName(p_name.getText().toString());
                    pd.setPhone(p_phone.getText().toString());
                    pd.setID(p_id.getText().toString());
                    // Sex follows the same parity rule as AddPatientActivity. An 18-character ID
                    // uses substring(len-2, len-1), the single second-to-last character, and other
                    // lengths use the last one. An even digit gives 0 and an odd digit gives 1.
                    if (p_id.length() == 18) {
                        if (Integer.parseInt(p_id.getText()
                                .toString()
                                .substring(p_id.length() - 2, p_id.length() - 1)) % 2 == 0) {
                            pd.setSex(0);// 女
                        } else {
                            pd.setSex(1);// 男
                        }
                    } else {
                        if (Integer.parseInt(p_id.getText().toString().substring(p_id.length() - 1, p_id.length())) % 2 == 0) {
                            pd.setSex(0);// 女
                        } else {
                            pd.setSex(1);// 男
                        }
                    }
                    // The card is always copied, so clearing the field saves an empty card number,
                    // whereas AddPatientActivity skips an empty one.
                    pd.setCard(p_card.getText().toString());
                    pd.setCardType(cardTypeIndex);
                    // addPatient here sends the edit request for pd with the form's values.
                    addPatient(pd);
                }
            }
        }
    }
}
