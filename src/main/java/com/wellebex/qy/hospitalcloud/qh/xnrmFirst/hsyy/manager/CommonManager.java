package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager;

import android.content.Context;
import android.content.Intent;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * Screen data and the app's common destinations.
 */
public class CommonManager {

    /** The data string a screen was opened with, as JSON; empty when there is none. */
    public static JSONObject parseToData(JSONObject json) {
        JSONObject data = JsonUtils.getJson(json, "data");
        return data == null ? new JSONObject() : data;
    }

    public static void gotoMain(Context context) {
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public static void gotoSignin(Context context) {
        context.startActivity(
                BaseActivity.makeStyle(UserSigninActivity.class, 1, "用户登录", "back", "返回", null, null));
    }
}
