/*
 * Edits the last menstrual period (date1) and the expected due date (date2), keeping them 280 days
 * apart when either is picked. renderContentView sets date1 to today and date2 to 280 days later,
 * then replaces either date with any value found in the JSON string under "data". Tapping a row
 * opens a DatePickerDialog on that Calendar, and its listener moves the other date to match. The
 * right title button posts lmp, expect and remind to request 1032; on success it sets result code
 * 1 and finishes.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.gravida;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 功能：末次月经与预产期设置界面
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_antenatal)
public class AntenatalActivity extends HsBaseActivity {

    @InjectAll
    Views vs;

    /**
     * The same yyyy-MM-dd pattern formats the labels and the request and parses the incoming
     * strings, so a string in any other form throws in renderContentView.
     */
    final private SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    /**
     * date1 and date2 are null until renderContentView runs; click and the listeners read them, so
     * the render must come first.
     */
    public Calendar date1;
    public Calendar date2;
    /**
     * Read from the incoming data and sent back unchanged when saving; it stays 0 when no data
     * string is passed.
     */
    private int remind;

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        public RelativeLayout antenatal_date1_layout;
        public TextView antenatal_date1_text;
        @InjectBinder(listeners = OnClick.class, method = "click")
        public RelativeLayout antenatal_date2_layout;
        public TextView antenatal_date2_text;
    }

    public void click(View v) {
        switch (v.getId()){
            case R.id.antenatal_date1_layout:
                // DatePickerDialog months start at 0 like Calendar.MONTH, so the values pass
                // straight through.
                new DatePickerDialog(this, dateListener1, date1.get(Calendar.YEAR),
                        date1.get(Calendar.MONTH), date1.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.antenatal_date2_layout:
                new DatePickerDialog(this, dateListener2, date2.get(Calendar.YEAR),
                        date2.get(Calendar.MONTH), date2.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject newData) {

        date1 = Calendar.getInstance(Locale.CHINA);
        vs.antenatal_date1_text.setText(formatter.format(date1.getTime()));
        // The clone gives date2 its own Calendar; without it, adding 280 days would also move
        // date1.
        date2 = (Calendar)date1.clone();
        // add carries into month and year, so a date late in the year correctly lands in the next
        // year, 280 days or 40 weeks later.
        date2.add(Calendar.DAY_OF_YEAR, 280);
        vs.antenatal_date2_text.setText(formatter.format(date2.getTime()));
        // Stored dates are applied separately and are not checked to be 280 days apart; a parse
        // error jumps to the catch and skips any later step.
        try {
            String strData = JsonUtils.getStr(newData, "data");
            if (strData != null && strData.length()>0) {
                JSONObject jsonData = new JSONObject(strData);
                String strDate1 = JsonUtils.getStr(jsonData, "lmp");
                String strDate2 = JsonUtils.getStr(jsonData, "expect");
                remind = JsonUtils.getInt(jsonData, "remind");
                if (strDate1 != null && strDate1.length() > 0) {
                    vs.antenatal_date1_text.setText(strDate1);
                    date1.setTime(formatter.parse(strDate1));
                }
                if (strDate2 != null && strDate2.length() > 0) {
                    vs.antenatal_date2_text.setText(strDate2);
                    date2.setTime(formatter.parse(strDate2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickRightButton(View v) {

        try {
            // The request is built from the Calendars, not the label text, so what is sent is what
            // the pickers last set.
            String strDate1 = formatter.format(date1.getTime());
            String strDate2 = formatter.format(date2.getTime());
            JSONObject params = new JSONObject();
            params.put("lmp",strDate1);
            params.put("expect",strDate2);
            params.put("remind",remind);
            String reqUrl = UrlConfig.getRequestUrl(mThis, 1032, new JSONObject());
            CloudUtils.sendPostRequest(reqUrl, params, true, mThis, new JsonResultHandler() {

                    @InjectHttpOk
                    private void success(ResponseEntity responseEntity) {
                        System.out.println(responseEntity);
                        if (responseEntity.isSuccessResult()) {
                            Intent intent = new Intent();
                            // Result code 1 is what AntenatalStartActivity.onActivityResult checks
                            // before reloading its data.
                            setResult(1, intent);
                            finish();
                        } else {
                            Toast.makeText(mThis, responseEntity.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @InjectHttpErr
                    private void fail(ResponseEntity error) {
                        // A network failure only shows a toast and leaves the page open, so the
                        // user can press the button again.
                        Toast.makeText(mThis, "网络请求失败", Toast.LENGTH_LONG).show();
                    }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picking the last period sets the due date to the same day plus 280 days.
     */
    private DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            date1.set(year,month,day);
            vs.antenatal_date1_text.setText(formatter.format(date1.getTime()));
            date2.set(year,month,day);
            date2.add(Calendar.DAY_OF_YEAR, 280);
            vs.antenatal_date2_text.setText(formatter.format(date2.getTime()));
        }
    };

    /**
     * Picking the due date works the other way: date1 becomes that day minus 280 days.
     */
    private DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            date2.set(year,month,day);
            vs.antenatal_date2_text.setText(formatter.format(date2.getTime()));
            date1.set(year,month,day);
            date1.add(Calendar.DAY_OF_YEAR, -280);
            vs.antenatal_date1_text.setText(formatter.format(date1.getTime()));
        }
    };
}
