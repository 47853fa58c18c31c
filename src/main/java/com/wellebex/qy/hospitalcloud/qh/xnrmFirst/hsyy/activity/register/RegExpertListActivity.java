/*
 * Lists a department's doctors and opens the schedule of the one tapped. renderContentView reads
 * the department from the opening data, picks its id by the dep_mode config value, adds a ListView
 * to layout_main in code, and requests 780 with that id. On success the doctors fill a
 * DoctorListAdapter, and a tap calls openDoctor. openDoctor requests 773 with the doctor's JSON,
 * adds depId to the answer and opens DoctorBriefActivity. depId is the state shared between the
 * two requests.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.medutilities.JsonUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.DoctorBriefActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter.DoctorListAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 专家列表: the experts of the department it was opened with (request 780); a tap opens the
 * doctor's brief (request 773).
 */
public class RegExpertListActivity extends HsBaseActivity {

    /**
     * Created in code rather than injected, because the class declares no layout of its own.
     */
    private ListView list;
    /** The department's id as dep_mode gives it: 1 its ID, 2 its deptId. */
    private String depId;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        DepartmentData dep = new DepartmentData(CommonManager.parseToData(json));
        // Any dep_mode other than 1 uses getDeptId: with dep_mode 2 the request carries the
        // department's deptId.
        depId = AppConfig.versionParamInteger(this, "dep_mode") == 1 ? dep.getID() : dep.getDeptId();
        list = new ListView(this);
        ((ViewGroup) findViewById(R.id.layout_main)).addView(list);
        JSONObject params = new JSONObject();
        // Sent under the key "id"; request 780 gets no other parameter.
        JsonUtils.put(params, "id", depId);
        CloudUtils.sendGetRequest(UrlConfig.getRequestUrl(mThis, 780, params), true, mThis, new JsonResultHandler() {
            @InjectHttpOk
            private void success(ResponseEntity r) {
                // Parsed before the success check, but the list is used only in the success
                // branch.
                List<DoctorData> doctors = DoctorData.parseDoctorListData(r.getResponse());
                if (!r.isSuccessResult()) {
                    MessageUtils.showMessage(mThis, r.getMessage());
                } else if (doctors.isEmpty()) {
                    MessageUtils.showMessage(mThis, "该科室没有医生数据！");
                } else {
                    list.setAdapter(new DoctorListAdapter(doctors));
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // getItemAtPosition returns the adapter's DoctorData for that row.
                            openDoctor((DoctorData) parent.getItemAtPosition(position));
                        }
                    });
                }
            }

            @InjectHttpErr
            private void fail(ResponseEntity r) {
                MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
            }
        });
    }

    private void openDoctor(final DoctorData doc) {
        // The doctor's own JSON becomes request 773's parameters.
        CloudUtils.sendGetRequest(UrlConfig.getRequestUrl(mThis, 773, doc.toJson()), true, mThis, new JsonResultHandler() {
            @InjectHttpOk
            private void success(ResponseEntity r) {
                if (r.isSuccessResult()) {
                    JSONObject json = r.getResponse();
                    // depId is added so the doctor screen's data carries the department id chosen
                    // in renderContentView.
                    JsonUtils.put(json, "depId", depId);
                    // The title is the doctor's name followed by 医生: a name X gives the title X医生.
                    openActivity(makeStyle(DoctorBriefActivity.class, mModuleType, doc.getName() + "医生", "back", "返回",
                            null, null), json.toString());
                } else {
                    MessageUtils.showMessage(mThis, r.getMessage());
                }
            }

            @InjectHttpErr
            private void fail(ResponseEntity r) {
                MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
            }
        });
    }
}
