/*
 * A Robolectric test of the satisfaction surveys. It opens the survey menu from the main menu and
 * checks that choosing a survey while signed out opens sign-in. After signIn, both survey rows
 * open a SatisfactionActivity whose WebView loads a template page for the signed-in user; that
 * page is then read back from the test server.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.satisfaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.user.UserSigninActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SurveyScreensTest extends ScreenTest {

    @Test
    public void surveysNeedSignInThenLoadTheOutpatientOrInpatientTemplateForTheUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow((ListView) main.findViewById(R.id.main_list),
                Arrays.asList(main.getResources().getStringArray(R.array.main_entries)).indexOf("满意度调查"));
        SurveyMainActivity surveys = next(main, SurveyMainActivity.class);
        // A survey row tapped before signIn opens sign-in instead of a survey.
        click(surveys, R.id.satisfaction_hos);
        next(surveys, UserSigninActivity.class);

        signIn("13800000001", "123456");
        // The rows are the outpatient survey, with template 101, and the inpatient survey, with
        // template 102, in the order of expected.
        int[] rows = { R.id.satisfaction_outpatient, R.id.satisfaction_hos };
        String[][] expected = { { "门诊满意度调查", "101", "您对挂号等候时间是否满意？" }, { "住院满意度调查", "102", "您对病房的环境与卫生是否满意？" } };
        for (int i = 0; i < 2; i++) {
            click(surveys, rows[i]);
            SatisfactionActivity survey = next(surveys, SatisfactionActivity.class);
            assertEquals(expected[i][0], ((TextView) survey.findViewById(R.id.title_text)).getText().toString());
            String url = shadowOf((WebView) survey.findViewById(R.id.report_webview)).getLastLoadedUrl();
            // The URL ends with the template id and "u=u1" for the signed-in user.
            assertEquals("http://127.0.0.1:18089/api/survey/hospitals/1001/templates/" + expected[i][1] + "/content.html?u=u1", url);
            String page;
            // The URL is pure ASCII, so it is opened as it stands, without the percent-encoding
            // the report tests need.
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The page must show the survey's title, its first question and the signed-in
            // patient's name 张三.
            assertTrue(page, page.contains(expected[i][0]) && page.contains(expected[i][2]) && page.contains("张三"));
        }
    }
}
