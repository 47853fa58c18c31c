/*
 * Robolectric tests of the report query. Reports are reached from the main menu through a choice
 * of report kind, a form taking the patient's name and card number, a list of reports and a page
 * for each report. Each screen gets its input as JSON in its "data" extra, which the data helper
 * parses. The reportType chosen at the start is carried on as the sheetType of the list and the
 * report. The WebView screens are checked through the last URL they loaded, and fetch then reads
 * that page from the test server, so the HTML that comes back can be asserted too.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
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

public class ReportScreensTest extends ScreenTest {

    /**
     * Finds a TextView by id under v; the tests pass an activity's decor view, or a list row.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static JSONObject data(Activity a) throws Exception {
        // Every screen in this flow receives its input as the "data" string extra.
        return new JSONObject(a.getIntent().getStringExtra("data"));
    }

    /** The page at {@code url}, asked for as a browser does (non-ASCII percent-encoded). */
    private static String fetch(String url) throws Exception {
        // URI.toASCIIString percent-encodes non-ASCII characters as UTF-8, so "?n=张三" is sent the
        // way a browser would send it; the stream is closed by try-with-resources.
        try (InputStream in = new URL(new URI(url).toASCIIString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String loaded(Activity a) {
        // This is the last URL the WebView was asked to load; it stays null when the screen loads
        // nothing, which the reportType 3 case relies on.
        return shadowOf((WebView) a.findViewById(R.id.report_webview)).getLastLoadedUrl();
    }

    private MyCheckReportListActivity reportList(String name, String card, int reportType) {
        // The form is opened directly with only a reportType.
        ReportValiCardActivity a = open(ReportValiCardActivity.class, null, "{\"reportType\":" + reportType + "}");
        ((TextView) a.findViewById(R.id.user_name)).setText(name);
        type(a, R.id.report_id, card);
        click(a, R.id.submit_button);
        // The submit must open the report list, or next fails.
        return next(a, MyCheckReportListActivity.class);
    }

    @Test
    public void theMainEntryOpensTwoRowsEachOpeningTheQueryWithItsTitleAndReportType() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow((ListView) main.findViewById(R.id.main_list),
                Arrays.asList(main.getResources().getStringArray(R.array.main_entries)).indexOf("报告查询"));
        ReportEnterActivity enter = next(main, ReportEnterActivity.class);
        // report_sh_rela is 检查报告单, reportType 1, and report_yx_rela is 检验报告单, reportType 2.
        click(enter, R.id.report_sh_rela);
        ReportValiCardActivity check = next(enter, ReportValiCardActivity.class);
        assertEquals("检查报告单", text(check.getWindow().getDecorView(), R.id.title_text));
        assertEquals(1, data(check).getInt("reportType"));
        // Both clicks go to the same entry screen, which stays open after opening the first query.
        click(enter, R.id.report_yx_rela);
        ReportValiCardActivity test = next(enter, ReportValiCardActivity.class);
        assertEquals("检验报告单", text(test.getWindow().getDecorView(), R.id.title_text));
        assertEquals(2, data(test).getInt("reportType"));
    }

    @Test
    public void thePickedPatientFillsNameAndCardAndTheQueryOpensTheReportsOfItsKind() throws Exception {
        // Sign-in comes first, because picking a patient while signed out opens sign-in instead.
        signIn("13800000001", "123456");
        ReportValiCardActivity a = open(ReportValiCardActivity.class, null, "{\"reportType\":2}");
        click(a, R.id.user_name);
        PatientListReturnActivity pick = next(a, PatientListReturnActivity.class);
        ListView patients = (ListView) pick.findViewById(R.id.patient_name_list);
        waitFor("patients", () -> patients.getAdapter() != null && patients.getAdapter().getCount() == 2);
        tapRow(patients, 1);
        // The picked patient is handed back to the form, which fills both the name and the card
        // number.
        returnResult(pick);
        assertEquals("张小红", text(a.getWindow().getDecorView(), R.id.user_name));
        assertEquals("Z200001", text(a.getWindow().getDecorView(), R.id.report_id));

        click(a, R.id.submit_button);
        JSONObject answer = data(next(a, MyCheckReportListActivity.class));
        assertEquals(1, answer.getJSONArray("items").length());
        assertEquals("尿常规", answer.getJSONArray("items").getJSONObject(0).getString("name"));
        // The list carries reportType 2 on as its sheetType.
        assertEquals(2, answer.getInt("sheetType"));
    }

    @Test
    public void theQueryAsksForANameThenACardThenShowsTheServersMsgAndPickingNeedsSignIn() {
        ReportValiCardActivity a = open(ReportValiCardActivity.class, null, "{\"reportType\":1}");
        click(a, R.id.user_name);
        // While signed out, a tap on the name field opens sign-in.
        next(a, UserSigninActivity.class);

        type(a, R.id.report_id, "100001");
        // The name is checked before the card number, so an empty name with a card filled in asks
        // for the patient.
        click(a, R.id.submit_button);
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.user_name)).setText("张三");
        // With a name but an empty card number, the card is asked for.
        type(a, R.id.report_id, "");
        click(a, R.id.submit_button);
        assertEquals("请填写就诊卡号或住院号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.report_id, "Z200001");
        click(a, R.id.submit_button);
        // With both fields filled, the server's own msg is shown as a toast and no list opens.
        waitFor("the server's msg", () -> "未查询到该就诊人的报告".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theListShowsThePatientAndARowPerReportAndATapOpensThatReportWithItsSheetType() throws Exception {
        MyCheckReportListActivity list = reportList("张三", "100001", 1);
        // The header prefixes the name and the card number with labels.
        assertEquals("就诊人姓名：张三", text(list.getWindow().getDecorView(), R.id.comlist_patient_name));
        assertEquals("就诊人ID：100001", text(list.getWindow().getDecorView(), R.id.comlist_patient_id));
        ListView rows = (ListView) list.findViewById(R.id.comlist);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("胸部X线", text(first, R.id.item_check_list_title));
        assertEquals("2024-05-12", text(first, R.id.item_check_time_text));
        assertEquals("放射科", text(first, R.id.item_dep_text));
        // A report without a department hides that line.
        assertEquals(View.GONE, second.findViewById(R.id.item_dep_text).getVisibility());
        int bg1 = list.getResources().getColor(R.color.list_item_bg1);
        int bg2 = list.getResources().getColor(R.color.list_item_bg2);
        // The backgrounds alternate, starting with bg2 on row 0, then bg1 on row 1.
        assertEquals(bg2, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(bg1, ((ColorDrawable) second.getBackground()).getColor());

        tapRow(rows, 1);
        // The tapped row is passed on with the list's sheetType, 1 here.
        JSONObject report = data(next(list, MyCheckReportWebViewActivity.class));
        assertEquals("腹部B超", report.getString("name"));
        assertEquals(1, report.getInt("sheetType"));
    }

    @Test
    public void theListShowsOnlyTheNoDataImageWhenEmptyAndUnknownForANamelessReport() {
        MyCheckReportListActivity none = open(MyCheckReportListActivity.class, null, "{\"items\":[]}");
        // An empty items array hides the list, the patient header and the error image.
        for (int id : new int[] { R.id.comlist, R.id.comlist_patient_layout, R.id.img_error }) {
            assertEquals(View.GONE, none.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, none.findViewById(R.id.img_no_data).getVisibility());

        MyCheckReportListActivity nameless = open(MyCheckReportListActivity.class, null,
                "{\"items\":[{\"name\":\"\",\"checkTime\":\"2024-06-01 08:00:00\"}]}");
        ListView rows = (ListView) nameless.findViewById(R.id.comlist);
        // An empty report name is shown as 未知.
        assertEquals("未知", text(rows.getAdapter().getView(0, null, rows), R.id.item_check_list_title));
    }

    @Test
    public void theReportPageLoadsTheReportsUrlWithItsSheetTypeAndShowsThatReport() throws Exception {
        MyCheckReportListActivity list = reportList("张三", "100001", 2);
        tapRow((ListView) list.findViewById(R.id.comlist), 0);
        MyCheckReportWebViewActivity page = next(list, MyCheckReportWebViewActivity.class);
        // The report page appends "&t=" and the sheetType to the report's url; here reportType 2
        // gives "&t=2".
        assertEquals(data(page).getString("url") + "&t=2", loaded(page));
        String html = fetch(loaded(page));
        assertTrue(html, html.contains("检验报告单：血常规") && html.contains("142 g/L"));
    }

    @Test
    public void theReportItemLoadsTheSheetPageFor1AndTheExamReportPageFor2() throws Exception {
        String[][] cases = { { "1", "JC240512", "api/sheet/hospitals/1001/sheets/", "双肺纹理清晰" },
                { "2", "JY240501", "api/examReport/hospitals/1001/examReport/", "白细胞" } };
        for (String[] c : cases) {
            MyCheckReportItemActivity a = open(MyCheckReportItemActivity.class, null,
                    "{\"reportType\":" + c[0] + ",\"c\":\"" + c[1] + "\",\"n\":\"张三\"}");
            assertEquals("http://127.0.0.1:18089/" + c[2] + c[1] + "/content.html?n=张三", loaded(a));
            String html = fetch(loaded(a));
            assertTrue(html, html.contains(c[3]));
        }
        MyCheckReportItemActivity other = open(MyCheckReportItemActivity.class, null,
                "{\"reportType\":3,\"c\":\"JC240512\",\"n\":\"张三\"}");
        // Any other reportType loads no URL at all.
        assertNull(loaded(other));
    }
}
