/*
 * Lists the user's lab reports from data passed in by the previous screen and opens one as a web
 * page on tap. renderContentView parses the payload once. An empty list hides the patient header
 * and list and shows the no-data image. Otherwise the first report supplies the patient name and
 * id, and ReportListAdapter draws the rows. A tap adds the sheetType read from the payload to the
 * tapped report's JSON and opens MyCheckReportWebViewActivity with it.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.report;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.util.Handler_String;
import com.wellebex.medclientengine.object.ReportListData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的检验报告
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_comlist)
public class MyCheckReportListActivity extends HsBaseActivity {

    // 检验报告类型
    private int sheetType;

    class Views {
        private ListView comlist;
        private TextView comlist_patient_name;
        private TextView comlist_patient_id;
        private LinearLayout comlist_patient_layout;
        private ImageView img_no_data;
        private ImageView img_error;
    }

    @InjectAll
    Views vs;

    @Override
    public void renderContentView(Bundle mSavedInstanceState,JSONObject jso) {
        JSONObject result = CommonManager.parseToData(jso);
        // sheetType is kept in a field because the click listener adds it to every report opened
        // later.
        sheetType = JsonUtils.getInt(result, "sheetType");
        List<ReportListData> reportList = ReportListData.parseReportListData(result);
        // The error image and the list are hidden along with the header in the empty case, leaving
        // only the no-data image.
        if(reportList.size() == 0){
            vs.comlist_patient_layout.setVisibility(View.GONE);
            vs.comlist.setVisibility(View.GONE);
            vs.img_error.setVisibility(View.GONE);
            vs.img_no_data.setVisibility(View.VISIBLE);
        }else{
            // The header shows the first report's patient name and id for the whole list.
            vs.comlist_patient_name.setText("就诊人姓名："+reportList.get(0).getPatName());
            vs.comlist_patient_id.setText("就诊人ID："+reportList.get(0).getPatId());
            ReportListAdapter reportListAdapter = new ReportListAdapter(this, reportList);
            vs.comlist.setAdapter(reportListAdapter);
            vs.comlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ReportListAdapter adapter = (ReportListAdapter) parent.getAdapter();
                    // The report comes from the attached adapter at the tapped position.
                    ReportListData data = (ReportListData)adapter.getItem(position);
                    JSONObject jsonObject = data.toJson();
                    // sheetType is merged into the report's JSON, where
                    // MyCheckReportWebViewActivity reads it back and appends it to the URL as t;
                    // the screen opens with module type 17.
                    JsonUtils.put(jsonObject, "sheetType", sheetType);
                    openActivity(makeStyle(MyCheckReportWebViewActivity.class, 17, "检查项详情",
                            "back", "返回", null, null), jsonObject.toString());
                }
            });
        }
    }

    /**
     * 我的化验报告列表适配器
     */
    public class ReportListAdapter extends CustomListAdapter<ReportListData> {
        /**
         * Row views kept as fields; getView reassigns them for each row, so they only hold the
         * views of the row drawn last.
         */
        private TextView checkTitleTextView;
        private TextView checkTimeTextView;
        private TextView depTextView;

        /**
         * 構造方法
         *
         * @param mContext
         * @param list
         */
        public ReportListAdapter(Context mContext, List<ReportListData> list) {
            super(mContext, list);
        }

        /**
         * Removes the entry at position from mData when mData exists.
         */
        public void delItem(int position) {
            if (mData != null) {
                mData.remove(position);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but their text views are looked up again on every call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_mycheckreport, null);
            }
            checkTitleTextView = (TextView) convertView.findViewById(R.id.item_check_list_title);
            checkTimeTextView = (TextView) convertView.findViewById(R.id.item_check_time_text);
            depTextView = (TextView) convertView.findViewById(R.id.item_dep_text);
            ReportListData mReportListData = (ReportListData) getItem(position);
            checkTitleTextView.setText(Handler_String.isEmpty(mReportListData.getName()) ? "未知"
                    : mReportListData.getName());
            // Keeps the first ten characters of the check time, so a value shaped like yyyy-MM-dd
            // HH:mm:ss shows only yyyy-MM-dd; an empty time shows 未知.
            checkTimeTextView.setText(Handler_String.isEmpty(mReportListData.getCheckTime()) ? "未知"
                    : mReportListData.getCheckTime().substring(0, 10));

            // The department line is hidden when empty and made visible otherwise, which matters
            // because a recycled row may have been hidden before.
            if (Handler_String.isEmpty(mReportListData.getDep())) {
                depTextView.setVisibility(View.GONE);
            } else {
                depTextView.setVisibility(View.VISIBLE);
                depTextView.setText(mReportListData.getDep());
            }
            // 设置item背景颜色交替
            int bg = convertView.getResources().getColor(R.color.list_item_bg1);
            // Even positions get list_item_bg2 and odd ones list_item_bg1, so rows 0, 1, 2 are
            // bg2, bg1, bg2.
            if (position % 2 == 0) {
                bg = convertView.getResources().getColor(R.color.list_item_bg2);
            }
            convertView.setBackgroundColor(bg);
            return convertView;
        }
    }
}
