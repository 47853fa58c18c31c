/*
 * Covers the pregnancy screens reached from the main list. AntenatalStartActivity loads a
 * description into a WebView and shows a reminder switch whose state the server stores per user,
 * then passes that state on to AntenatalActivity in its data extra. AntenatalActivity shows two
 * linked dates 280 days apart and saves them through the title's right button. kept() reads what
 * the server stored, which is how the tests check saves and refusals.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.gravida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.medclientuikit.ui.widget.SwitchView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

public class AntenatalScreensTest extends ScreenTest {

    /** The start screen opened from the main screen, its description loaded. */
    private AntenatalStartActivity start() {
        MainActivity main = open(MainActivity.class, null, null);
        tapRow((ListView) main.findViewById(R.id.main_list),
                Arrays.asList(main.getResources().getStringArray(R.array.main_entries)).indexOf("健康孕妈"));
        AntenatalStartActivity a = next(main, AntenatalStartActivity.class);
        // The description arrives asynchronously through loadDataWithBaseURL, so the test waits
        // until some data has been loaded.
        waitFor("the description", () -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != null);
        return a;
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.antenatal_webview);
    }

    private static SwitchView remind(Activity a) {
        return (SwitchView) a.findViewById(R.id.antenatal_remind_switch);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the server keeps for user u1. */
    private JSONObject kept() {
        // Returns the first user's "antenatal" object in the server data. It is null until the
        // server has stored something, which the refusal test relies on.
        return server.data.optJSONArray("users").optJSONObject(0).optJSONObject("antenatal");
    }

    private AntenatalActivity dates(AntenatalStartActivity a) {
        click(a, R.id.antenatal_button);
        return next(a, AntenatalActivity.class);
    }

    /**
     * DatePickerDialog months are zero-based, so pick(…, 2023, 4, 31) sets 2023-05-31. The idle
     * runs the date listener before the caller checks the texts.
     */
    private static void pick(Activity a, int layout, int year, int month, int day) {
        click(a, layout);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartShowsTheDescriptionAndTheReminderWhichTheServerKeepsWhenSwitched() throws Exception {
        signIn("13800000001", "123456");
        AntenatalStartActivity a = start();
        assertTrue(shadowOf(web(a)).getLastLoadDataWithBaseURL().data.contains("预产期按末次月经加280天计算"));
        assertEquals(0, remind(a).getToggleValue());
        remind(a).performClick();
        // The switch change is sent as a request, so the test polls the server's stored data.
        waitFor("the reminder kept", () -> kept() != null && kept().optInt("remind") == 1);

        AntenatalStartActivity again = start();
        assertEquals(1, remind(again).getToggleValue());
        // The second start screen reads remind 1 back from the server and forwards it to the dates
        // screen.
        assertEquals(1, new JSONObject(dates(again).getIntent().getStringExtra("data")).getInt("remind"));
    }

    @Test
    public void theStartShowsARefusalAndCloses() {
        // Without sign-in, the screen shows the sign-in toast and finishes itself.
        AntenatalStartActivity a = open(AntenatalStartActivity.class, null, null);
        waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theReminderIsKeptOnlyWhenTheServerAccepts() throws Exception {
        signIn("13800000001", "123456");
        AntenatalStartActivity a = start();
        // Replaces the session with a credential the server refuses. The switch click is then not
        // stored, and the data forwarded still carries 0.
        UserManager.signin(a, "u1", "expired");
        remind(a).performClick();
        waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(kept());
        assertEquals(0, new JSONObject(dates(a).getIntent().getStringExtra("data")).getInt("remind"));
    }

    @Test
    public void datesStartTodayAnd280DaysLaterPickingOneMovesTheOtherAndDoneSavesAndReloads() throws Exception {
        signIn("13800000001", "123456");
        AntenatalStartActivity a = start();
        LocalDate before = LocalDate.now();
        AntenatalActivity dates = dates(a);
        // The first date defaults to today. It is bounded by dates taken before and after opening,
        // in case the day changes during the test.
        LocalDate lmp = LocalDate.parse(text(dates, R.id.antenatal_date1_text));
        assertFalse(lmp.isBefore(before) || lmp.isAfter(LocalDate.now()));
        assertEquals(lmp.plusDays(280).toString(), text(dates, R.id.antenatal_date2_text));

        pick(dates, R.id.antenatal_date1_layout, 2023, 4, 31);
        // 2023-05-31 plus 280 days: 214 days reach 2023-12-31, 31 more reach Jan 31 and 29 more
        // reach Feb 29 (2024 is a leap year), then 6 days give 2024-03-06.
        assertEquals("2024-03-06", text(dates, R.id.antenatal_date2_text));
        pick(dates, R.id.antenatal_date2_layout, 2024, 2, 1);
        // Picking the second date moves the first back by 280 days: 2024-03-01 minus 280 is
        // 2023-05-26, five days before 2023-05-31.
        assertEquals("2023-05-26", text(dates, R.id.antenatal_date1_text));

        // The title's right button saves the dates. The screen finishes with result code 1 and the
        // server stores the second date as "expect".
        click(dates, R.id.title_right);
        returnResult(dates);
        assertEquals(1, shadowOf(dates).getResultCode());
        assertEquals("2024-03-01", kept().getString("expect"));
        // Returning the result shows a reload dialog on the start screen. The test waits for it to
        // close so that the reopened dates screen reads the saved values.
        Dialog reload = ShadowDialog.getLatestDialog();
        waitFor("the reload", () -> !reload.isShowing());
        AntenatalActivity again = dates(a);
        assertEquals("2023-05-26", text(again, R.id.antenatal_date1_text));
        assertEquals("2024-03-01", text(again, R.id.antenatal_date2_text));
    }
}
