/*
 * Loads the user's patient list from the server, shows one row per patient, and keeps the list in
 * step with the add, edit and delete screens. renderContentView sends the list request, and
 * operateSuccess builds the adapter and the tap and long-press handlers. Subclasses decide what a
 * tap does through toTargetActivity, and whether long press is on through setListViewLongClick,
 * which runs after the long-press listener is set. The title bar's right button opens
 * AddPatientActivity under request code 1, and subclasses open the detail screen under code 2.
 * onActivityResult appends, updates or removes rows from those results, working on datas and
 * patientAdapter.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 就诊人列表
 */
@InjectLayer(R.layout.activity_patientl_list)
public abstract class PatientListActivity extends HsBaseActivity {

    /**
     * Holds the list and the empty-state image. Their visibilities are swapped when the loaded
     * list is empty and again when a first patient is added.
     */
    protected class Views {
        public ListView patient_name_list;

        private ImageView patient_img_no_data;
    }

    @InjectAll
    protected Views vs;

    /**
     * The current adapter, used by onActivityResult. It is replaced whenever the list is rebuilt.
     */
    private PatientListAdapter patientAdapter;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject view) {
        try {
            // The list request is built from code 1029 and an empty JSON object.
            String reqUrl = UrlConfig.getRequestUrl(mThis, 1029, new JSONObject());
            CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity r) {
                    if (r.isSuccessResult()) {
                        operateSuccess(r.getResponse());
                    } else {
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

    /**
     * The patients shown, null until the list request succeeds. onActivityResult also uses it,
     * appending to it or searching it by id.
     */
    List<PatientData> datas = null;

    /**
     * 输入数据加载数据
     *
     * @param view
     */
    private void operateSuccess(JSONObject view) {

        datas = PatientData.parsePatientData(view);

        // A null or an empty list both show the no-data image and hide the list. The adapter is
        // still attached below in both cases.
        if (datas == null || datas != null && datas.size() == 0) {
            vs.patient_img_no_data.setVisibility(View.VISIBLE);
            vs.patient_name_list.setVisibility(View.GONE);
        }

        vs.patient_name_list.setAdapter(patientAdapter = new PatientListAdapter(this, datas));
        vs.patient_name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long id) {
                PatientListAdapter patientAdapter = (PatientListAdapter) arg0.getAdapter();
                PatientData patientData = (PatientData) patientAdapter.getItem(index);
                // Each subclass decides what a tap does. The row index is passed so a detail
                // screen can report it back on delete.
                toTargetActivity(patientData, index);
            }
        });

        vs.patient_name_list.setLongClickable(true);
        vs.patient_name_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The adapter and the row are captured as finals, so the delete callback removes
                // the same row after the server replies.
                final PatientListAdapter patient = (PatientListAdapter) arg0.getAdapter();
                final PatientData data = (PatientData) patient.getItem(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(PatientListActivity.this);
                dialog.setMessage("是否要删除就诊人:" + data.getName() + "信息？");
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            String reqUrl = UrlConfig.getRequestUrl(mThis, 1030, data.toJson());
                            CloudUtils.sendDeleteRequest(reqUrl, true, mThis, new JsonResultHandler() {
                                @InjectHttpOk
                                private void success(ResponseEntity r) {
                                    if (r.isSuccessResult()) {
                                        // Only a successful server reply removes the row, by its
                                        // position, from the adapter's data.
                                        patient.delItem(position);
                                        patient.notifyDataSetChanged();
                                    } else {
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
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                dialog.show();
                // Returning true consumes the long press, so it is not also handled as a tap.
                return true;
            }
        });
        // Runs after the long-press listener is attached, so a subclass can switch long press off,
        // as PatientListReturnActivity does.
        setListViewLongClick();
    }

    /**
     * 列表要跳转的页面
     *
     * @param data
     * @param index
     */
    public abstract void toTargetActivity(PatientData data, int index);

    public abstract void setListViewLongClick();

    /**
     * Row adapter over PatientData that reuses an existing row view when convertView is passed in.
     */
    public class PatientListAdapter extends CustomListAdapter<PatientData> {
        private TextView patientCardTypeName;
        private TextView patientTextView;
        private TextView patientCardView;

        public PatientListAdapter(Context context, List<PatientData> data) {
            super(context, data);
        }

        /**
         * Removes an item by index from the adapter's data and ignores a null list. The caller
         * must call notifyDataSetChanged afterwards.
         */
        public void delItem(int position) {
            if (mData != null) {
                mData.remove(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_patient_list, null);
            }

            // Views are looked up on every call, and the three fields only hold the views of the
            // row drawn last.
            patientCardTypeName = (TextView) convertView.findViewById(R.id.patient_card);
            patientTextView = (TextView) convertView.findViewById(R.id.patient_name);
            patientCardView = (TextView) convertView.findViewById(R.id.patient_card_text);
            PatientData patient = (PatientData) getItem(position);

            // Set on every draw, so a reused row doesn't keep another patient's label.
            if (patient.getCardType() == 1) {
                patientCardTypeName.setText("住院号：");
            } else {
                patientCardTypeName.setText("就诊卡号：");
            }

            patientTextView.setText(patient.getName());
            patientCardView.setText(patient.getCard());

            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 创建就诊人返回
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            PatientData p = (PatientData) data.getSerializableExtra("data");
            // When there is no list yet, a new one is made holding p, the empty image is hidden,
            // and a fresh adapter with its tap handler is attached. Otherwise p is simply
            // appended.
            if (datas == null || datas != null && datas.size() == 0) {
                datas = new ArrayList<PatientData>();
                datas.add(p);
                vs.patient_img_no_data.setVisibility(View.GONE);
                vs.patient_name_list.setVisibility(View.VISIBLE);
                vs.patient_name_list.setAdapter(patientAdapter = new PatientListAdapter(this, datas));
                vs.patient_name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int index, long id) {
                        PatientListAdapter patientAdapter = (PatientListAdapter) arg0.getAdapter();
                        PatientData patientData = (PatientData) patientAdapter.getItem(index);
                        toTargetActivity(patientData, index);
                    }
                });
            } else {
                datas.add(p);
            }
            patientAdapter.notifyDataSetChanged();
        }
        // 修改或删除就诊人返回
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            PatientData p = (PatientData) data.getSerializableExtra("data");
            // type is "delete" only after the detail screen deleted the patient. Any other value,
            // or none, means an edit.
            String ty = (String) data.getSerializableExtra("type");
            if (ty != null && ty.equals("delete")) {
                Integer position = (Integer) data.getSerializableExtra("position");
                if (position != null) {
                    // Removes the row at the index the detail screen sent back, which is the index
                    // this list passed when the row was tapped.
                    patientAdapter.delItem(position);
                }
            } else {
                // Matched by id. Only the card, card type and phone are copied, because name and ID
                // cannot be edited on the detail screen.
                for (PatientData patientData : datas) {
                    if (patientData.getId().equals(p.getId())) {
                        patientData.setCard(p.getCard());
                        patientData.setCardType(p.getCardType());
                        patientData.setPhone(p.getPhone());
                    }
                }
            }
            patientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clickRightButton(View btn) {
        // Request code 1 routes the new patient back to the first branch of onActivityResult.
        openActivityForResult(1,
                makeStyle(AddPatientActivity.class, 0, "添加就诊人", "back", "返回", null, "添加"), null);
    }
}
