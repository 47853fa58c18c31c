/*
 * Drives the patient screens through Robolectric against the test server that ScreenTest supplies:
 * signing in, listing a user's patients, and adding, editing, deleting and picking one. Each test
 * opens screens with the base-class helpers and waits on the adapter or the latest toast. It then
 * checks both the rows shown and the JSON the server keeps under users[n].patients. Index 0 of
 * that users array is the first account the tests sign in with. Index 1 is the second account,
 * which starts with no patients.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew.NewPatientListToMyActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PatientScreensTest extends ScreenTest {

    /**
     * Every list screen tested here is passed in as a PatientListActivity, so this one lookup
     * serves the my-patients, picking and new-patient lists alike.
     */
    private ListView list(PatientListActivity a) {
        return (ListView) a.findViewById(R.id.patient_name_list);
    }

    /**
     * Blocks until the adapter exists and holds exactly rows entries, so later row reads don't
     * race the load; waiting for 0 is how an empty result is awaited.
     */
    private PatientListToMyActivity myPatients(int rows) {
        PatientListToMyActivity a = open(PatientListToMyActivity.class, "添加", null);
        waitFor(rows + " rows", () -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == rows);
        return a;
    }

    /**
     * Builds a fresh row view through the adapter with nothing to recycle and reads one TextView,
     * so it checks what the adapter binds rather than what is laid out on screen.
     */
    private String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * server.data is the JSON the test server keeps; user indexes its users array.
     */
    private JSONArray serverPatients(int user) throws Exception {
        return server.data.getJSONArray("users").getJSONObject(user).getJSONArray("patients");
    }

    /**
     * Presses a button on the most recently shown dialog, cast to AlertDialog, so it must come
     * right after the action that opened the confirmation.
     */
    private void confirm(boolean yes) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void startShowsTheMainScreenWhosePatientEntryOpensTheList() {
        // setup() takes the activity through create, start and resume so its views exist before
        // they are read; row 0 of the main list must lead to the my-patients screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("掌上医院", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        tapRow((ListView) main.findViewById(R.id.main_list), 0);
        next(main, PatientListToMyActivity.class);
    }

    @Test
    public void signInWithTheRightPasswordAndRefusedWithAWrongOne() {
        UserSigninActivity a = open(UserSigninActivity.class, null, null);
        type(a, R.id.signin_phone, "13800000001");
        type(a, R.id.signin_password, "bad");
        click(a, R.id.signin_button);
        // The refusal toast is awaited rather than read at once; afterwards the screen must still
        // be open and nobody signed in.
        waitFor("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing() || UserManager.isSignin(a));

        signIn("13800000001", "123456");
        assertEquals("u1", UserManager.getUserId(a));
    }

    @Test
    public void myPatientsShowNameAndCardOrTheNoDataImageOrTheRefusal() {
        PatientListToMyActivity none = open(PatientListToMyActivity.class, "添加", null);
        // Opening the list while signed out gives the sign-in-first toast instead of rows.
        waitFor("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        signIn("13800000001", "123456");
        ListView list = list(myPatients(2));
        assertEquals("张三", row(list, 0, R.id.patient_name));
        assertEquals("100001", row(list, 0, R.id.patient_card_text));
        // The label follows the card type: the first patient's row shows the visit-card label and
        // the second's the inpatient-number label.
        assertEquals("就诊卡号：", row(list, 0, R.id.patient_card));
        assertEquals("住院号：", row(list, 1, R.id.patient_card));
        // Row 1's view is recycled for row 0, so the adapter has to set the label for both card
        // types on every bind, not only when it inflates a view.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("就诊卡号：", ((TextView) reused.findViewById(R.id.patient_card)).getText().toString());

        signIn("13800000002", "654321");
        PatientListToMyActivity empty = myPatients(0);
        // With no patients the no-data image shows and the list itself is gone.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.patient_img_no_data).getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());
    }

    @Test
    public void addChecksNameThenPhoneThenIdAndTheSexDigit() {
        AddPatientActivity a = open(AddPatientActivity.class, "添加", null);
        // Each step fills the three fields and expects one toast, checked in order name, phone,
        // id. A phone of a single space still counts as empty. An 18-character id with X anywhere
        // but last is rejected as malformed, and so is a 15-character id containing X.
        String[][] steps = { { "", "", "", "姓名不能为空" }, { "王五", " ", "", "电话不能为空" },
                { "王五", "139", "", "身份证号不能为空" }, { "王五", "139", "1101011990010112X4", "身份证号码不正确" },
                { "王五", "139", "11010190010112X", "身份证号码不正确" } };
        for (String[] step : steps) {
            type(a, R.id.p_name, step[0]);
            type(a, R.id.p_phone, step[1]);
            type(a, R.id.p_id, step[2]);
            click(a, R.id.title_right);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the failing steps may close the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void addPostsThePatientWhichAppearsInTheListWithItsServerId() throws Exception {
        signIn("13800000002", "654321");
        PatientListToMyActivity list = myPatients(0);
        click(list, R.id.title_right);
        AddPatientActivity add = next(list, AddPatientActivity.class);
        type(add, R.id.p_name, "王五");
        type(add, R.id.p_phone, "13900000000");
        type(add, R.id.p_id, "110101199001011234");
        type(add, R.id.p_card, "Z300");
        ((android.widget.Spinner) add.findViewById(R.id.p_card_type)).setSelection(1);
        // The spinner selection reaches its listener through the main looper, so the looper is
        // idled before saving or the card type would still be the default.
        shadowIdle();
        click(add, R.id.title_right);
        returnResult(add);

        // The id ends in 1234 and has 18 characters, so its second last digit, 3, decides the sex;
        // odd gives 1. Card type 1 comes from spinner position 1.
        JSONObject stored = serverPatients(1).getJSONObject(0);
        assertEquals(1, stored.getInt("sex"));
        assertEquals(1, stored.getInt("cardType"));
        // The new row carries the id the server assigned, and because it is the account's first
        // patient the list becomes visible again.
        PatientData shown = (PatientData) list(list).getAdapter().getItem(0);
        assertEquals(stored.getString("id"), shown.getId());
        assertEquals("Z300", row(list(list), 0, R.id.patient_card_text));
        assertEquals("住院号：", row(list(list), 0, R.id.patient_card));
        assertEquals(View.VISIBLE, list(list).getVisibility());
    }

    @Test
    public void sexIsTheSecondLastDigitOfAnEighteenCharacterIdElseTheLast() throws Exception {
        signIn("13800000002", "654321");
        // Worked cases: the 18-character id has 2 as its second last digit, even, so sex 0. The
        // 15-character ids end in 4, giving 0, and 5, which is odd and gives 1.
        String[] ids = { "110101199001011224", "110101900101124", "110101900101125" };
        for (String id : ids) {
            AddPatientActivity add = open(AddPatientActivity.class, "添加", null);
            type(add, R.id.p_name, id);
            type(add, R.id.p_phone, "139");
            type(add, R.id.p_id, id);
            click(add, R.id.title_right);
            // Each add must finish before the next starts, so the server's patients are appended
            // in the same order as ids.
            waitFor("added", add::isFinishing);
        }
        assertEquals(0, serverPatients(1).getJSONObject(0).getInt("sex"));
        assertEquals(0, serverPatients(1).getJSONObject(1).getInt("sex"));
        assertEquals(1, serverPatients(1).getJSONObject(2).getInt("sex"));
    }

    @Test
    public void editKeepsOrSavesTheCardTypeWithPhoneAndCardWhileNameAndIdStayLocked() throws Exception {
        signIn("13800000001", "123456");
        PatientListToMyActivity list = myPatients(2);
        // Row 1 has card type 1. The detail preselects it, and saving without touching the spinner
        // must keep 1 rather than fall back to 0.
        tapRow(list(list), 1);
        PatientDetailActivity kept = next(list, PatientDetailActivity.class);
        assertEquals(1, ((Spinner) kept.findViewById(R.id.p_card_type)).getSelectedItemPosition());
        click(kept, R.id.title_right);
        returnResult(kept);
        assertEquals(1, serverPatients(0).getJSONObject(1).getInt("cardType"));

        tapRow(list(list), 0);
        PatientDetailActivity detail = next(list, PatientDetailActivity.class);
        // In the detail the name and id fields are disabled and delete is offered; only phone,
        // card and card type can change.
        assertFalse(detail.findViewById(R.id.p_name).isEnabled());
        assertFalse(detail.findViewById(R.id.p_id).isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.patient_del_button).getVisibility());
        assertEquals("110101199001011234", ((TextView) detail.findViewById(R.id.p_id)).getText().toString());
        type(detail, R.id.p_phone, "13700000000");
        type(detail, R.id.p_card, "100009");
        ((Spinner) detail.findViewById(R.id.p_card_type)).setSelection(1);
        shadowIdle();
        click(detail, R.id.title_right);
        returnResult(detail);

        // After returning, both the list row and its PatientData item show the edits, and the
        // server kept the new phone.
        assertEquals("100009", row(list(list), 0, R.id.patient_card_text));
        assertEquals("住院号：", row(list(list), 0, R.id.patient_card));
        assertEquals("13700000000", ((PatientData) list(list).getAdapter().getItem(0)).getPhone());
        assertEquals("13700000000", serverPatients(0).getJSONObject(0).getString("phone"));
    }

    @Test
    public void deleteFromTheDetailOrByLongPressAfterConfirmingAndCancelKeepsIt() throws Exception {
        signIn("13800000001", "123456");
        PatientListToMyActivity list = myPatients(2);
        ListView lv = list(list);
        // The long-press listener is called directly for row 1, whose id is P101. The first
        // confirmation is declined and the count checked after idling; the second is accepted and
        // the row goes.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        confirm(false);
        shadowIdle();
        assertEquals(2, lv.getAdapter().getCount());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        confirm(true);
        waitFor("row removed", () -> lv.getAdapter().getCount() == 1);
        assertNull(hospitalserver.HospitalServer.find(serverPatients(0), "id", "P101"));

        tapRow(lv, 0);
        PatientDetailActivity detail = next(list, PatientDetailActivity.class);
        // a delete that the server refuses keeps the screen open and says why
        JSONObject gone = (JSONObject) serverPatients(0).remove(0);
        click(detail, R.id.patient_del_button);
        confirm(true);
        waitFor("the refusal", () -> "就诊人不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        // Putting the removed JSON back makes it the account's only patient again, so the second
        // delete goes through and empties both the list and the server.
        serverPatients(0).put(gone);
        click(detail, R.id.patient_del_button);
        confirm(true);
        returnResult(detail);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, serverPatients(0).length());
    }

    @Test
    public void pickReturnsTheTappedPatientAndLongPressDeletesNothing() {
        signIn("13800000001", "123456");
        PatientListReturnActivity pick = open(PatientListReturnActivity.class, null, null);
        waitFor("rows", () -> list(pick).getAdapter() != null && list(pick).getAdapter().getCount() == 2);
        // The picking list can't be long-clicked, so it has no delete path; a tap finishes it with
        // the tapped row's PatientData under the extra "data".
        assertFalse(list(pick).isLongClickable());
        tapRow(list(pick), 1);
        assertTrue(pick.isFinishing());
        PatientData picked = (PatientData) org.robolectric.Shadows.shadowOf(pick).getResultIntent()
                .getSerializableExtra("data");
        assertEquals("P101", picked.getId());
    }

    @Test
    public void theNewPatientListOpensTheDetailOfTheTappedPatientWhoseDeleteRemovesThatRow() {
        signIn("13800000001", "123456");
        // This list loads the same two patients; deleting row 1 from its detail must drop only
        // that row, leaving the first patient.
        NewPatientListToMyActivity a = open(NewPatientListToMyActivity.class, null, null);
        waitFor("rows", () -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 2);
        tapRow(list(a), 1);
        PatientDetailActivity detail = next(a, PatientDetailActivity.class);
        assertEquals("张小红", ((TextView) detail.findViewById(R.id.p_name)).getText().toString());
        click(detail, R.id.patient_del_button);
        confirm(true);
        returnResult(detail);
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("张三", row(list(a), 0, R.id.patient_name));
    }

    /**
     * Runs every task queued on the main looper, so posted callbacks such as spinner selections
     * happen before the next step.
     */
    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
