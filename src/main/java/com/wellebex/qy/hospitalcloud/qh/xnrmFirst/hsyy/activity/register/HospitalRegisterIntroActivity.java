/*
 * Requests the booking notice as soon as the screen renders and puts the answer's "notice" string
 * into reg_notice. The opening data is ignored and no parameters are sent. A failure reported by
 * the server shows the server's message, and a transport failure shows a generic one; in both
 * cases the text view keeps its layout text.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.os.Bundle;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.medutilities.JsonUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * 预约须知: the booking notice that the hospital server holds (request 776).
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.register_notice)
public class HospitalRegisterIntroActivity extends HsBaseActivity {

    @InjectView
    private TextView reg_notice;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // Built from an empty JSONObject: the notice does not depend on anything the screen was
        // opened with.
        String url = UrlConfig.getRequestUrl(mThis, 776, new JSONObject());
        CloudUtils.sendGetRequest(url, true, mThis, new JsonResultHandler() {
            @InjectHttpOk
            private void success(ResponseEntity r) {
                if (r.isSuccessResult()) {
                    // Only "notice" is read from the answer; other fields are ignored.
                    reg_notice.setText(JsonUtils.getStr(r.getResponse(), "notice"));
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
