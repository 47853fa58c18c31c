/*
 * Confirms a hospital appointment registration. It renders the department name, fee and schedule
 * date from the JSON handed to the screen, and lets the user pick a patient from a spinner or open
 * the add-patient screen. It then posts the registration request. On success it opens the result
 * screen and posts a RegisterEvent on the EventBus. Because this activity is itself subscribed
 * from renderContentView until onDestroy, that same event also finishes it.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.RegisterDetailActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.AddPatientActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.event.RegisterEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.BaseUtil;
import com.medutilities.JsonUtils;
import com.medutilities.PixValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(R.layout.go_reg_dept)
public class RegistrationDeptActivity extends HsBaseActivity implements
		View.OnClickListener {

	/**
	 * Default shared bus, so the RegisterEvent this activity posts in goRegister also comes back
	 * to its own onEventMainThread.
	 */
	private EventBus eventBus = EventBus.getDefault();

	private Spinner mSpinner;

	/**
	 * Set only by the spinner's selection listener and null while the placeholder row is selected;
	 * onClick checks it before registering.
	 */
	private PatientData mPatient;

	private ScheduleData shData;

	private String hospId;

	private TextView depText;

	private TextView costText;

	private TextView datashow;
	
	private TextView yuyuexuzhi;
	
	private ArrayAdapter<PatientData> patientAdapter;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		eventBus.register(this);
		depText = (TextView) findViewById(R.id.go_reg_dep_name);
		costText = (TextView) findViewById(R.id.go_reg_dep_cost);

		mSpinner = (Spinner) findViewById(R.id.spinner_choose_patient);
		datashow = (TextView) findViewById(R.id.dateTime);
		yuyuexuzhi = (TextView) findViewById(R.id.go_reg_dep_notice);
		yuyuexuzhi.setMovementMethod(LinkMovementMethod.getInstance());
		String txt = "挂号前请仔细阅读《预约须知》";
		SpannableString ss = new SpannableString(txt);
		// Only the prefix before '《' is greyed with semi-transparent black; the rest of the text
		// gets the clickable span below.
		ss.setSpan(new ForegroundColorSpan(0x55000000), 0, txt.indexOf('《'),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The span from '《' to the end opens the notice screen; taps reach it only because
		// LinkMovementMethod was set on this view above.
		ss.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				openActivity(
						makeStyle(HospitalRegisterIntroActivity.class, 0, "预约须知",
								"back", "返回", null, null), null);
			}
			
		}, txt.indexOf('《'), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		yuyuexuzhi.setText(ss);
		JSONObject json = CommonManager.parseToData(data);

		hospId = JsonUtils.getStr(json, "hid");

		// The schedule supplies the cost, date, day, shift and ID used both here and later in
		// goRegister.
		shData = new ScheduleData(JsonUtils.getJson(json, "schedule"));

		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		initSpinner(jsonArray);

		depText.setText(JsonUtils.getStr(json, "deptName"));

		//替换状态为金额
		float cost = shData.getCost();
		// An exact zero fee is shown as "no fee information" instead of a formatted amount.
		if (0F == cost) {
			costText.setText("暂无挂号费信息");
		} else {
			// Replaces the first run of digits in the layout's existing text with the formatted
			// fee; for example, a cost of 12.5 becomes "￥12.50".
			Pattern p = Pattern.compile("\\d+");
			DecimalFormat d = new DecimalFormat("0.00");
			String money = "￥"+d.format(cost);
			Matcher m = p.matcher(costText.getText().toString());
			String src = m.replaceFirst(money);
			SpannableString stroke = new SpannableString(src);
			// The span start is found by searching the replaced text for the money string, and the
			// span covers exactly its length.
			int start = src.indexOf(money), length = money.length();
			stroke.setSpan(new ForegroundColorSpan(Color.RED), start, start
					+ length,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			stroke.setSpan(new RelativeSizeSpan(1.2f), start,
					start + length,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			costText.setText(stroke);
		}

		// A shift of 1 is shown as morning, and any other value as afternoon.
		datashow.setText(shData.getDate() + " " + shData.getDay() + "("
				+ (shData.getShift() == 1 ? "上午" : "下午") + ")");
	}
	
	@Override
	protected void clickRightButton(View v) {
		CommonManager.gotoMain(mThis);
	}

	void hidePop() {
		// Reads the Spinner's mPopup field by reflection and calls dismiss on it to close the open
		// dropdown.
		Object pop = BaseUtil.getFieldValue(mSpinner, "mPopup");
		BaseUtil.involkeMethod(pop, "dismiss", null);
	}

	private void initSpinner(JSONArray jsonArray) {

		List<PatientData> data = new ArrayList<PatientData>();
		// With no patients a message is shown, but the spinner is still built, holding only the
		// placeholder and "add" rows.
		if (jsonArray == null || jsonArray.length() == 0) {
			MessageUtils.showMessage(mThis, "没有就诊人记录！");

		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				PatientData ptData = new PatientData(jsonObject);
				data.add(ptData);
			}
		}

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, final View view,
					final int position, long id) {
				// getItemAtPosition goes through the adapter's getItem override, so the
				// placeholder row stores null here.
				mPatient = (PatientData) parent.getItemAtPosition(position);

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		patientAdapter = new ArrayAdapter<PatientData>(this,
				android.R.layout.simple_spinner_item, data) {

			@Override
			public int getCount() {
				// Two extra rows: position 0 is the "choose patient" placeholder and the last
				// position is the "add" row. With 3 patients the count is 5, patients sit at 1 to
				// 3, and "add" is at 4.
				return super.getCount() + 2;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView text = null;
				// The last row is inflated from the button layout, and every other row from the
				// plain grid item layout.
				if (position == getCount() - 1) {
					text = (TextView) getLayoutInflater().inflate(
							R.layout.spinner_btn_item, parent, false);
					text.setText("添加");
				} else {
					text = (TextView) getLayoutInflater().inflate(
							R.layout.grid_item, parent, false);
					text.setPadding((int) PixValue.dip.valueOf(8F), 0, 0, 0);
					if (position == 0)
						text.setText("选择就诊人");
					else
						text.setText(getItem(position).getName());
				}
				return text;
			}

			@Override
			public PatientData getItem(int position) {
				// Shifts by one into the real list, so position 1 maps to patient 0; position 0
				// and the last position return null.
				return position > 0 && position < getCount() - 1 ? super
						.getItem(position - 1) : null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The closed spinner shows the same row views as the dropdown.
				return getDropDownView(position, convertView, parent);
			}

			@Override
			public boolean isEnabled(int position) {
				// Rows with no patient, namely the placeholder and the "add" row, are disabled
				// because getItem returns null for them.
				return getItem(position) != null;
			}

		};
		mSpinner.setAdapter(patientAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the add-patient launch in onClick. The new patient is appended to
		// the backing list, so it appears just before the "add" row.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			PatientData p = (PatientData) data.getSerializableExtra("data");
			patientAdapter.add(p);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensure_reg:

			if (mPatient == null) {
				MessageUtils.showMessage(this, "请选择就诊人");
			} else {
				goRegister();
			}

			break;
		case R.id.btn:
			// Request code 1 is checked in onActivityResult to pick up the newly added patient.
			openActivityForResult(1,
					makeStyle(AddPatientActivity.class, 0, "添加就诊人", "back",
							"返回", null, "添加"), null);
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void goRegister() {

		try {

			JSONObject urlParam = new JSONObject();

			JSONObject jsonEntity = new JSONObject();

			JSONObject jsonExpect = new JSONObject();
			// The request body has the shape {hid, expect:{id, date}, patient}.
			jsonExpect.put("id", shData.getID());
			jsonExpect.put("date", shData.getDate());

			jsonEntity.put("hid", hospId);

			jsonEntity.put("expect", jsonExpect);

			jsonEntity.put("patient", mPatient.toJson());

			String url = UrlConfig.getRequestUrl(mThis,
					1024, urlParam);
			CloudUtils.sendPostRequest(url, jsonEntity, true, mThis,
					new JsonResultHandler() {
						@InjectHttpOk
						protected void onsuccess(ResponseEntity response) {
							JSONObject json = response.getResponse();
							// Cost and tip are written into the response before the result is
							// checked, so the result screen receives them.
							JsonUtils.put(json, "cost", shData.getCost());
							JsonUtils.put(json, "tip", "预约成功");

							if (response.isSuccessResult()) {

								// hid is added only on success, and the whole response JSON is
								// passed as a string to RegisterDetailActivity.
								JsonUtils.put(json, "hid", hospId);
								// 挂号成功，跳转到挂号结果页面并携带数据
								openActivity(
										makeStyle(RegisterDetailActivity.class,
												0, "预约结果", "back", "返回", null,
												"取消预约"), json.toString());
								// 发送挂号成功事件
								RegisterEvent registerEvent = new RegisterEvent();
								registerEvent.setSuccess(true);
								// Every subscriber receives this event, including this activity,
								// which then finishes itself.
								eventBus.post(registerEvent);
							} else {
								try {
									// Shows the server's msg; if the key is absent, getString
									// throws and the generic failure text is shown instead.
									MessageUtils.showMessage(mThis,
											json.getString("msg"));
								} catch (JSONException e) {
									e.printStackTrace();
									MessageUtils.showMessage(mThis, "预约失败！");
								}

							}
						}

						@InjectHttpErr
						protected void onfail(ResponseEntity response) {
							JSONObject json = response.getResponse();
							// Falls back to the generic failure text when the error response
							// carries no msg.
							String msg = JsonUtils.getStr(json, "msg");
							MessageUtils.showMessage(mThis,
									msg != null ? msg : "预约失败！");
						}
					});
		} catch (Exception e) {
			// Catches JSON building errors and any exception from patient serialisation or URL
			// building, then reports a generic failure.
			e.printStackTrace();
			MessageUtils.showMessage(mThis, "预约失败！");
		}
	}

	public void onEventMainThread(RegisterEvent event) {
		// Any successful RegisterEvent closes this screen, whichever component posted it.
		if (event != null && event.isSuccess()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unsubscribes before teardown so the bus no longer delivers events to a destroyed
		// activity.
		eventBus.unregister(this);
		super.onDestroy();
	}
}
