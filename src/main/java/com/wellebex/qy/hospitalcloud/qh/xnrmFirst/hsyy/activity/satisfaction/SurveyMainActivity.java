/*
 * Offers two survey entries, outpatient and inpatient, and both lead to SatisfactionActivity. Each
 * tap checks sign-in first. A signed-in user gets the survey screen, with freeType 1 or 2 in its
 * launch JSON and a matching title. Anyone not signed in is sent to the sign-in screen, whichever
 * row was tapped.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.satisfaction;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 描述：满意度调查主界面
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_survey_main)
public class SurveyMainActivity extends HsBaseActivity {

    @InjectAll
    Views vs;

    /**
     * Nothing is read from the launch data, because the two entries are fixed in the layout.
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jo) {

    }

    public void click(View v) {
        // The sign-in check runs before the tapped view is identified, so any tap while signed out
        // opens sign-in.
        if(UserManager.isSignin(mThis)){
            JSONObject jsonJO = new JSONObject();
            if (v == vs.satisfaction_outpatient) {

                // freeType 1 makes SatisfactionActivity load the outpatient template, and 2 below
                // selects the inpatient one.
                JsonUtils.put(jsonJO, "freeType", 1);
                openActivity(
                        makeStyle(SatisfactionActivity.class, 24, "门诊满意度调查", "back", "返回", null,
                                null), jsonJO.toString());
            }

            if (v == vs.satisfaction_hos) {
                JsonUtils.put(jsonJO, "freeType", 2);
                openActivity(
                        makeStyle(SatisfactionActivity.class, 24, "住院满意度调查", "back", "返回", null,
                                null), jsonJO.toString());
            }
        }else {
            openActivity(makeStyle(UserSigninActivity.class, 1, "用户登录", "back",
                    "返回", null, null), null);
        }
    }

    /**
     * Both rows send their clicks to click, which tells them apart by comparing the tapped view
     * with these fields.
     */
    class Views {
        @InjectBinder(listeners = {
                OnClick.class}, method = "click")
        private RelativeLayout satisfaction_outpatient;// 门诊满意度调查

        @InjectBinder(listeners = {
                OnClick.class}, method = "click")
        private RelativeLayout satisfaction_hos;// 住院满意度调查
    }

}
