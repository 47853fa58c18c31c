/*
 * main runs the Launch test through JUnitCore, prints each failure's trace and exits with 0 on
 * success or 1 otherwise. The test starts HospitalServer on the configured server_port and finds
 * the package's launcher activity. It builds that activity through its lifecycle with Robolectric
 * and prints its visible view tree, two spaces per level. When the screenshot system property
 * names a file, it also writes a PNG there. The server is stopped in finally, even when the launch
 * or the drawing fails.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import hospitalserver.HospitalServer;

/**
 * The start: runs the hospital server stand-in, launches the launcher screen under Robolectric,
 * prints what it shows and writes a PNG of it.
 * Run: mvn -q test-compile exec:exec@run-app   (the PNG: target/run-app.png)
 */
public class RunApp {
    public static void main(String[] args) {
        // Running through JUnitCore lets a plain main use the Robolectric runner that Launch
        // declares.
        Result r = new JUnitCore().run(Launch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes drawing into the Canvas produce real pixels for the PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // The port comes from the same server_port setting that UrlConfig uses, so the app's
            // requests reach this server.
            HospitalServer server = HospitalServer.start(Integer.parseInt(Ioc.getIoc().getConfigValue("server_port")));
            try {
                Context ctx = RuntimeEnvironment.getApplication();
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(ctx.getPackageName());
                List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
                // Takes the first match; with no launcher activity, get(0) throws and the test
                // fails.
                String name = found.get(0).activityInfo.name;
                System.out.println("Launcher activity: " + name);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
                // setup() takes the activity through create, start and resume and makes it
                // visible, so the decor view is laid out and has a size before it is printed or
                // drawn.
                Activity a = Robolectric.buildActivity(cls, new Intent(main).setClassName(ctx, name)).setup().get();
                View root = a.getWindow().getDecorView();
                dump(root, 0);
                String png = System.getProperty("screenshot");
                if (png != null) {
                    // The bitmap has the root's laid-out size; createBitmap throws if the width or
                    // height is 0.
                    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bmp));
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("Screenshot: " + png);
                }
            } finally {
                server.stop();
            }
        }

        private static void dump(View v, int depth) {
            // A view that is invisible or gone is skipped together with all of its children.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    // Appends the id's resource name, e.g. a Button at depth 2 prints as four
                    // spaces, then Button #title_right, then its text in quotes.
                    sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (Exception ignored) {
                    // an id without a name
                }
            }
            if (v instanceof TextView) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            System.out.println(sb);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), depth + 1);
                }
            }
        }
    }
}
