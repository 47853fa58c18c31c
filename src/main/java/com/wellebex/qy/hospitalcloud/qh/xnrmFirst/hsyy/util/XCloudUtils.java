package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.medclientengine.handler.TextResultHandler;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads from the hospital server.
 */
public class XCloudUtils {

    /**
     * Downloads {@code url} into a file in the app's cache on a worker thread; then, on the main
     * thread, hands the file's path to the handler's onSuccess, or the failure to its onFailure.
     */
    public static void downloadImage(Context context, final String url, final TextResultHandler handler) {
        final File file = new File(context.getCacheDir(), "image-" + Integer.toHexString(url.hashCode()));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String text;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    status = c.getResponseCode();
                    text = c.getResponseMessage();
                    if (status >= 200 && status < 300) {
                        try (InputStream in = c.getInputStream()) {
                            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        text = file.getPath();
                    }
                } catch (Exception e) {
                    status = -1;
                    text = String.valueOf(e);
                }
                final int s = status;
                final String t = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendResult(s, t);
                    }
                });
            }
        }).start();
    }
}
