/*
 * Base class for Robolectric screen tests. Before each test it starts the HTTP server on the port
 * from the app's Ioc settings. After each test it destroys every activity built through start and
 * then stops the server. next takes the intent a screen last started from that screen's shadow and
 * builds the activity from it; when the intent was started for a result, next records the opener
 * so that returnResult can hand the result back later. Screens often wait on server replies, so
 * any step that needs server data must go through waitFor, which drives the main looper.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pc.ioc.app.Ioc;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import hospitalserver.HospitalServer;

/**
 * Runs the screens as the app joins them, against the hospital server stand-in in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Set fresh in startServer for each test; subclasses read its data and build URLs with it.
     */
    protected HospitalServer server;
    /**
     * Every controller built by start, so that stopAll can destroy them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    /**
     * Maps a screen started for a result to its opener and the intent that started it. next fills
     * it and returnResult reads it.
     */
    private final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();

    @Before
    public void startServer() {
        // Integer.parseInt throws when the setting is missing or not a number, so the test fails
        // before any screen opens.
        server = HospitalServer.start(Integer.parseInt(Ioc.getIoc().getConfigValue("server_port")));
    }

    @After
    public void stopAll() {
        // A RuntimeException from a controller that is already gone is swallowed, so the rest are
        // still destroyed and the server is still stopped.
        for (ActivityController<?> c : opened) {
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        server.stop();
    }

    /** Opens a screen as openActivity(makeStyle(...), data) does. */
    protected <T extends Activity> T open(Class<T> cls, String rightText, String data) {
        // Module type 0 is used when none is given.
        return open(cls, 0, rightText, data);
    }

    /** Opens a screen of module {@code moduleType}. */
    protected <T extends Activity> T open(Class<T> cls, int moduleType, String rightText, String data) {
        // Builds the intent with BaseActivity.makeStyle and fixed title and back labels, then puts
        // the JSON text under the "data" extra, which the tested screens read.
        return start(cls, BaseActivity.makeStyle(cls, moduleType, "title", "back", "返回", null, rightText).putExtra("data", data));
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Starts the screen that {@code from} opened last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        ShadowActivity s = shadowOf(from);
        // A screen may start the next one only after a server reply arrives, so this polls instead
        // of checking once.
        waitFor("a screen opened by " + from, () -> s.peekNextStartedActivity() != null);
        // The for-result record is peeked before getNextStartedActivity consumes the intent,
        // because afterwards it could not be matched.
        ShadowActivity.IntentForResult forResult = s.peekNextStartedActivityForResult();
        Intent intent = s.getNextStartedActivity();
        assertNotNull(intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        T to = start(expected, intent);
        // This is an identity check. The opener is recorded only when the for-result entry is this
        // same intent object, so plain startActivity calls never reach returnResult.
        if (forResult != null && forResult.intent == intent) {
            callers.put(to, new Object[] { from, intent });
        }
        return to;
    }

    /** Hands the result of {@code to}, which has closed, to the screen that opened it. */
    protected void returnResult(Activity to) {
        // This needs a screen that next opened for a result. For any other screen callers.get
        // returns null and the array access throws NullPointerException.
        waitFor(to + " closes", to::isFinishing);
        Object[] caller = callers.get(to);
        shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(to).getResultCode(),
                shadowOf(to).getResultIntent());
    }

    /** Runs the main looper until {@code done}, for at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        // The deadline is ten seconds. It is only checked while the condition is false, so a
        // condition already true returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            // Idling runs the tasks queued on the main thread, and the 5 ms sleep gives background
            // work time to post its replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being lost.
                throw new AssertionError(e);
            }
        }
    }

    /** Sets a setting for this test (the app reloads its settings at each start). */
    protected static void setting(String key, String value) throws Exception {
        // Reflection reaches the private config field, and the property is set on the Properties
        // object that the Ioc singleton holds.
        Field config = Ioc.class.getDeclaredField("config");
        config.setAccessible(true);
        ((Properties) config.get(Ioc.getIoc())).setProperty(key, value);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so clicking a view that
        // does nothing fails the test.
        assertTrue(a.findViewById(id).performClick());
    }

    /** Taps row {@code position} of the list. */
    protected static void tapRow(ListView list, int position) {
        // The row view comes from the adapter rather than from a laid-out child, so rows that are
        // off screen can be tapped too. performItemClick then passes the position and the
        // adapter's item id to the list's listener.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Signs in through the sign-in screen. */
    protected void signIn(String phone, String password) {
        // The sign-in screen finishing is what shows that the server accepted the phone and
        // password.
        UserSigninActivity a = open(UserSigninActivity.class, null, null);
        type(a, R.id.signin_phone, phone);
        type(a, R.id.signin_password, password);
        click(a, R.id.signin_button);
        waitFor("signed in", a::isFinishing);
    }
}
