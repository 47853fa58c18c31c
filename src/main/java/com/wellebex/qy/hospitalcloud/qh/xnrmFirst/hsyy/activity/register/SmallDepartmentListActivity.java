/*
 * Shows the sub-departments of one section and routes a tap on any of them to a follow-up screen.
 * renderContentView turns the incoming JSON into departmentData. initData fetches the list for its
 * section id and, on success, stores it in depList and binds it through SmallDepAdapter. A row tap
 * passes that row's DepartmentData to request, which picks the next activity from mModuleType and,
 * for two module types, fetches more data first. The right title button opens a detail page for
 * the section itself, built from the same departmentData.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.ShowDoctorWithOfficeInfoActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnose.SicknessDetailForSymptomActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util.ViewHolder;
import com.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 小科室列表
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.small_department_list)
public class SmallDepartmentListActivity extends HsBaseActivity {
    // 科室信息
    private DepartmentData departmentData;

    /**
     * List view bound by the injection framework; its adapter and click listener are set only
     * after the list request succeeds, so it shows nothing before that.
     */
    @InjectView
    private ListView sds;

    /**
     * Sub-departments from the last successful list response; SmallDepAdapter reads this field
     * directly for its count and items, so it is assigned before the adapter is attached.
     */
    private List<DepartmentData> depList;
    private SmallDepAdapter adapter;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonObject) {
        // departmentData is set here before initData runs, because the request needs its section
        // id and clickRightButton later reads its summary and name.
        JSONObject data = CommonManager.parseToData(jsonObject);
        departmentData = new DepartmentData(data);
        initData();
    }

    private void initData() {

        JSONObject params = new JSONObject();
        JsonUtils.put(params, "id", departmentData.getSectId());
        // Builds the request URL from request code 921 with the section id as its only parameter.
        String url = UrlConfig.getRequestUrl(mThis, 921, params);

        // The handler's methods are chosen by the InjectHttpOk and InjectHttpErr annotations:
        // success runs on a completed response, fail on a request error.
        CloudUtils.sendGetRequest(url, true, mThis, new JsonResultHandler() {

            @InjectHttpOk
            private void success(ResponseEntity responseEntity) {
                JSONObject result = responseEntity.getResponse();
                // A completed response can still carry a failure flag; then the server's message
                // is shown and no adapter is attached.
                if (responseEntity.isSuccessResult()) {
                    depList = DepartmentData
                            .parseDepartmentListData(result);
                    adapter = new SmallDepAdapter(mThis, depList);
                    sds.setAdapter(adapter);
                    sds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the item from the adapter attached to the list, so the
                            // department handed on is the one drawn at that position.
                            SmallDepAdapter adapter = (SmallDepAdapter) parent.getAdapter();
                            DepartmentData departmentData = adapter.getItem(position);
                            request(departmentData);
                        }
                    });
                } else {
                    MessageUtils.showMessage(mThis, responseEntity.getMessage());
                }
            }

            @InjectHttpErr
            private void fail(ResponseEntity responseEntity) {
                // Request errors show a fixed resource string instead of any server text.
                MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
            }

        });

    }

    /**
     * Routes the tapped department by module type: 2 opens a schedule or expert list depending on
     * the doctor_mode setting, 8 opens a symptom detail page, and 22 or 5 fetch extra data first;
     * any other module type does nothing.
     */
    private void request(DepartmentData departmentData) {
        if (2 == mModuleType) {
            // doctor_mode 1 or 3 opens DepartmentSchedule, 2 opens RegExpertListActivity, and any
            // other value leaves the tap without effect.
            int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");
            if (doctorMode == 1 || doctorMode == 3){
                JSONObject jsonObject = departmentData.toJson();
                // The schedule page gets the department JSON plus an explicit deptId key, while
                // the expert list gets the department JSON alone.
                JsonUtils.put(jsonObject, "deptId", departmentData.getDeptId());
                openActivity(makeStyle(DepartmentSchedule.class, mModuleType, mTitle, "back", "返回", null,
                        null), jsonObject.toString());
            }else if(doctorMode == 2){
                openActivity(makeStyle(RegExpertListActivity.class, mModuleType, mTitle, "back", "返回", null,
                    null), departmentData.toJson().toString());
            }

        } else if (8 == mModuleType) {
            // The department is wrapped under a dep key, giving a payload shaped like {"dep":
            // {...}} instead of the bare department JSON.
            JSONObject dep = departmentData.toJson();
            JSONObject result = new JSONObject();
            JsonUtils.put(result, "dep", dep);
            openActivity(makeStyle(SicknessDetailForSymptomActivity.class, mModuleType, "科室详情", "back", "返回", null,
                    null), result.toString());
        } else if (22 == mModuleType || 5 == mModuleType) {

            JSONObject params = new JSONObject();
            JsonUtils.put(params, "id", departmentData.getDeptId());
            // Second request, code 774, keyed by the tapped department's deptId rather than the
            // section id used by initData.
            String url = UrlConfig.getRequestUrl(mThis, 774, params);

            CloudUtils.sendGetRequest(url, true, mThis, new JsonResultHandler() {

                @InjectHttpOk
                private void success(ResponseEntity responseEntity) {
                    JSONObject result = responseEntity.getResponse();
                    if (responseEntity.isSuccessResult()) {
                        // The department is merged into the server response under dep, so the next
                        // screen receives both the fetched data and the department, and is titled
                        // with the department name.
                        JsonUtils.put(result, "dep", departmentData.toJson());
                        openActivity(makeStyle(ShowDoctorWithOfficeInfoActivity.class, mModuleType, departmentData.getDeptName(), "back",
                                "返回", null, null), result.toString());
                    } else {
                        // On a failure flag this path reads msg from the response body, unlike
                        // initData, which uses the entity's message.
                        MessageUtils.showMessage(mThis, JsonUtils.getStr(
                                result, "msg"));
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity responseEntity) {
                    MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                }

            });
        }
    }

    /**
     * Opens the section's detail page with only its summary as payload, titled with the section
     * name; it relies on departmentData set in renderContentView.
     */
    @Override
    protected void clickRightButton(View view) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "sectSummary", departmentData.getSectSummary());
        openActivity(makeStyle(BigDepartmentDetailActivity.class, mModuleType, departmentData.getSectName(), "back",
                "返回", null, null), jsonObject.toString());
    }

    /**
     * Adapter for the sub-department rows; count and items come from the activity's depList field,
     * not from the constructor arguments.
     */
    public class SmallDepAdapter extends BaseAdapter {

        public SmallDepAdapter(Context context, List<DepartmentData> departmentList) {
        }

        @Override
        public int getCount() {
            // The count follows depList, which the success path assigns just before this adapter
            // is created.
            return depList.size();
        }

        @Override
        public DepartmentData getItem(int position) {
            return depList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and their label is cached in a ViewHolder tag; recycled
            // rows reuse that tag, so scrolling skips findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mThis).inflate(R.layout.small_department_list_item, null);

                viewHolder.label1 = (TextView) convertView
                        .findViewById(R.id.sm_id);

                viewHolder.view = convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DepartmentData departmentData = getItem(position);
            // Null entries are skipped, so a recycled row keeps the text it showed before.
            if(departmentData!=null)
            viewHolder.label1.setText(departmentData.getDeptName());

            return convertView;

        }

    }

}
