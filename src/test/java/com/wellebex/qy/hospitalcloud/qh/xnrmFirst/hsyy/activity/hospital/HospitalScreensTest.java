/*
 * Tests the hospital information screens. When opened from the main list, the intro and navigation
 * screens are filled from the server's hospital data, and they open the guide, floors, floor plan
 * and around screens. The hospital name and coordinates are passed on in the "data" extra. In
 * hosguide_mode 2 the navigation map entry either launches an external map app or shows a download
 * dialog instead of opening the guide screen. Some tests open screens directly with handwritten
 * JSON to reach edge cases.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HospitalScreensTest extends ScreenTest {

    /**
     * The traffic text that both the intro and the navigation screen are expected to show.
     */
    private static final String TRAFFIC = "乘1路、12路公交车到人民医院站下车；地铁2号线人民医院站A口出，向北步行200米。";

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /**
     * Opens the main screen, taps the row whose label is entry and expects cls to be started.
     */
    private <T extends Activity> T fromMain(String entry, Class<T> cls) {
        MainActivity main = open(MainActivity.class, null, null);
        tapRow((ListView) main.findViewById(R.id.main_list),
                Arrays.asList(main.getResources().getStringArray(R.array.main_entries)).indexOf(entry));
        return next(main, cls);
    }

    @Test
    public void theIntroShowsTheHospitalAndOpensTheGuideTheFloorsAndTheAround() throws Exception {
        HospitalIntroActivity a = fromMain("医院介绍", HospitalIntroActivity.class);
        assertEquals("市第一人民医院", text(a, R.id.hospital_intro_name_text));
        assertEquals("健康路1号", text(a, R.id.hospital_intro_address_text));
        assertEquals(TRAFFIC, text(((ViewGroup) a.findViewById(R.id.hospital_intro_bus_list_layout)).getChildAt(0)));
        ViewGroup tels = (ViewGroup) a.findViewById(R.id.hospital_intro_tel_list_layout);
        // The server's phone field holds two numbers separated by a comma; the navigation screen
        // shows it as one line. The intro adds one child view per number.
        assertEquals(2, tels.getChildCount());
        assertEquals("0571-87000120", text(tels.getChildAt(1)));
        assertEquals("www.hospital.example", text(a, R.id.hospital_intro_url_text));
        assertEquals("office@hospital.example", text(a, R.id.hospital_intro_email_text));
        TextView description = (TextView) a.findViewById(R.id.hospital_intro_intro_text);
        // The description starts at 5 lines. The handler raises it to 100, changes its own label
        // and reveals the bottom layout.
        assertEquals(5, description.getMaxLines());
        click(a, R.id.hospital_intro_expand_handler);
        assertEquals(100, description.getMaxLines());
        assertEquals("收缩", text(a, R.id.hospital_intro_expand_handler));
        assertEquals(View.VISIBLE, a.findViewById(R.id.hostpital_intro_bottom_layout).getVisibility());

        click(a, R.id.hospital_intro_guide_button);
        // The guide receives the hospital name and the around screen receives the longitude as a
        // string.
        assertEquals("市第一人民医院", new JSONObject(next(a, HospitalGuideActivity.class).getIntent().getStringExtra("data"))
                .getString("hosName"));
        click(a, R.id.hospital_intro_floor_button);
        HospitalFloorsActivity floors = next(a, HospitalFloorsActivity.class);
        // The floors screen's right label depends on which screen opened it; from navigation it
        // differs, as the later check shows.
        assertEquals("楼层导航", text(floors, R.id.title_right));
        click(a, R.id.hospital_intro_around_button);
        assertEquals("120.1551", new JSONObject(next(a, HospitalAroundActivity.class).getIntent().getStringExtra("data"))
                .getString("longitude"));
    }

    @Test
    public void theIntroSplitsPhonesByCommaAndWithoutALocationOrOldVersionSaysSo() {
        // Data without coordinates gives the no-location toast. "110, 120," is split on commas:
        // String.split drops the trailing empty piece and keeps the leading space, so there are
        // two children and the second reads " 120".
        HospitalIntroActivity a = open(HospitalIntroActivity.class, null, "{\"name\":\"医院\",\"phone\":\"110, 120,\"}");
        assertEquals("医院没有位置信息！", ShadowToast.getTextOfLatestToast());
        ViewGroup tels = (ViewGroup) a.findViewById(R.id.hospital_intro_tel_list_layout);
        assertEquals(2, tels.getChildCount());
        assertEquals(" 120", text(tels.getChildAt(1)));
        // With no url or email in the data, the bottom layout and the email row stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.hostpital_intro_bottom_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.hospital_intro_email_layout).getVisibility());
    }

    @Test
    public void theNavigationShowsTheHospitalAndInMode1OpensTheGuideTheFloorsAndTheAround() {
        HospitalNavigationActivity a = fromMain("医院导航", HospitalNavigationActivity.class);
        assertEquals("市第一人民医院", text(a, R.id.hospital_intro_name_text));
        assertEquals("健康路1号", text(a, R.id.hospital_intro_address_text));
        assertEquals("0571-87000000,0571-87000120", text(a, R.id.hospital_intro_tel_text));
        assertEquals(TRAFFIC, text(a, R.id.hospital_intro_bus_text));
        click(a, R.id.map_navigation_rel);
        next(a, HospitalGuideActivity.class);
        click(a, R.id.floor_navigation_rel);
        assertEquals("楼层平面图", text(next(a, HospitalFloorsActivity.class), R.id.title_right));
        click(a, R.id.around_navigation_rel);
        next(a, HospitalAroundActivity.class);
    }

    @Test
    public void inMode2TheMapOpensBaiduMapWhenInstalledElseTheDownloadDialog() throws Exception {
        // Mode 2 is set before the screen opens.
        setting("hosguide_mode", "2");
        HospitalNavigationActivity a = fromMain("医院导航", HospitalNavigationActivity.class);
        click(a, R.id.map_navigation_rel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button only closes the dialog and starts nothing.
        assertTrue(dialog.findViewById(R.id.positiveButton).performClick());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.map_navigation_rel);
        dialog = ShadowDialog.getLatestDialog();
        // The negative button closes the dialog and starts a store intent for the map app's
        // package.
        assertTrue(dialog.findViewById(R.id.negativeButton).performClick());
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(a).getNextStartedActivity().getDataString());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Once the package is installed on the shadow PackageManager, the map entry skips the
        // dialog and starts an intent aimed at that package.
        shadowOf(a.getPackageManager()).installPackage(baidu);
        click(a, R.id.map_navigation_rel);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        // Uri.encode percent-encodes the hospital name, and getQueryParameter decodes it back to
        // the plain name.
        assertEquals("bdapp://map/geocoder?address=" + Uri.encode("市第一人民医院") + "&src=yourCompanyName|yourAppName", map.getDataString());
        assertEquals("市第一人民医院", map.getData().getQueryParameter("address"));
    }

    @Test
    public void theFloorsListTheirDepartmentsAndTheRightButtonShowsTheFloorPlan() {
        HospitalIntroActivity intro = fromMain("医院介绍", HospitalIntroActivity.class);
        click(intro, R.id.hospital_intro_floor_button);
        HospitalFloorsActivity floors = next(intro, HospitalFloorsActivity.class);
        ListView list = (ListView) floors.findViewById(R.id.hospital_floors_list);
        // There are three floors, and each item is a plain string of the floor and its
        // departments.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1F  门诊大厅、挂号收费、药房", list.getAdapter().getItem(0));
        click(floors, R.id.title_right);
        HosptialFloorActivity plan = next(floors, HosptialFloorActivity.class);
        ImageView image = (ImageView) plan.findViewById(R.id.hospital_floor_guide_image);
        // The plan image is downloaded from the server, so the test waits for it and then compares
        // one pixel with the colour the server serves.
        waitFor("the floor plan", () -> image.getDrawable() != null);
        assertEquals(0xff9ccc65, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void aFloorPlanThatCannotBeDownloadedSaysThereIsNone() {
        // server.url gives a path with no file behind it, so the download fails and the screen
        // shows a toast that there is no plan.
        open(HosptialFloorActivity.class, null, "{\"url\":\"" + server.url("floors/none.png") + "\"}");
        waitFor("the message", () -> "暂无平面图！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theGuideAndTheAroundShowTheHospitalAndItsLocation() {
        HospitalNavigationActivity a = fromMain("医院导航", HospitalNavigationActivity.class);
        click(a, R.id.map_navigation_rel);
        HospitalGuideActivity guide = next(a, HospitalGuideActivity.class);
        assertEquals("市第一人民医院", text(guide, R.id.hospital_guide_name));
        assertEquals("纬度 30.2741，经度 120.1551", text(guide, R.id.hospital_guide_location));
        // Opened directly, the around screen shows the name and the latitude and longitude from
        // the data verbatim in its location line.
        HospitalAroundActivity around = open(HospitalAroundActivity.class, null,
                "{\"hosName\":\"医院\",\"latitude\":\"1\",\"longitude\":\"2\"}");
        assertEquals("医院", text(around, R.id.hospital_guide_name));
        assertEquals("纬度 1，经度 2", text(around, R.id.hospital_guide_location));
    }
}
