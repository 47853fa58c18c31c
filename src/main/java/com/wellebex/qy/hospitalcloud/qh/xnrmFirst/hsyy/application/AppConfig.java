package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.pc.ioc.app.Ioc;

/**
 * The app's version settings.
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

    /** Whether the app {@code packageName} is installed. */
    public static boolean checkBrowser(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
