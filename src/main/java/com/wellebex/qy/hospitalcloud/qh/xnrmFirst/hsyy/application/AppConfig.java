package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import com.android.pc.ioc.app.Ioc;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;

/**
 * The app's version settings, the debug package's server settings and the WebViews' cookies.
 */
public class AppConfig {

    /** A version setting as a number; 0 when it is not set. */
    public static int versionParamInteger(Context context, String key) {
        String value = Ioc.getIoc().getConfigValue(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public static boolean isPayEnabled(Context context) {
        return Boolean.parseBoolean(Ioc.getIoc().getConfigValue("pay_enabled"));
    }

    /** Whether the package {@code packageName} is installed. */
    public static boolean checkBrowser(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The saved debug server as JSON (setHost, setPort, setHosId); "" when none is saved. */
    public static String getHostAndPort(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("hostAndPort", "");
    }

    /** Gives the WebView the signed-in user's token as a cookie of {@code url}. */
    public static void synCookies(Context context, String url) {
        String token = UserManager.getToken(context);
        if (token != null) {
            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setCookie(url, "token=" + token);
            cookies.flush();
        }
    }
}
