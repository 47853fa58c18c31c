/*
 * Drives the fee query from the main entry through FeeEnterActivity's four rows to
 * FeeValiCardActivity, which sends the request and opens FeeQuaryListActivity with the server
 * reply. List rows then open detail screens whose WebViews load server URLs. The helpers fill the
 * query form (records), open the patient picker (pickList) and fetch loaded URLs over HTTP, so the
 * tests can check page contents. The last test calls FeeQuaryData.parseToList directly to check
 * how dateList text is split.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.PatientListReturnActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class FeeScreensTest extends ScreenTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view, with a null convertView, for the given position and reads one
     * TextView in it.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Parses the screen's "data" extra as JSON. getString throws when the key is absent, which
     * fails the test.
     */
    private static String data(Activity a, String key) throws Exception {
        return new JSONObject(a.getIntent().getStringExtra("data")).getString(key);
    }

    /** The page at {@code url}, asked for as a browser does (non-ASCII percent-encoded). */
    private static String fetch(String url) throws Exception {
        // toASCIIString percent-encodes non-ASCII characters such as patient names in the query
        // before the URL is opened. The body is read as UTF-8.
        try (InputStream in = new URL(new URI(url).toASCIIString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String loaded(Activity a, int webView) {
        // Returns the last URL passed to loadUrl on that WebView's shadow.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /**
     * The name is set with setText because clicking that field opens the picker. Only the card
     * fields are typed; the form is then submitted and the list screen is expected next.
     */
    private FeeQuaryListActivity records(FeeValiCardActivity a, String name, String card, String hospitalCard) {
        ((TextView) a.findViewById(R.id.fee_user_name)).setText(name);
        type(a, R.id.fee_user_card, card);
        type(a, R.id.fee_hospital_card, hospitalCard);
        click(a, R.id.fee_submit_button);
        return next(a, FeeQuaryListActivity.class);
    }

    private PatientListReturnActivity pickList(FeeValiCardActivity a) {
        click(a, R.id.fee_user_name);
        PatientListReturnActivity pick = next(a, PatientListReturnActivity.class);
        ListView list = (ListView) pick.findViewById(R.id.patient_name_list);
        // The signed-in user has two patients. The picker fills its list from a server reply, so
        // the test waits for the count.
        waitFor("patients", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return pick;
    }

    @Test
    public void theMainEntryOpensFourRowsEachOpeningTheQueryWithItsTitleAndFreeType() throws Exception {
        // This screen is built with no intent, unlike the screens opened through open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> entries = Arrays.asList(main.getResources().getStringArray(R.array.main_entries));
        tapRow((ListView) main.findViewById(R.id.main_list), entries.indexOf("缴费查询"));
        FeeEnterActivity enter = next(main, FeeEnterActivity.class);
        // Row i opens the query with freeType i + 1. For example, the third row, free_door_rela,
        // gives "3".
        int[] rows = { R.id.free_yj_door_rela, R.id.free_yj_in_hospital_rela, R.id.free_door_rela, R.id.free_in_hospital_rela };
        String[] titles = { "门诊预交金额查询", "住院预交金余额查询", "门诊费用", "住院费用" };
        for (int i = 0; i < 4; i++) {
            click(enter, rows[i]);
            FeeValiCardActivity query = next(enter, FeeValiCardActivity.class);
            assertEquals(titles[i], text(query, R.id.title_text));
            assertEquals(String.valueOf(i + 1), data(query, "freeType"));
        }
    }

    @Test
    public void thePickedPatientFillsNameAndTheNumberOfItsCardTypeAndTheQueryOpensItsRecords() throws Exception {
        // Sign-in comes first because picking a patient requires it, as the next test shows.
        signIn("13800000001", "123456");
        FeeValiCardActivity a = open(FeeValiCardActivity.class, null, "{\"freeType\":4}");
        View tip = a.findViewById(R.id.fee_tip_layout_close);
        // The close button hides the tip. Submitting with no patient shows it again with the
        // choose-a-patient message.
        click(a, R.id.fee_success_tip_close);
        assertEquals(View.GONE, tip.getVisibility());
        click(a, R.id.fee_submit_button);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("请选择就诊人", text(a, R.id.fee_top_tip));

        PatientListReturnActivity pick = pickList(a);
        tapRow((ListView) pick.findViewById(R.id.patient_name_list), 0);
        // Delivers the picker's result to a, which fills the name and card fields from the chosen
        // row.
        returnResult(pick);
        assertEquals("张三", text(a, R.id.fee_user_name));
        assertEquals("100001", text(a, R.id.fee_user_card));
        assertEquals(View.GONE, tip.getVisibility());
        pick = pickList(a);
        tapRow((ListView) pick.findViewById(R.id.patient_name_list), 1);
        returnResult(pick);
        assertEquals("张小红", text(a, R.id.fee_user_name));
        // The second patient has no card number but has a hospital number. The card field is
        // emptied rather than keeping the first patient's number.
        assertEquals("", text(a, R.id.fee_user_card));
        assertEquals("Z200001", text(a, R.id.fee_hospital_card));

        click(a, R.id.fee_submit_button);
        FeeQuaryListActivity list = next(a, FeeQuaryListActivity.class);
        // For freeType 4 and this hospital number the server returns one item. dateList is a
        // string of items in braces, each with fields separated by "~".
        assertEquals("[{住院~2024-03-01到2024-03-08~ZY2403}]", new JSONObject(list.getIntent().getStringExtra("data"))
                .getJSONObject("rtnObj").getString("dateList"));
        assertEquals("张小红", data(list, "patName"));
    }

    @Test
    public void theQueryAsksForAPatientThenANumberThenShowsTheServersMsgAndPickingNeedsSignIn() {
        // Not signed in, so tapping the name opens the sign-in screen instead of the picker.
        FeeValiCardActivity a = open(FeeValiCardActivity.class, null, "{\"freeType\":1}");
        click(a, R.id.fee_user_name);
        next(a, UserSigninActivity.class);

        // The checks run in order: a card number without a name gets the patient message, and a
        // name without any number gets the number message. Only with a hospital number does the
        // request go out, and the server's failure msg then appears as a toast.
        type(a, R.id.fee_user_card, "100001");
        click(a, R.id.fee_submit_button);
        assertEquals("请选择就诊人", text(a, R.id.fee_top_tip));
        type(a, R.id.fee_user_card, "");
        ((TextView) a.findViewById(R.id.fee_user_name)).setText("张三");
        click(a, R.id.fee_submit_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fee_tip_layout_close).getVisibility());
        assertEquals("请填写就诊卡号或者住院号", text(a, R.id.fee_top_tip));

        type(a, R.id.fee_hospital_card, "Z200001");
        click(a, R.id.fee_submit_button);
        waitFor("the server's msg", () -> "未查询到该就诊人的费用记录".equals(ShadowToast.getTextOfLatestToast()));
        // The sign-in intent was already consumed by next above, so null here means the failed
        // query started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void recordsShowARowEachAndATapOpensTheDetailWithThatRowsUrlOrNoneShowsTheNoDataImage() throws Exception {
        FeeValiCardActivity a = open(FeeValiCardActivity.class, null, "{\"freeType\":3}");
        FeeQuaryListActivity list = records(a, "张三", "100001", "Z100001");
        ListView rows = (ListView) list.findViewById(R.id.fee_hos_list);
        // The server holds three records for this patient.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("门诊", row(rows, 0, R.id.fee_quary_title));
        assertEquals("MZ240501", row(rows, 0, R.id.fee_quary_flag));
        assertEquals("2024-05-01 09:30", row(rows, 0, R.id.fee_quary_time));
        assertEquals("住院", row(rows, 2, R.id.fee_quary_title));
        // An inpatient row shows its start and end dates joined into one line.
        assertEquals("2023-11-02 至 2023-11-06", row(rows, 2, R.id.fee_quary_time));

        tapRow(rows, 0);
        Uri visit = Uri.parse(data(next(list, FeeQuaryDetailActivity.class), "url"));
        // For an outpatient row, t is 0, c is the card number, and st and et are both the visit
        // time. The inpatient row below has t 1, c set to the hospital number, and a pid.
        assertEquals("0", visit.getQueryParameter("t"));
        assertEquals("100001", visit.getQueryParameter("c"));
        assertEquals("张三", visit.getQueryParameter("n"));
        assertEquals("2024-05-01 09:30", visit.getQueryParameter("st"));
        assertEquals("2024-05-01 09:30", visit.getQueryParameter("et"));
        tapRow(rows, 2);
        Uri stay = Uri.parse(data(next(list, FeeQuaryDetailActivity.class), "url"));
        assertEquals("1", stay.getQueryParameter("t"));
        assertEquals("Z100001", stay.getQueryParameter("c"));
        assertEquals("ZY2311", stay.getQueryParameter("pid"));

        // A reply that has success but no rtnObj shows the no-data image and hides the list.
        FeeQuaryListActivity none = open(FeeQuaryListActivity.class, null, "{\"success\":true}");
        assertEquals(View.VISIBLE, none.findViewById(R.id.fee_hos_no_data).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.fee_hos_list).getVisibility());
    }

    @Test
    public void theDetailLoadsTheRowsUrlWhosePageListsThatVisitsItems() throws Exception {
        FeeValiCardActivity a = open(FeeValiCardActivity.class, null, "{\"freeType\":3}");
        // An empty hospital number is accepted because a card number is given.
        FeeQuaryListActivity list = records(a, "张三", "100001", "");
        tapRow((ListView) list.findViewById(R.id.fee_hos_list), 1);
        FeeQuaryDetailActivity detail = next(list, FeeQuaryDetailActivity.class);
        String url = loaded(detail, R.id.fee_detail_webview);
        // The WebView loads exactly the url handed over in the data extra.
        assertEquals(data(detail, "url"), url);
        String page = fetch(url);
        // The page for row 1 lists that visit's items and total. The assertFalse checks that an
        // item from another visit is absent.
        assertTrue(page, page.contains("胸部X线") && page.contains("合计 100.00"));
        assertFalse(page.contains("阿莫西林胶囊"));
    }

    @Test
    public void feeDetailLoadsThePatientPageFor1And2AndTheFeesPageFor3And4() throws Exception {
        // Indexed by freeType. Index 0 is unused, 1 and 2 use the patient page, and 3 and 4 use
        // the fees page.
        String[] paths = { "", "api/patient/hospitals/1001/patient/content.html", "api/patient/hospitals/1001/patient/content.html",
                "api/fees/hospitals/1001/patient/fees/content.html", "api/fees/hospitals/1001/patient/fees/content.html" };
        String[] pages = new String[5];
        for (int freeType = 0; freeType < 5; freeType++) {
            // Even types use the second patient's hospital number and odd types the first
            // patient's card number. For example, freeType 2 sends c=Z200001 and expects t=1.
            String card = freeType % 2 == 0 ? "Z200001" : "100001";
            String name = freeType % 2 == 0 ? "张小红" : "张三";
            FeeDetailActivity a = open(FeeDetailActivity.class, null,
                    "{\"freeType\":" + freeType + ",\"c\":\"" + card + "\",\"n\":\"" + name + "\"}");
            String url = loaded(a, R.id.fee_webview);
            if (freeType == 0) {
                // freeType 0 loads an empty URL, so there is nothing further to check.
                assertEquals("", url);
                continue;
            }
            Uri uri = Uri.parse(url);
            // Only the part of the URL before the query string is compared with the expected base
            // and path.
            assertEquals("http://127.0.0.1:18089/" + paths[freeType], url.substring(0, url.indexOf('?')));
            // t is 1 for the even types and 0 for the odd ones, in line with the card chosen
            // above.
            assertEquals(freeType % 2 == 0 ? "1" : "0", uri.getQueryParameter("t"));
            assertEquals(card, uri.getQueryParameter("c"));
            pages[freeType] = fetch(url);
        }
        assertTrue(pages[1], pages[1].contains("预交金额 300.00") && pages[1].contains("余额 132.50"));
        assertTrue(pages[2], pages[2].contains("预交金额 5000.00") && pages[2].contains("余额 3019.40"));
        assertTrue(pages[3], pages[3].contains("阿莫西林胶囊") && pages[3].contains("胸部X线"));
        assertTrue(pages[4], pages[4].contains("头孢曲松钠") && pages[4].contains("2024-03-01 至 2024-03-08"));
    }

    @Test
    public void dateListItemsSplitIntoKindTimeAndFlagAndMalformedOnesAreSkipped() throws Exception {
        // There are five items. The first three have three fields each. {门诊~x} has two fields and
        // {门诊~x~y~z} has four, and both are expected to be dropped, leaving three.
        List<FeeQuaryData> list = FeeQuaryData.parseToList(new JSONObject().put("rtnObj", new JSONObject().put("dateList",
                "[{门诊~2024-05-01~A},{住院~2024-03-01到2024-03-08~B},{住院~2024-03-01~C},{门诊~x},{门诊~x~y~z}]")));
        assertEquals(3, list.size());
        assertEquals(0, list.get(0).getType());
        assertEquals("2024-05-01", list.get(0).getTime());
        assertEquals(1, list.get(1).getType());
        assertEquals("2024-03-01", list.get(1).getTimeSt());
        assertEquals("2024-03-08", list.get(1).getTimeEt());
        assertEquals("B", list.get(1).getFlag());
        // Item C is inpatient but has a single date, so it has no start date and keeps only its
        // flag.
        assertNull(list.get(2).getTimeSt());
        assertEquals("C", list.get(2).getFlag());
        // A missing rtnObj, an empty dateList and "[]" each give an empty list instead of
        // throwing.
        assertEquals(0, FeeQuaryData.parseToList(new JSONObject()).size());
        assertEquals(0, FeeQuaryData.parseToList(new JSONObject().put("rtnObj", new JSONObject().put("dateList", ""))).size());
        assertEquals(0, FeeQuaryData.parseToList(new JSONObject().put("rtnObj", new JSONObject().put("dateList", "[]"))).size());
    }
}
