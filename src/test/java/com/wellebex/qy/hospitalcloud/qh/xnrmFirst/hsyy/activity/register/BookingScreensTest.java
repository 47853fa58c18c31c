/*
 * Drives the booking flow end to end through Robolectric. A schedule cell or an expert's time
 * opens a booking screen, where a patient is chosen or added, and confirming opens the
 * registration detail. From the detail the registration is cancelled or paid. Each test checks
 * screen texts against the JSON the test server keeps for the first account's registrations and
 * patients. An Events subscriber is registered on the EventBus before each test and removed after
 * it, so payment and description events can be counted, and the payment answer is cleared so no
 * test inherits another's.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.pc.ioc.event.EventBus;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.DoctorBriefActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.RegisterDetailActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew.PatientDescActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew.event.ReadmeEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.AddPatientActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.pay.obj.PayEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingScreensTest extends ScreenTest {

    /**
     * Its cost string 12.5 is shown with two decimals on the booking screen.
     */
    private static final String DEPARTMENT = "{\"id\":\"D101\",\"name\":\"心血管内科\",\"deptId\":\"D101\",\"deptName\":\"心血管内科\",\"cost\":\"12.5\"}";
    /**
     * Shift 1 shows as the morning suffix; a test swaps the id K1 for K2 to get a slot the server
     * refuses.
     */
    private static final String K1 = "{\"id\":\"K1\",\"date\":\"2026-08-03\",\"day\":\"星期一\",\"shift\":1,\"cost\":12.5}";
    /**
     * Status 1 with order status 0 reads as booked and unpaid, with the pay button shown.
     */
    private static final String REGISTRATION = "{\"id\":\"R9\",\"password\":\"12345678\",\"date\":\"2026-08-03\",\"day\":\"星期一\","
            + "\"shift\":1,\"status\":1,\"order_status\":0,\"cost\":\"12.5\"}";

    /** Counts the PayEvents and ReadmeEvents posted during a test. */
    public static class Events {
        /**
         * Each handler is matched by its parameter type, so each counter counts only its own
         * event.
         */
        int pay, readme;

        public void onEventMainThread(PayEvent e) {
            pay++;
        }

        public void onEventMainThread(ReadmeEvent e) {
            readme++;
        }
    }

    /**
     * JUnit builds a new test object for every test, so both counts start at zero in each one.
     */
    private final Events events = new Events();

    @Before
    public void listen() {
        // Registered before any screen opens, so events posted while screens start are counted
        // too.
        EventBus.getDefault().register(events);
    }

    @After
    public void unpaidAgain() {
        // Unregistering stops this subscriber from collecting later tests' events, and
        // setAnswer(null) clears any payment answer a test set.
        EventBus.getDefault().unregister(events);
        PayTask.setAnswer(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first registration that the server keeps for 13800000001. */
    private JSONObject stored() throws Exception {
        // Tests that book once read their registration back through this.
        return server.data.getJSONArray("users").getJSONObject(0).getJSONArray("registrations").getJSONObject(0);
    }

    /** The booking screen as the schedule opens it for {@code schedule}, 张三 its only patient. */
    private RegistrationDeptActivity booking(String schedule) {
        // The schedule JSON is spliced in as raw text, so the argument must be a JSON object such
        // as K1.
        return open(RegistrationDeptActivity.class, "首页",
                "{\"items\":[{\"id\":\"P100\",\"name\":\"张三\"}],\"deptName\":\"心血管内科\",\"schedule\":" + schedule + "}");
    }

    /** Chooses the patient at {@code position} and confirms. */
    private static void choose(Activity booking, int position) {
        ((Spinner) booking.findViewById(R.id.spinner_choose_patient)).setSelection(position);
        // The selection reaches the screen through the main looper, so it is idled before the
        // confirm button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        click(booking, R.id.btn_ensure_reg);
    }

    /** The registration's detail that confirming opens. */
    private RegisterDetailActivity confirm(Activity booking, int position) {
        choose(booking, position);
        return next(booking, RegisterDetailActivity.class);
    }

    /** Signed in as 13800000001, 张三's registration of 心血管内科 on the morning of 2026-08-03. */
    private RegisterDetailActivity booked() {
        signIn("13800000001", "123456");
        // Position 1 is the first patient, right after the prompt at position 0.
        return confirm(booking(K1), 1);
    }

    private static void answer(boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
    }

    @Test
    public void aScheduleCellAsksToSignInThenBooksForAChosenOrAddedPatientAndClosesTheBookingScreens() throws Exception {
        // Tapping the cell while signed out leads to sign-in; the same cell tapped again after
        // signing in opens booking.
        DepartmentSchedule schedule = open(DepartmentSchedule.class, 2, "科室介绍", DEPARTMENT);
        RegisterScreensTest.tab(schedule, "普通预约");
        TextView cell = RegisterScreensTest.cell(schedule, 0, 1);
        cell.performClick();
        next(schedule, UserSigninActivity.class);
        signIn("13800000001", "123456");
        cell.performClick();
        RegistrationDeptActivity booking = next(schedule, RegistrationDeptActivity.class);
        assertEquals("心血管内科", text(booking, R.id.go_reg_dep_name));
        // Cost 12.5 is formatted to two decimals as 12.50, and shift 1 adds the morning suffix
        // after the weekday.
        assertEquals("挂号费：￥12.50元", text(booking, R.id.go_reg_dep_cost));
        assertEquals("2026-08-03 星期一(上午)", text(booking, R.id.dateTime));

        Spinner spinner = (Spinner) booking.findViewById(R.id.spinner_choose_patient);
        SpinnerAdapter patients = spinner.getAdapter();
        // Position 0 is a prompt rather than a patient, so confirming without moving off it gives
        // the choose-patient toast.
        assertEquals("选择就诊人", ((TextView) patients.getView(0, null, spinner)).getText().toString());
        click(booking, R.id.btn_ensure_reg);
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());
        // The account's two patients sit at 1 and 2, so position 3 is the add entry. It has no
        // item, its drop-down view reads as add, and clicking it opens AddPatientActivity. Once
        // the new patient comes back it takes position 3 and the add entry moves to 4.
        assertNull(patients.getItem(3));
        View add = patients.getDropDownView(3, null, spinner);
        assertEquals("添加", ((TextView) add).getText().toString());
        assertTrue(add.performClick());
        AddPatientActivity adding = next(booking, AddPatientActivity.class);
        type(adding, R.id.p_name, "王五");
        type(adding, R.id.p_phone, "13900000000");
        type(adding, R.id.p_id, "110101199001011234");
        click(adding, R.id.title_right);
        returnResult(adding);
        assertEquals("王五", ((PatientData) patients.getItem(3)).getName());
        assertEquals("添加", ((TextView) patients.getDropDownView(4, null, spinner)).getText().toString());

        RegisterDetailActivity detail = confirm(booking, 3);
        assertEquals("预约成功", text(detail, R.id.reg_tip_state_text));
        // A successful booking finishes both the booking screen and the schedule.
        assertTrue(booking.isFinishing() && schedule.isFinishing());
        assertEquals("王五", stored().getString("name"));

        // The same slot under id K2 is refused as full or suspended, and the booking screen stays
        // open.
        RegistrationDeptActivity full = booking(K1.replace("K1", "K2"));
        choose(full, 1);
        waitFor("the refusal", () -> "该号源已约满或停诊".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(full.isFinishing());
    }

    @Test
    public void anExpertsTimeBooksUnderTheDoctorsHeaderWithTheNoticeLinkAndTheRightButtonToTheMainScreen() throws Exception {
        signIn("13800000001", "123456");
        DoctorBriefActivity brief = open(DoctorBriefActivity.class, null, "{\"id\":\"DR1\",\"name\":\"王明\",\"title\":\"主任医师\","
                + "\"items\":[{\"id\":\"E1\",\"date\":\"2026-08-03\",\"day\":\"星期一\",\"shift\":1,\"state\":1,\"cost\":30}]}");
        // The expert's only time opens RegistrationActivity with the doctor's header. Its notice
        // link opens the booking intro, and its right title button opens the main screen.
        tapRow((ListView) brief.findViewById(R.id.doc_times), 0);
        RegistrationActivity booking = next(brief, RegistrationActivity.class);
        assertEquals("王明", text(booking, R.id.doc_name));
        assertEquals("2026-08-03 星期一(上午)", text(booking, R.id.dateTime));
        click(booking, R.id.yuyuexuzhi);
        next(booking, HospitalRegisterIntroActivity.class);
        click(booking, R.id.title_right);
        next(booking, MainActivity.class);

        // Position 2 is the account's second patient; cost 30 shows as 30元 here, with no decimals.
        RegisterDetailActivity detail = confirm(booking, 2);
        assertEquals("王明", text(detail, R.id.reg_detail_dr_name_text));
        assertEquals("张小红", text(detail, R.id.reg_detail_name_text));
        assertEquals("30元", text(detail, R.id.reg_pay_text));
        assertTrue(booking.isFinishing() && brief.isFinishing());
    }

    @Test
    public void theRegistrationShowsWhatTheServerKeepsAndItsImageAndIsCancelledAfterAsking() throws Exception {
        RegisterDetailActivity detail = booked();
        // Expected texts follow the order of ids. No doctor gives an empty name, the credence is
        // the password the server generated, and no service fee gives 无. The time reads date, two
        // spaces, weekday with shift, then two spaces.
        String[] shown = { "市第一人民医院", "2026-08-03  星期一上午  ", "心血管内科", "", "张三", "13800000001", "110101199001011234",
                "男", stored().getString("password"), "预约", "未支付", "12.5元", "无" };
        int[] ids = { R.id.reg_hospital_text, R.id.reg_detail_time_text, R.id.reg_detail_dep_name_text, R.id.reg_detail_dr_name_text,
                R.id.reg_detail_name_text, R.id.reg_detail_phone_text, R.id.reg_detail_card_text, R.id.reg_detail_sex_text,
                R.id.reg_detail_credence_text, R.id.reg_detail_status_text, R.id.reg_pay_status_text, R.id.reg_pay_text,
                R.id.reg_service_pay_text };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(detail, ids[i]));
        }
        ImageView image = (ImageView) detail.findViewById(R.id.reg_detail_image_view);
        // The image arrives after the screen opens, so its drawable is awaited before visibility
        // is checked.
        waitFor("the image", () -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());

        // Cancelling asks first. Declining leaves the stored status at 1; accepting sets it to 3,
        // closes the screen and toasts success.
        click(detail, R.id.title_right);
        answer(false);
        assertEquals(1, stored().getInt("status"));
        click(detail, R.id.title_right);
        answer(true);
        waitFor("closed", detail::isFinishing);
        assertEquals("取消预约成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored().getInt("status"));

        // Reopened with the same registration, now at status 3, a second cancel is refused and the
        // screen stays open.
        RegisterDetailActivity again = open(RegisterDetailActivity.class, "取消预约", detail.getIntent().getStringExtra("data"));
        click(again, R.id.title_right);
        answer(true);
        waitFor("the refusal", () -> "该预约已不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /** Taps the pay button and lets the payment's answer arrive. */
    private static void pay(RegisterDetailActivity detail) throws Exception {
        // A dialog shows while the order is signed. Once it closes, the sleep gives the payment
        // answer time to arrive, and idling the main looper runs what it posted.
        click(detail, R.id.reg_detail_gopay);
        waitFor("the signed order", () -> !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payingNeedsThePaymentAppAndOnlyA9000AnswerOpensThePaidScreenAndPostsAPayEvent() throws Exception {
        RegisterDetailActivity detail = booked();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reg_detail_gopay).getVisibility());
        pay(detail);
        // Without the payment app installed, paying only toasts an install request. A PackageInfo
        // under that package name makes the shadow package manager report the app as present.
        assertEquals("请安装支付宝", ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(detail.getPackageManager()).installPackage(alipay);
        // None of these answers counts as paid: null, 8000, 4000 and empty each leave the detail
        // open, start nothing and keep the pay button. None of them posts a PayEvent.
        for (String answer : new String[] { null, "resultStatus={8000};memo={};result={}", "resultStatus={4000};memo={};result={}", "" }) {
            PayTask.setAnswer(answer);
            pay(detail);
            assertFalse(detail.isFinishing());
            assertNull(shadowOf(detail).peekNextStartedActivity());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.reg_detail_gopay).getVisibility());
        }
        assertEquals(0, events.pay);

        // Only status 9000 opens the paid screen, posts exactly one PayEvent and finishes the
        // detail; the paid time is matched by pattern because it comes from the clock.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        click(detail, R.id.reg_detail_gopay);
        RegPaySuccessActivity paid = next(detail, RegPaySuccessActivity.class);
        assertEquals("预约凭证：" + stored().getString("password"), text(paid, R.id.pay_targ_id));
        assertTrue(text(paid, R.id.pay_time).matches("支付时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("支付金额：12.5元", text(paid, R.id.pay_cost));
        assertEquals("支付方式：掌上医院支付（支付宝）", text(paid, R.id.pay_method));
        assertEquals(1, events.pay);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theBookedScreenGoesToTheMainScreenOrToTheRegistrationAndCloses() {
        RegSuccessActivity success = open(RegSuccessActivity.class, null, REGISTRATION);
        // The main button opens MainActivity; the detail button opens the registration with its
        // credence and finishes the booked screen.
        click(success, R.id.btn_go_main);
        next(success, MainActivity.class);
        click(success, R.id.btn_reg_detail);
        RegisterDetailActivity detail = next(success, RegisterDetailActivity.class);
        assertEquals("12345678", text(detail, R.id.reg_detail_credence_text));
        assertTrue(success.isFinishing());
    }

    @Test
    public void theSelfDescriptionIsFilledFromTheServerSubmittedThenUpdatedAndFollowsTheDoctorMode() throws Exception {
        signIn("13800000001", "123456");
        // The description screen gets the department and only the patient's id.
        String data = "{\"depEntity\":" + DEPARTMENT + ",\"patEntity\":{\"id\":\"P100\"}}";
        PatientDescActivity desc = open(PatientDescActivity.class, null, data);
        int[] fields = { R.id.et_now_sickness, R.id.et_allergy, R.id.et_symptom, R.id.et_morbidity_time };
        String[] typed = { "高血压", "青霉素", "头晕", "三天" };
        for (int i = 0; i < 4; i++) {
            type(desc, fields[i], typed[i]);
        }
        // The first submit creates the description, toasts success, closes the screen and posts
        // one ReadmeEvent.
        click(desc, R.id.btn_submit_desc);
        waitFor("closed", desc::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.readme);

        // With doctor_mode set to 2, the reopened screen fills the four fields from the
        // description the server kept.
        setting("doctor_mode", "2");
        PatientDescActivity again = open(PatientDescActivity.class, null, data);
        waitFor("the kept description", () -> text(again, R.id.et_morbidity_time).equals("三天"));
        for (int i = 0; i < 4; i++) {
            assertEquals(typed[i], text(again, fields[i]));
        }
        JSONObject p100 = hospitalserver.HospitalServer.find(server.data.getJSONArray("users").getJSONObject(0).getJSONArray("patients"), "id", "P100");
        // A known createTime on the stored description gives the assertions below a value to
        // check. Submitting in this mode opens the expert list for department D101 and posts no
        // second ReadmeEvent.
        p100.getJSONObject("desc").put("createTime", "2026-01-01 08:00:00");
        type(again, R.id.et_symptom, "胸闷");
        click(again, R.id.btn_submit_desc);
        RegExpertListActivity experts = next(again, RegExpertListActivity.class);
        assertEquals("D101", new JSONObject(experts.getIntent().getStringExtra("data")).getString("deptId"));
        // the saved description is updated, keeping its time, not submitted anew
        assertEquals("胸闷", p100.getJSONObject("desc").getString("symptom"));
        assertEquals("2026-01-01 08:00:00", p100.getJSONObject("desc").getString("createTime"));
        assertEquals(1, events.readme);
    }

    @Test
    public void statusAndPayStatusTextsAndThePayButtonOnlyForABookedUnpaidOrFailedPayment() throws Exception {
        // Each row holds status, order status, status text, payment text (also the tip text) and
        // whether the pay button shows. Only status 1 with order status 0 or 3 shows it. Codes 8
        // and 7 give empty texts, and order statuses 4 and 6 read the same.
        Object[][] rows = { { 1, 0, "预约", "未支付", true }, { 1, 3, "预约", "支付失败", true }, { 1, 2, "预约", "支付完成", false },
                { 3, 0, "退号", "未支付", false }, { 7, 1, "已取号", "支付中", false }, { -1, 4, "无效", "退款中", false },
                { 9, 5, "已就诊", "退款成功", false }, { 4, 6, "违约", "退款中", false },
                { 2, 9, "超时未支付取消订单", "超时未支付，订单取消", false }, { 8, 7, "", "", false } };
        for (Object[] row : rows) {
            String data = new JSONObject(REGISTRATION).put("status", row[0]).put("order_status", row[1]).toString();
            RegisterDetailActivity detail = open(RegisterDetailActivity.class, "取消预约", data);
            assertEquals(row[2], text(detail, R.id.reg_detail_status_text));
            assertEquals(row[3], text(detail, R.id.reg_pay_status_text));
            assertEquals(row[3], text(detail, R.id.reg_tip_state_text));
            assertEquals((Boolean) row[4] ? View.VISIBLE : View.GONE, detail.findViewById(R.id.reg_detail_gopay).getVisibility());
        }
        // With pay_enabled false the button is hidden even for a booked, unpaid registration.
        setting("pay_enabled", "false");
        RegisterDetailActivity unpayable = open(RegisterDetailActivity.class, "取消预约", REGISTRATION);
        assertEquals(View.GONE, unpayable.findViewById(R.id.reg_detail_gopay).getVisibility());
    }

    @Test
    public void theTimeIsTheExplicitTimeElseDateDayAndShiftAndAServiceFeeShowsInYuan() throws Exception {
        // An explicit time replaces weekday and shift. Without it, shift 2 gives the afternoon
        // suffix and shift 0 adds none; a service fee of "2" shows as 2元 in every case.
        Object[][] rows = { { "09:30", 1, "2026-08-03  09:30  " }, { null, 2, "2026-08-03  星期一下午  " }, { null, 0, "2026-08-03  星期一  " } };
        for (Object[] row : rows) {
            String data = new JSONObject(REGISTRATION).put("time", row[0]).put("shift", row[1]).put("service_fee", "2").toString();
            RegisterDetailActivity detail = open(RegisterDetailActivity.class, "取消预约", data);
            assertEquals(row[2], text(detail, R.id.reg_detail_time_text));
            assertEquals("2元", text(detail, R.id.reg_service_pay_text));
        }
    }
}
