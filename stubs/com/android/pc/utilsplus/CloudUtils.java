/*
 * Stand-in for the HTTP library com.android.pc: sends a request on a worker thread and calls the
 * handler's @InjectHttpOk method (the server answered) or @InjectHttpErr method (the request
 * failed) with the ResponseEntity, on the main thread.
 */
package com.android.pc.utilsplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CloudUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static String getServerHost(String ip, String port) {
        return "http://" + ip + ":" + port;
    }

    public static void sendGetRequest(String url, boolean showProgress, Activity activity, Object handler) {
        send("GET", url, null, showProgress, activity, handler);
    }

    public static void sendPostRequest(String url, JSONObject body, boolean showProgress, Activity activity,
            Object handler) {
        send("POST", url, body, showProgress, activity, handler);
    }

    public static void sendDeleteRequest(String url, boolean showProgress, Activity activity, Object handler) {
        send("DELETE", url, null, showProgress, activity, handler);
    }

    private static void send(final String method, final String url, final JSONObject body, boolean showProgress,
            Activity activity, final Object handler) {
        final ProgressDialog progress = showProgress ? ProgressDialog.show(activity, "", "请稍候...") : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                JSONObject json = new JSONObject();
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod(method);
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(30000);
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = c.getResponseCode();
                    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (text.trim().startsWith("{")) {
                        json = new JSONObject(text);
                    }
                } catch (Exception e) {
                    status = -1;
                }
                final ResponseEntity entity = new ResponseEntity(status, json);
                final boolean ok = status >= 200 && status < 300;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        call(handler, ok ? InjectHttpOk.class : InjectHttpErr.class, entity);
                    }
                });
            }
        }).start();
    }


    private static void call(Object handler, Class<? extends Annotation> mark, ResponseEntity entity) {
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(mark)) {
                    try {
                        m.setAccessible(true);
                        m.invoke(handler, entity);
                    } catch (Exception e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                    return;
                }
            }
        }
    }
}
