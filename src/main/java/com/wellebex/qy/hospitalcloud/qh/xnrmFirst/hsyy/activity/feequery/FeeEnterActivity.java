/*
 * Shows a menu of four fee query rows. Each row's click opens FeeValiCardActivity with module type
 * 18, its own title, and a JSON payload whose freeType is 1 to 4. These are the same values that
 * FeeDetailActivity branches on.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent=R.id.layout_main,value=R.layout.activity_feeenter)
public class FeeEnterActivity extends HsBaseActivity {
    @InjectAll
    Views vs;

    /**
     * Left empty. The screen is built entirely from the injected layout, and its only behaviour is
     * the click handler.
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        
    }        
    
    /**
    * <p>Title: click</p>
    * <p>Description: 点击事件</p>
    * @param v
    * void
    */
    public void click(View v) {
        // A new payload is made for each click, so no freeType carries over from an earlier click.
        JSONObject json = new JSONObject();
        // The checks are separate ifs, not else-ifs. Since v is a single view compared against
        // four distinct rows, at most one branch opens a screen.
        if (v == vs.free_yj_door_rela) {
            JsonUtils.put(json, "freeType", 1);
            openActivity(makeStyle(FeeValiCardActivity.class, 18, "门诊预交金额查询", "back", "返回", null, null), json.toString());
        } if (v == vs.free_yj_in_hospital_rela) {
            JsonUtils.put(json, "freeType", 2);
            openActivity(makeStyle(FeeValiCardActivity.class, 18, "住院预交金余额查询", "back", "返回", null, null), json.toString());
        } if (v == vs.free_door_rela) {
            JsonUtils.put(json, "freeType", 3);
            openActivity(makeStyle(FeeValiCardActivity.class, 18, "门诊费用", "back", "返回", null, null), json.toString());
        } if (v == vs.free_in_hospital_rela) {
            JsonUtils.put(json, "freeType", 4);
            openActivity(makeStyle(FeeValiCardActivity.class, 18, "住院费用", "back", "返回", null, null), json.toString());
        }
    }
    
    class Views {
        @InjectBinder(listeners={OnClick.class}, method={"click"})
        private RelativeLayout free_yj_door_rela;
        @InjectBinder(listeners={OnClick.class}, method={"click"})
        private RelativeLayout free_yj_in_hospital_rela;
        @InjectBinder(listeners={OnClick.class}, method={"click"})
        private RelativeLayout free_door_rela;
        @InjectBinder(listeners={OnClick.class}, method={"click"})
        private RelativeLayout free_in_hospital_rela;
    }
}
