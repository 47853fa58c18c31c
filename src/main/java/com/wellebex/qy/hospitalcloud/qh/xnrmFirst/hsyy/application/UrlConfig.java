package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application;

import android.content.Context;
import android.net.Uri;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Request URLs: the server, the request's path from the settings, and its parameters.
 */
public class UrlConfig {

    /**
     * The URL of request number {@code code}; the signed-in user's token and each plain value of
     * {@code params} go into its query.
     */
    public static String getRequestUrl(Context context, int code, JSONObject params) {
        Ioc ioc = Ioc.getIoc();
        Uri.Builder url = Uri.parse(CloudUtils.getServerHost(ioc.getConfigValue("server_ip"),
                ioc.getConfigValue("server_port")) + "/" + ioc.getConfigValue("request_" + code)).buildUpon();
        String token = UserManager.getToken(context);
        if (token != null) {
            url.appendQueryParameter("token", token);
        }
        for (Iterator<String> keys = params.keys(); keys.hasNext();) {
            String key = keys.next();
            Object value = params.opt(key);
            if (!(value instanceof JSONObject || value instanceof JSONArray || JSONObject.NULL.equals(value))) {
                url.appendQueryParameter(key, String.valueOf(value));
            }
        }
        return url.build().toString();
    }

    /** The path on the server of the named API (setting api_<name>), e.g. "patient" or "fees". */
    public static String getApiUrl(Context context, String name) {
        return Ioc.getIoc().getConfigValue("api_" + name);
    }
}
