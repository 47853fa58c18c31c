/*
 * Posts the phone and password to request 1001 when the sign-in button is clicked. On success it
 * stores the returned userId and token through UserManager.signin, sets RESULT_OK and finishes, so
 * the screen that asked sees the result. renderContentView is empty because the layout, the views
 * and the click binding all come from the injection annotations.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 用户登录: phone and password, signed in by the server; returns to the screen that asked.
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_user_signin)
public class UserSigninActivity extends HsBaseActivity {

    @InjectAll
    Views vs;

    class Views {
        private EditText signin_phone;
        private EditText signin_password;
        /**
         * The click is bound to the method named "click" by a string, so renaming that method
         * would leave the button doing nothing.
         */
        @InjectBinder(listeners = OnClick.class, method = "click")
        private Button signin_button;
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
    }

    /**
     * Each click builds a fresh body and sends a new request; the View argument is not used.
     */
    private void click(View v) {
        JSONObject body = new JSONObject();
        // The phone number is trimmed, but the password is not, so spaces in it are sent as typed.
        JsonUtils.put(body, "phone", vs.signin_phone.getText().toString().trim());
        JsonUtils.put(body, "password", vs.signin_password.getText().toString());
        // The URL carries no parameters; the credentials go only in the POST body.
        String url = UrlConfig.getRequestUrl(mThis, 1001, new JSONObject());
        CloudUtils.sendPostRequest(url, body, true, mThis, new JsonResultHandler() {
            @InjectHttpOk
            private void success(ResponseEntity r) {
                if (r.isSuccessResult()) {
                    UserManager.signin(mThis, JsonUtils.getStr(r.getResponse(), "userId"),
                            JsonUtils.getStr(r.getResponse(), "token"));
                    // RESULT_OK tells a caller that started this screen for a result that sign-in
                    // succeeded; on any failure the screen stays open.
                    setResult(RESULT_OK);
                    finish();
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
