/*
 * Shows a description page fetched with request 1031, a reminder switch and a start button.
 * loadHtml stores the response content in newData. The button passes newData as a JSON string to
 * AntenatalActivity, and schRemindClick reads the stored dates from it, so both need a successful
 * load first. Flipping the switch reaches onCheckedChanged, which posts the stored dates and the
 * new switch value to request 1032. When AntenatalActivity returns result code 1, the page loads
 * again to pick up the saved dates.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.gravida;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.SwitchView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 功能：说明界面
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_antenatal_start)
public class AntenatalStartActivity extends HsBaseActivity implements SwitchView.SwitchViewDelegate {
    @InjectAll
    Views vs;

    /** 请求下来的原始数据 */
    private JSONObject newData;

    class Views {
        public WebView antenatal_webview;
        private SwitchView antenatal_remind_switch;
        public Button antenatal_button;
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonData) {
        JSONObject json = new JSONObject();
        System.out.print("guo-------------->" + json.toString());
        loadHtml();
        vs.antenatal_remind_switch.setToggleText("开", "关");
        // Registering this as the delegate is what sends switch changes to onCheckedChanged.
        vs.antenatal_remind_switch.setDelegate(this);
        vs.antenatal_button.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // newData stays null until loadHtml succeeds, so taps before that do nothing.
                if (newData != null) {
                    goStart(newData.toString());
                }
            }
        });
    }

    public void goStart(String data) {
        // Request code 0 is not checked later; onActivityResult looks only at the result code.
        openActivityForResult(0,
                makeStyle(AntenatalActivity.class, 7,
                        "健康孕妈", "back", "返回", null, "完成"), data);
    }
    
    public void loadHtml() {
        try {
        String reqUrl = UrlConfig.getRequestUrl(mThis, 1031, new JSONObject());
        CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {

            @InjectHttpOk
            private void success(ResponseEntity responseEntity) {
                System.out.println(responseEntity);
                // The content is kept in newData for the button and the switch, and its remind
                // value sets the switch position.
                if (responseEntity.isSuccessResult()) {
                    newData = responseEntity.getContent();
                    String html = JsonUtils.getStr(newData, "description");
                    int remind =JsonUtils.getInt(newData,"remind");
                    vs.antenatal_remind_switch.setToggleValue(remind);
                    vs.antenatal_webview.loadDataWithBaseURL(null, html, "text/html",
                            "utf-8", null);
                } else {
                    Toast.makeText(mThis, responseEntity.getMessage(), Toast.LENGTH_LONG).show();
                    // A failed result closes the page, but a network error in fail only shows a
                    // toast and keeps it open.
                    finish();
                }
            }

            @InjectHttpErr
            private void fail(ResponseEntity error) {
                Toast.makeText(mThis, "网络请求失败", Toast.LENGTH_LONG).show();
            }
        });
        } catch (Exception e) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1, set by AntenatalActivity after a successful save, triggers the
        // reload that refreshes newData with the new dates.
        if (1 == resultCode) {
            loadHtml();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void schRemindClick() {
        try {
            // The dates come from the last loaded newData, so a toggle resends the stored dates
            // and only the reminder value changes.
            String strDate1 = JsonUtils.getStr(newData, "lmp");
            String strDate2 = JsonUtils.getStr(newData,"expect");
            int remind = vs.antenatal_remind_switch.getToggleValue();
            JSONObject params = new JSONObject();
            params.put("lmp", strDate1);
            params.put("expect", strDate2);
            params.put("remind", remind);
            String reqUrl = UrlConfig.getRequestUrl(mThis, 1032, new JSONObject());
            CloudUtils.sendPostRequest(reqUrl, params, false, mThis, new JsonResultHandler() {

                @InjectHttpOk
                private void success(ResponseEntity responseEntity) {
                    System.out.println(responseEntity);
                    if (responseEntity.isSuccessResult()) {
                        // The saved value is copied into newData so that a later start passes the
                        // new remind to AntenatalActivity, which sends it back when saving.
                        JsonUtils.put(newData,"remind",vs.antenatal_remind_switch.getToggleValue());
                    } else {
                        Toast.makeText(mThis, responseEntity.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity error) {
                    Toast.makeText(mThis, "网络请求失败", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Every switch change is sent to the server right away.
        schRemindClick();
    }
}
