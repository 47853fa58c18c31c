/*
 * Shows the home screen as a plain list of the labels in the main_entries string array and opens
 * the screen that matches the tapped label. renderContentView fills the list and wires the click,
 * and open maps the label to a target. Most targets open at once with no data. Three of them go
 * through openWith, which first sends a GET request and passes the answer's JSON text as the new
 * screen's data. A label that matches none of the branches does nothing.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.examine.TjEnterActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery.FeeEnterActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.gravida.AntenatalStartActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital.HospitalIntroActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital.HospitalNavigationActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.PatientListToMyActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.RegdepartmentList;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.report.ReportEnterActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.satisfaction.SurveyMainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * 首页: the modules' entries.
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_main)
public class MainActivity extends HsBaseActivity {

    @InjectView
    private ListView main_list;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // Final so the anonymous listener can capture it; the adapter shows this same array, so
        // entries[position] is exactly the label of the tapped row.
        final String[] entries = getResources().getStringArray(R.array.main_entries);
        main_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing goes by the label's text, not its position, so reordering the array is
                // harmless, but renaming a label in the resources without changing open leaves
                // that row doing nothing.
                open(entries[position]);
            }
        });
    }

    /**
     * Each branch compares the label with equals and passes a target class, a module type and a
     * title to makeStyle; only the 就诊人 branch passes a non-null last argument, 添加.
     */
    private void open(String entry) {
        if ("就诊人".equals(entry)) {
            // Opened directly with null data; no request is sent first.
            openActivity(makeStyle(PatientListToMyActivity.class, 1, "就诊人", "back", "返回", null, "添加"), null);
        } else if ("预约挂号".equals(entry)) {
            // The registration list does not open until the 772 answer arrives; if that request
            // fails, the screen never opens.
            openWith(772, makeStyle(RegdepartmentList.class, 2, "预约挂号", "back", "返回", null, null));
        } else if ("缴费查询".equals(entry)) {
            openActivity(makeStyle(FeeEnterActivity.class, 18, "缴费查询", "back", "返回", null, null), null);
        } else if ("报告查询".equals(entry)) {
            openActivity(makeStyle(ReportEnterActivity.class, 16, "报告查询", "back", "返回", null, null), null);
        } else if ("满意度调查".equals(entry)) {
            openActivity(makeStyle(SurveyMainActivity.class, 24, "满意度调查", "back", "返回", null, null), null);
        } else if ("医院介绍".equals(entry)) {
            // 医院介绍 and 医院导航 use the same request and module type; each tap sends its own request,
            // so the answer is not reused between them.
            openWith(769, makeStyle(HospitalIntroActivity.class, 3, "医院介绍", "back", "返回", null, null));
        } else if ("医院导航".equals(entry)) {
            openWith(769, makeStyle(HospitalNavigationActivity.class, 3, "医院导航", "back", "返回", null, null));
        } else if ("健康孕妈".equals(entry)) {
            openActivity(makeStyle(AntenatalStartActivity.class, 7, "健康孕妈", "back", "返回", null, null), null);
        } else if ("体检".equals(entry)) {
            openActivity(makeStyle(TjEnterActivity.class, 9, "体检", "back", "返回", null, null), null);
        }
    }

    /** Fetches request {@code code} (772: the sections, 769: the hospital), then opens {@code style} with its answer. */
    private void openWith(int code, final Intent style) {
        // The URL is built from an empty JSONObject, so the request carries no parameters; the
        // handler's methods are picked by their @InjectHttpOk and @InjectHttpErr annotations.
        CloudUtils.sendGetRequest(UrlConfig.getRequestUrl(mThis, code, new JSONObject()), true, mThis,
                new JsonResultHandler() {
                    @InjectHttpOk
                    private void success(ResponseEntity r) {
                        // A reply that arrived but reports failure shows the server's message and
                        // opens nothing.
                        if (r.isSuccessResult()) {
                            // The whole response object is turned into a string and becomes the
                            // opened screen's data.
                            openActivity(style, r.getResponse().toString());
                        } else {
                            MessageUtils.showMessage(mThis, r.getMessage());
                        }
                    }

                    @InjectHttpErr
                    private void fail(ResponseEntity r) {
                        // A transport failure shows the generic request_fail text, and no screen
                        // is opened.
                        MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                    }
                });
    }
}
