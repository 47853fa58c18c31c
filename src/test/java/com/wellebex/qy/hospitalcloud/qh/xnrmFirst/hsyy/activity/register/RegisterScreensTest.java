/*
 * Robolectric tests that drive the appointment screens from the main menu through sections,
 * departments, the department schedule and its two tabs, the doctor grid and the doctor brief,
 * down to the registration form. The shared helpers build on each other. internal opens the 内科
 * department list with a module number and waits for its two rows. schedule taps one of those rows
 * to reach a DepartmentSchedule. tab and cell then find views inside that schedule. The
 * doctor_mode setting is set before opening screens and changes where department rows and the
 * phone button lead.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.DepartmentDetailActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.DoctorBriefActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.ShowDoctorWithOfficeInfoActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnose.SicknessDetailForSymptomActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment.FlagImageView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment.TableFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class RegisterScreensTest extends ScreenTest {

    /**
     * The section handed as the data extra to every department list opened here; its sectSummary
     * is what the intro screen shows, indented by four spaces.
     */
    private static final String INTERNAL = "{\"id\":\"S1\",\"name\":\"内科\",\"sectId\":\"S1\",\"sectName\":\"内科\","
            + "\"sectSummary\":\"内科设心血管内科、消化内科，诊治内科常见病与疑难病。\"}";

    /**
     * Fails with ClassCastException when the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** The view of {@code a} that shows {@code text}. */
    private static View withText(Activity a, String text) {
        // findViewsWithText fills this list in view-tree order, so the first hit is the outermost
        // or earliest view whose text matches.
        ArrayList<View> found = new ArrayList<View>();
        // With FIND_VIEWS_WITH_TEXT a view matches when its text contains the given text, ignoring
        // case, so a longer label holding the same words can also match.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // An empty result throws IndexOutOfBoundsException, so a missing text fails the test here.
        return found.get(0);
    }

    private static ListView filled(ListView list, int rows) {
        // The adapter is checked for null first because the list has none until its data arrives;
        // the count must equal rows exactly, so a list with more rows never passes.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The departments of 内科, opened from the sections as module {@code module}. */
    private SmallDepartmentListActivity internal(int module) {
        // The module number picks where a tapped department leads: 2 leads to the schedule, 8 to
        // the symptom detail and 22 to the doctor grid, as the departments test shows.
        SmallDepartmentListActivity a = open(SmallDepartmentListActivity.class, module, "科室介绍", INTERNAL);
        filled((ListView) a.findViewById(R.id.sds), 2);
        return a;
    }

    /** The schedule of department {@code row} of 内科. */
    private DepartmentSchedule schedule(int row) {
        // Module 2 is used because its rows open a DepartmentSchedule.
        SmallDepartmentListActivity small = internal(2);
        tapRow((ListView) small.findViewById(R.id.sds), row);
        // next is given the screen the tap came from and the screen class expected to open from
        // it.
        return next(small, DepartmentSchedule.class);
    }

    /**
     * Row and column count from zero over the data rows; the table's first child is skipped as a
     * header row.
     */
    static TextView cell(DepartmentSchedule a, int row, int column) {
        TableFragment table = (TableFragment) a.getSupportFragmentManager().findFragmentById(R.id.dep_reg_date_frag);
        ViewGroup rows = (ViewGroup) table.getView();
        // Waiting for more than row + 1 children guarantees that child row + 1 exists: row 0 needs
        // two children and reads child 1.
        waitFor("the table", () -> rows.getChildCount() > row + 1);
        // In the general tab's table, column 0 holds the date and columns 1 and 2 hold the two
        // shifts.
        return (TextView) ((ViewGroup) rows.getChildAt(row + 1)).getChildAt(column);
    }

    @Test
    public void theMainScreenOpensTheSectionsWhoseGridPadsRowsAndOpensTheTappedSection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] entries = main.getResources().getStringArray(R.array.main_entries);
        // The row is found by its label's index in main_entries, so reordering that array does not
        // break the test; a missing label gives -1.
        tapRow((ListView) main.findViewById(R.id.main_list), Arrays.asList(entries).indexOf("预约挂号"));
        RegdepartmentList sections = next(main, RegdepartmentList.class);
        GridView grid = (GridView) sections.findViewById(R.id.cate_grid);
        // The server's three sections are padded to four grid cells, so the grid's last row is
        // filled.
        waitFor("a padded grid", () -> grid.getAdapter().getCount() == 4);

        // The fourth name is empty because that cell is the padding.
        String[] names = { "内科", "外科", "妇产科", "" };
        for (int i = 0; i < 4; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], text(cell));
            // The cell background is a drawable with states; getCurrent picks the one in use and
            // pixel (1, 1) samples its colour.
            int colour = ((BitmapDrawable) cell.getBackground().getCurrent()).getBitmap().getPixel(1, 1);
            // Cells 0 and 2 are blue and cells 1 and 3 are white, so the colours alternate along
            // the grid.
            assertEquals(i % 2 == 0 && i < 3 ? 0xff8ec1ee : 0xffffffff, colour);
        }
        // The padding cell has no item behind it and cannot be tapped.
        assertNull(grid.getAdapter().getItem(3));
        assertFalse(grid.getAdapter().isEnabled(3));

        // Position 1 is 外科, which becomes the title of the department list it opens.
        grid.performItemClick(null, 1, 1);
        SmallDepartmentListActivity small = next(sections, SmallDepartmentListActivity.class);
        assertEquals("外科", text(small, R.id.title_text));
    }

    @Test
    public void departmentsOpenTheScheduleOrByModuleTheDetailOrTheDoctorsAndTheRightButtonTheSectionIntro() throws Exception {
        SmallDepartmentListActivity small = internal(2);
        ListView list = (ListView) small.findViewById(R.id.sds);
        assertEquals("消化内科", text(list.getAdapter().getView(1, null, list)));
        tapRow(list, 0);
        DepartmentSchedule schedule = next(small, DepartmentSchedule.class);
        // The schedule gets the tapped department as JSON in its data extra; row 0's deptId is
        // D101.
        assertEquals("D101", new JSONObject(schedule.getIntent().getStringExtra("data")).getString("deptId"));

        // The department list's right title button opens the section intro, which takes the
        // INTERNAL summary.
        click(small, R.id.title_right);
        BigDepartmentDetailActivity intro = next(small, BigDepartmentDetailActivity.class);
        assertEquals("内科", text(intro, R.id.title_text));
        assertEquals("    内科设心血管内科、消化内科，诊治内科常见病与疑难病。", text(intro, R.id.sectshow));
        click(intro, R.id.sectin);
        // The sectin button closes the intro.
        assertTrue(intro.isFinishing());

        SmallDepartmentListActivity symptom = internal(8);
        tapRow((ListView) symptom.findViewById(R.id.sds), 0);
        SicknessDetailForSymptomActivity detail = next(symptom, SicknessDetailForSymptomActivity.class);
        assertEquals("心血管内科", text(detail, R.id.dep_name));
        assertEquals("心血管内科诊治高血压、冠心病、心律失常、心力衰竭等疾病。", text(detail, R.id.dep_detail));

        SmallDepartmentListActivity doctors = internal(22);
        tapRow((ListView) doctors.findViewById(R.id.sds), 0);
        assertEquals("心血管内科", text(next(doctors, ShowDoctorWithOfficeInfoActivity.class), R.id.title_text));
    }

    /** What the schedule's tab {@code title} shows, after a tap on it. */
    static View tab(DepartmentSchedule a, String title) {
        // The tab is found by its label, so both tab titles must stay unique on the screen.
        View tab = withText(a, title);
        // performClick returns true only when a click listener handled the tap.
        assertTrue(tab.performClick());
        assertTrue(tab.isSelected());
        // Goes up two levels from the tab to the container whose second child holds the tab
        // content, and returns that holder's first child.
        return ((ViewGroup) ((ViewGroup) tab.getParent().getParent()).getChildAt(1)).getChildAt(0);
    }

    @Test
    public void theExpertTabListsTheExpertsAndATapOpensTheDoctorsBrief() {
        DepartmentSchedule schedule = schedule(0);
        // The expert tab's content is a list, which gets two experts from the server.
        ListView experts = filled((ListView) tab(schedule, "专家预约"), 2);
        assertEquals("李华", text(experts.getAdapter().getView(1, null, experts).findViewById(R.id.doc_name)));
        tapRow(experts, 0);
        assertEquals("王明医生", text(next(schedule, DoctorBriefActivity.class), R.id.title_text));
    }

    @Test
    public void theGeneralTabShowsTheFeeInRedAndTheTableByShiftWithOnlyBookableCellsEnabled() {
        DepartmentSchedule schedule = schedule(0);
        View experts = tab(schedule, "专家预约");
        View general = tab(schedule, "普通预约");
        // Selecting the general tab clears the expert tab's selection.
        assertFalse(withText(schedule, "专家预约").isSelected());
        CharSequence fee = ((TextView) general.findViewById(R.id.reg_cate_doc_money)).getText();
        // "挂号费：" is four characters, so the red span starting at index 4 covers "￥12.50元".
        assertEquals("挂号费：￥12.50元", fee.toString());
        ForegroundColorSpan red = ((Spanned) fee).getSpans(0, fee.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals(4, ((Spanned) fee).getSpanStart(red));

        // Rows are dates; the two shift columns show remaining places, full, closed or empty.
        String[][] cells = { { "08-03 星期一", "余12", "已约满" }, { "08-04 星期二", "", "可预约" }, { "08-05 星期三", "停诊", "可预约" } };
        // Only "余12" and "可预约" cells are enabled; date cells, full, closed and empty cells are
        // not.
        boolean[][] enabled = { { false, true, false }, { false, false, true }, { false, false, true } };
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                assertEquals(cells[row][column], text(cell(schedule, row, column)));
                assertEquals(enabled[row][column], cell(schedule, row, column).isEnabled());
            }
        }
        // Tapping a tab again returns the same view object, so switching tabs does not rebuild the
        // content.
        assertSame(experts, tab(schedule, "专家预约"));
        assertSame(general, tab(schedule, "普通预约"));

        TextView notice = (TextView) general.findViewById(R.id.reg_txt_to_reg_notice);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        // The notice's clickable span opens the registration rules screen, whose text arrives
        // later.
        HospitalRegisterIntroActivity intro = next(schedule, HospitalRegisterIntroActivity.class);
        waitFor("the notice", () -> text(intro, R.id.reg_notice).startsWith("1. 预约实行实名制"));

        // The schedule's right title button opens the department's own detail.
        click(schedule, R.id.title_right);
        DepartmentDetailActivity detail = next(schedule, DepartmentDetailActivity.class);
        assertEquals("心血管内科诊治高血压、冠心病、心律失常、心力衰竭等疾病。", text(detail, R.id.dep_detail));
    }

    @Test
    public void withDoctorMode1ThePhoneBookingButtonCallsAndNoFeeIsSaidSo() throws Exception {
        // The setting is applied before the screens open.
        setting("doctor_mode", "1");
        // Row 1 is a department with no fee, which is reported in words.
        DepartmentSchedule schedule = schedule(1);
        View general = tab(schedule, "普通预约");
        assertEquals("暂无挂号费信息", text(general.findViewById(R.id.reg_cate_doc_money)));
        // The phone button is added as the general tab's fourth child, which is why the test waits
        // for it.
        waitFor("the phone button", () -> ((ViewGroup) general).getChildAt(3) instanceof Button);
        View phone = ((ViewGroup) general).getChildAt(3);
        assertEquals("电话预约", text(phone));
        // the dialer until the call permission is granted, then a call
        phone.performClick();
        // getNextStartedActivity hands back each started intent once, so the two clicks are
        // checked one after the other.
        Intent dial = shadowOf(schedule).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-87000000", dial.getDataString());
        // The permission is granted between the two clicks so that the same button is seen first
        // dialling, then calling.
        shadowOf(schedule.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = shadowOf(schedule).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-87000000", call.getDataString());
    }

    @Test
    public void theDoctorsGridShowsNameTitleAndFlagTheIntroTogglesAndATapOpensTheBriefWhoseRightButtonBooks() {
        SmallDepartmentListActivity small = internal(22);
        tapRow((ListView) small.findViewById(R.id.sds), 0);
        ShowDoctorWithOfficeInfoActivity doctors = next(small, ShowDoctorWithOfficeInfoActivity.class);
        ViewGroup page = (ViewGroup) doctors.findViewById(R.id.cate_line).getParent();
        // The doctor grid is the last child of the page that holds cate_line.
        GridView grid = (GridView) page.getChildAt(page.getChildCount() - 1);
        assertEquals(3, grid.getNumColumns());
        for (int i = 0; i < 3; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            FlagImageView image = (FlagImageView) cell.findViewById(R.id.knowledge_image);
            assertEquals(new String[] { "王明\n主任医师", "李华\n副主任医师", "赵静\n主治医师" }[i], text(cell.findViewById(R.id.knowledge_textview)));
            // Only the first two doctors carry a flag drawn over their photo.
            assertEquals(i < 2, image.getForeground() != null);
            waitFor("the photo", () -> image.getDrawable() != null);
        }
        TextView info = (TextView) doctors.findViewById(R.id.cate_office_info_text);
        waitFor("the intro", () -> doctors.findViewById(R.id.cate_office_info_layout).getVisibility() == View.VISIBLE);
        assertEquals("心血管内科诊治高血压、冠心病、心律失常、心力衰竭等疾病。", text(info));
        // The intro starts collapsed at five lines; the handler toggles between 5 and 100 lines
        // and renames itself to 收缩 while expanded.
        assertEquals(5, info.getMaxLines());
        click(doctors, R.id.cate_office_info_expand_handler);
        assertEquals(100, info.getMaxLines());
        assertEquals("收缩", text(doctors, R.id.cate_office_info_expand_handler));
        click(doctors, R.id.cate_office_info_expand_handler);
        assertEquals(5, info.getMaxLines());

        grid.performItemClick(null, 0, 0);
        DoctorBriefActivity brief = next(doctors, DoctorBriefActivity.class);
        assertEquals("王明医生", text(brief, R.id.title_text));
        assertEquals("预约挂号", text(brief, R.id.title_right));
        // The brief's 预约挂号 button is used after sign-in and opens the registration at the doctor's
        // first bookable time.
        signIn("13800000001", "123456");
        click(brief, R.id.title_right);
        assertEquals("2026-08-03 星期一(上午)", text(next(brief, RegistrationActivity.class), R.id.dateTime));
    }

    @Test
    public void aDepartmentWithoutDoctorsOrIntroSaysSo() {
        // Module 5, row 1, is a department with neither doctors nor an intro.
        SmallDepartmentListActivity small = internal(5);
        tapRow((ListView) small.findViewById(R.id.sds), 1);
        ShowDoctorWithOfficeInfoActivity doctors = next(small, ShowDoctorWithOfficeInfoActivity.class);
        assertEquals("该科室没有医生数据！", ShadowToast.getTextOfLatestToast());
        // the progress of the lists (921, 774), then of the intro (771)
        waitFor("the intro's answer", () -> ShadowDialog.getShownDialogs().size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        // The visibility is read only after the third dialog, the intro's, has closed, so the
        // intro's request has finished.
        assertEquals(View.GONE, doctors.findViewById(R.id.cate_office_info_layout).getVisibility());
    }

    @Test
    public void theBriefShowsTheDoctorsTimesAndABookableOneAsksToSignInThenOpensTheRegistration() {
        DepartmentSchedule schedule = schedule(0);
        tapRow(filled((ListView) tab(schedule, "专家预约"), 2), 0);
        DoctorBriefActivity brief = next(schedule, DoctorBriefActivity.class);
        assertEquals("王明", text(brief, R.id.doc_name));
        assertEquals("高血压、冠心病", text(brief, R.id.doc_goodat));
        // The brief's list holds the doctor's times, one per date and shift.
        ListView times = filled((ListView) brief.findViewById(R.id.doc_times), 2);
        assertEquals("2026-08-03 星期一 上午  可预约", text(times.getAdapter().getView(0, null, times)));
        assertEquals("2026-08-04 星期二 下午  已约满", text(times.getAdapter().getView(1, null, times)));
        // The full time is disabled, so only bookable times react to a tap.
        assertFalse(times.getAdapter().isEnabled(1));

        // While signed out, a tap on a bookable time opens sign-in instead of the registration.
        tapRow(times, 0);
        next(brief, UserSigninActivity.class);
        signIn("13800000001", "123456");
        // The same tap after signIn opens the registration for that time.
        tapRow(times, 0);
        RegistrationActivity registration = next(brief, RegistrationActivity.class);
        assertEquals("王明", text(registration, R.id.doc_name));
        // The registration form shows the doctor's name but hides their specialties.
        assertEquals(View.GONE, registration.findViewById(R.id.doc_goodat).getVisibility());
        assertEquals("2026-08-03 星期一(上午)", text(registration, R.id.dateTime));
        // The patient spinner gets four entries.
        assertEquals(4, ((Spinner) registration.findViewById(R.id.spinner_choose_patient)).getAdapter().getCount());
    }

    @Test
    public void withDoctorMode2TheExpertListOpensTheTappedExpertsBrief() throws Exception {
        // Mode 2 routes module 2 departments to an expert list instead of the schedule.
        setting("doctor_mode", "2");
        SmallDepartmentListActivity small = internal(2);
        tapRow((ListView) small.findViewById(R.id.sds), 0);
        RegExpertListActivity list = next(small, RegExpertListActivity.class);
        // The expert list is the first child of layout_main.
        ListView experts = filled((ListView) ((ViewGroup) list.findViewById(R.id.layout_main)).getChildAt(0), 2);
        tapRow(experts, 1);
        assertEquals("李华", text(next(list, DoctorBriefActivity.class), R.id.doc_name));
    }
}
