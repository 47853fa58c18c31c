/* Stand-in for the library com.android.pc: holds the app's settings, read from assets/config.properties. */
package com.android.pc.ioc.app;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Ioc {
    private static final Ioc IOC = new Ioc();
    private final Properties config = new Properties();

    public static Ioc getIoc() {
        return IOC;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open("config.properties")) {
            config.clear();
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("no assets/config.properties", e);
        }
    }

    public String getConfigValue(String key) {
        return config.getProperty(key);
    }
}
