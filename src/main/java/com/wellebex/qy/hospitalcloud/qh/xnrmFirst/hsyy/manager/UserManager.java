/*
 * Keeps the signed-in user's id and token in the private "user" preferences. signin writes both,
 * the getters return null when a value is absent, and isSignin tests only the id.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept from the server's sign-in answer.
 */
public class UserManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static boolean isSignin(Context context) {
        return getUserId(context) != null;
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("userId", null);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void signin(Context context, String userId, String token) {
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // getters see the new values straight away.
        prefs(context).edit().putString("userId", userId).putString("token", token).apply();
    }
}
