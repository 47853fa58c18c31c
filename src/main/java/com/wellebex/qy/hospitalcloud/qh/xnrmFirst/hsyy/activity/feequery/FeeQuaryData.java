/*
 * Holds one fee query entry (category, time or time range, and flag) and parses a list of them
 * from a server response. parseToList reads the string rtnObj.dateList, strips its outer brackets,
 * splits it on commas, then strips each item's outer characters and splits it on "~" into
 * category, time and flag. Outpatient entries keep one time; any other category splits its time on
 * "到" into a start and an end.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery;

import com.android.pc.util.Handler_String;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeeQuaryData{
    private int type;//0-门诊 | 1-住院
    private String title;
    private String time;//0-门诊就诊时间 
    private String timeSt;//1-住院起始时间
    private String timeEt;//1-住院截至时间
    /**
     * Third "~" field of an item. The list screen sends it as pid for inpatient entries.
     */
    private String flag;
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTime() {
        return time;
    }
    
    public void setTime(String time) {
        this.time = time;
    }
    
    public String getFlag() {
        return flag;
    }
    
    public void setFlag(String flag) {
        this.flag = flag;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public String getTimeSt() {
        return timeSt;
    }
    
    public void setTimeSt(String timeSt) {
        this.timeSt = timeSt;
    }
    
    public String getTimeEt() {
        return timeEt;
    }
    
    public void setTimeEt(String timeEt) {
        this.timeEt = timeEt;
    }
    
    
    @Override
    public String toString() {
        return "FeeQuaryData [type=" + type + ", title=" + title + ", time="
                + time + ", timeSt=" + timeSt + ", timeEt=" + timeEt
                + ", flag=" + flag + "]";
    }

    /**
     * Never returns null. An empty or missing dateList gives an empty list.
     */
    public static List<FeeQuaryData> parseToList(JSONObject json) {
        List<FeeQuaryData> feeQuaryDataList = new ArrayList<FeeQuaryData>();
       
        String dataList = JsonUtils.getStr(json.optJSONObject("rtnObj"), "dateList");
        if (!Handler_String.isEmpty(dataList)) {
            // 去掉首尾括号后按逗号拆分，每项再去掉首尾字符后按"~"拆成 类别~时间~标识
            String[] dataItem = dataList.substring(1, dataList.length() - 1).split(",");
            // split never returns null and always returns at least one element, so this check
            // always passes once dataList is not empty.
            if (dataItem != null && dataItem.length > 0) {
                for (String item : dataItem) {
                    // An empty list, "[]", splits into one empty item: it holds no record.
                    if (item.length() < 2) {
                        continue;
                    }
                    FeeQuaryData feeQuaryData = new FeeQuaryData();
                    // For the item "(A~T~F)", stripping the outer characters gives "A~T~F", which
                    // splits into three parts. An item with any other part count is skipped
                    // entirely, and so is any field that contains a comma, since it breaks the
                    // outer split.
                    String[] subItem = item.substring(1, item.length() - 1).split("~");
                    if (subItem != null &&subItem.length == 3) {
                        // Type is 0 only when the category equals 门诊 ignoring case. Every other
                        // category becomes type 1.
                        feeQuaryData.setType("门诊".equalsIgnoreCase(subItem[0])?0:1);
                        feeQuaryData.setTitle(subItem[0]);
                        
                        if (feeQuaryData.getType() == 0) {
                            feeQuaryData.setTime(subItem[1]);
                        } else {
                            // For "S到E" the start is S and the end is E. If the time does not
                            // split into exactly two parts, both stay null but the entry is still
                            // added.
                            String[] time = subItem[1].split("到");
                            if (time != null&&time.length == 2) {                                
                                feeQuaryData.setTimeSt(time[0]);
                                feeQuaryData.setTimeEt(time[1]);
                            }
                        }
                        feeQuaryData.setFlag(subItem[2]);
                        
                        feeQuaryDataList.add(feeQuaryData);
                    }
                }
                return feeQuaryDataList;
            }
        }
        
        return feeQuaryDataList;
    }
}
