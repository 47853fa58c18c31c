/*
 * Shows one doctor: setDoctorTitle fills the header, and a list of sessions is built from the
 * "items" array of the opening data. Rows whose state is 1 are enabled, and tapping one, or
 * pressing the right button, calls book. book requires sign-in, fetches request 1029, adds hid,
 * doc and schedule to that answer, and opens RegistrationActivity with it. The screen registers on
 * the EventBus in renderContentView and unregisters in onDestroy, so the inherited
 * onEventMainThread can close it after a successful registration.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.medutilities.JsonUtils;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.RegistrationActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生简介: the doctor's header and times (request 773's answer, its sessions under "items"); a
 * bookable time (state 1) leads, signed in, to RegistrationActivity with the patients, else to
 * sign-in. The right button 预约挂号 books the first bookable time the same way.
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.doctor_brief)
public class DoctorBriefActivity extends RegDoctorBaseActivity {

    @InjectView
    private ListView doc_times;
    /**
     * Holds the parsed opening data; clickRightButton and book read it after rendering.
     */
    private JSONObject doc;
    /**
     * The default bus instance; register and unregister must use this same instance.
     */
    private EventBus eventBus = EventBus.getDefault();

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // Registering here is what lets RegDoctorBaseActivity.onEventMainThread receive
        // RegisterEvent and finish this screen.
        eventBus.register(this);
        doc = CommonManager.parseToData(json);
        setDoctorTitle(doc, true);
        // Final so the click listener can reach the raw session objects; when "items" is missing
        // the loop guard below yields an empty list.
        final JSONArray items = JsonUtils.getJsonArray(doc, "items");
        List<ScheduleData> times = new ArrayList<ScheduleData>();
        // times is built in the same order as items, so a list position is also an index into
        // items.
        for (int i = 0; items != null && i < items.length(); i++) {
            times.add(new ScheduleData(items.optJSONObject(i)));
        }
        doc_times.setAdapter(new ArrayAdapter<ScheduleData>(this, android.R.layout.simple_list_item_1, times) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                ScheduleData d = getItem(position);
                // The server's desc wins; only when it is empty is the state code turned into text
                // by ScheduleConstants.
                String state = TextUtils.isEmpty(d.getDesc()) ? ScheduleConstants.getStateDesc(d.getState()) : d.getDesc();
                // Shift 1 reads as morning, and every other value as afternoon: shift 2 gives " 下午
                // " followed by the state text.
                v.setText(d.getDate() + " " + d.getDay() + (d.getShift() == 1 ? " 上午  " : " 下午  ") + state);
                // Greys out rows that cannot be booked; together with isEnabled, the ListView also
                // ignores taps on them.
                v.setEnabled(isEnabled(position));
                return v;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the ListView ask isEnabled for each row instead of
                // treating all rows as clickable.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Only state 1 counts as bookable; the same test decides which row
                // clickRightButton picks.
                return getItem(position).getState() == 1;
            }
        });
        doc_times.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only enabled rows reach here; book gets the raw JSON session at the same
                // position, not the ScheduleData wrapper.
                book(items.optJSONObject(position));
            }
        });
    }

    @Override
    public void clickRightButton(View btn) {
        // Scans rows in list order and books the first enabled one: states [2, 1, 1] book index 1.
        // If no row is enabled, it shows 暂无可预约的时间.
        for (int i = 0; i < doc_times.getAdapter().getCount(); i++) {
            if (doc_times.getAdapter().isEnabled(i)) {
                // Re-reads "items" from doc; this is the array the adapter was built from, so
                // index i points to the same session.
                book(JsonUtils.getJsonArray(doc, "items").optJSONObject(i));
                return;
            }
        }
        MessageUtils.showMessage(mThis, "暂无可预约的时间");
    }

    /** Books {@code schedule}: the signed-in user's patients (request 1029), then RegistrationActivity. */
    private void book(final JSONObject schedule) {
        // Without a sign-in the user is sent to the sign-in screen and the booking stops; this
        // code does not resume it afterwards.
        if (!UserManager.isSignin(mThis)) {
            CommonManager.gotoSignin(mThis);
            return;
        }
        CloudUtils.sendGetRequest(UrlConfig.getRequestUrl(mThis, 1029, new JSONObject()), true, mThis,
                new JsonResultHandler() {
                    @InjectHttpOk
                    private void success(ResponseEntity r) {
                        if (r.isSuccessResult()) {
                            JSONObject json = r.getResponse();
                            // The answer object is extended in place with the configured
                            // hospital_id, the whole doctor object and the chosen session, and
                            // RegistrationActivity receives all of it as one JSON string.
                            JsonUtils.put(json, "hid", Ioc.getIoc().getConfigValue("hospital_id"));
                            JsonUtils.put(json, "doc", doc);
                            JsonUtils.put(json, "schedule", schedule);
                            // mModuleType carries the current module type on to the registration
                            // screen.
                            openActivity(makeStyle(RegistrationActivity.class, mModuleType, "预约挂号", "back", "返回", null,
                                    "首页"), json.toString());
                        } else {
                            MessageUtils.showMessage(mThis, r.getMessage());
                        }
                    }

                    @InjectHttpErr
                    private void fail(ResponseEntity r) {
                        MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from delivering events to, or
        // holding, a destroyed activity.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
