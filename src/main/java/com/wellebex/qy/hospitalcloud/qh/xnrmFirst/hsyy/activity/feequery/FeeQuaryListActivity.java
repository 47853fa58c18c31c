/*
 * Lists a patient's fee query entries parsed by FeeQuaryData.parseToList, or shows a no-data image
 * when there are none. Tapping an entry builds query parameters from the entry and the patient
 * fields. Those parameters become a URL for request code 3846, which is passed as "url" to
 * FeeQuaryDetailActivity. The list field is shared by the adapter and the click listener, so both
 * read the same entries.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@InjectLayer(parent=R.id.layout_main,value=R.layout.activity_fee_quary_list)
public class FeeQuaryListActivity extends HsBaseActivity {
    @InjectView
    private ListView fee_hos_list;
    @InjectView
    private ImageView fee_hos_no_data;
    private FeeQuaryAdapter adapter;
    /**
     * Replaced once in renderContentView. The adapter and click listener read this field, not a
     * copy.
     */
    private List<FeeQuaryData> list = new ArrayList<FeeQuaryData>();
    private String patName;
    private String patNo;
    private String hosNo;    

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {        
        JSONObject data = CommonManager.parseToData(json);
        list = FeeQuaryData.parseToList(data);
        // When the list is empty, the patient fields and the adapter are never set, so no item
        // clicks can happen.
        if (list.size() == 0) {
            fee_hos_list.setVisibility(View.GONE);
            fee_hos_no_data.setVisibility(View.VISIBLE);
        } else {

            this.patName = JsonUtils.getStr(data, "patName");
            this.patNo = JsonUtils.getStr(data, "patNo");
            this.hosNo = JsonUtils.getStr(data, "hosNo");
            
            adapter = new FeeQuaryAdapter();
            fee_hos_list.setAdapter(adapter);
            
            fee_hos_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    
                    FeeQuaryData item = list.get(position);
                    JSONObject json = new JSONObject();
                    // Outpatient entries (type 0) send patNo as c, with the single visit time as
                    // both st and et. Inpatient entries (type 1) send hosNo as c and the entry's
                    // flag as pid. Both types send t and the patient name n.
                    JsonUtils.put(json, "t", item.getType());
                    JsonUtils.put(json, "n", patName);
                    if (item.getType() == 0) {
                        JsonUtils.put(json, "c", patNo);
                        JsonUtils.put(json, "st", item.getTime());
                        JsonUtils.put(json, "et", item.getTime());
                    } else if (item.getType() == 1) {
                        JsonUtils.put(json, "c", hosNo);
                        JsonUtils.put(json, "pid", item.getFlag());
                    }
                    
                    JSONObject jsonUrl=new JSONObject();
                    // The built URL is wrapped under "url", the key FeeQuaryDetailActivity reads.
                    String url = UrlConfig.getRequestUrl(mThis, 3846, json);
                    JsonUtils.put(jsonUrl, "url", url);
                    
                    openActivity(makeStyle(FeeQuaryDetailActivity.class, mModuleType, "费用详情", "back", "返回", null, "首页"), jsonUrl.toString());
                }
            });
            
        }
        
    }
    
    /**
     * Reads the outer activity's list directly, so count and items follow that field.
     */
    private class FeeQuaryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public FeeQuaryData getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The position is used as the row id.
            return id;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FeeQuaryData feeQuaryData = getItem(position);
            
            ViewHolder holder;
            // A row is inflated and its holder is tagged only when there is no recycled view. A
            // recycled view reuses its tagged holder instead of looking up its children again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mThis).inflate(
                        R.layout.activity_fee_quary_list_item, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.fee_quary_title);
                holder.time = (TextView) convertView
                        .findViewById(R.id.fee_quary_time);
                holder.flag = (TextView) convertView
                        .findViewById(R.id.fee_quary_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (feeQuaryData != null) {
                holder.title.setText(feeQuaryData.getTitle());
                holder.flag.setText(feeQuaryData.getFlag());
                // Outpatient rows show the single time. Other rows show start and end joined by "
                // 至 ".
                holder.time.setText(feeQuaryData.getType() == 0 ? feeQuaryData.getTime() : feeQuaryData.getTimeSt() + " 至 " + feeQuaryData.getTimeEt());
            }

            return convertView;
        }
        
        public class ViewHolder{
            private TextView title;
            private TextView time;
            private TextView flag;
        }
    }
}
