/*
 * Lets the user book one schedule slot for a chosen patient. The parsed payload fills the doctor
 * title, the slot's date and shift, and a patient spinner that wraps the patients in a placeholder
 * first row and an add row last. Confirming posts the slot id and date, the hospital id and the
 * patient to the server. A success response opens the detail screen and posts a RegisterEvent,
 * which this activity also receives, and that closes it. The event bus registration made in
 * renderContentView is undone in onDestroy.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.RegDoctorBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.RegisterDetailActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.patient.AddPatientActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.event.RegisterEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.BaseUtil;
import com.medutilities.JsonUtils;
import com.medutilities.PixValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号界面
 * 
 */
public class RegistrationActivity extends RegDoctorBaseActivity implements
		View.OnClickListener {

	/**
	 * Updated by spinner selection; it is null while the placeholder or add row is selected, and
	 * onClick refuses to book while it is null.
	 */
	private PatientData mPatient;
	private Spinner mSpinner;
	private ArrayAdapter<PatientData> patientAdapter;

	private boolean is_goodAt = false;

	private TextView datashow;
	private ScheduleData shData;
	private String hospId;
	private TextView yuyuexuzhi;
	private EventBus eventBus = EventBus.getDefault();

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		// Paired with the unregister in onDestroy, so this screen gets RegisterEvents for as long
		// as it lives.
		eventBus.register(this);
		addMainView(R.layout.go_reg);

		mSpinner = (Spinner) findViewById(R.id.spinner_choose_patient);
		datashow = (TextView) findViewById(R.id.dateTime);
		yuyuexuzhi = (TextView) findViewById(R.id.yuyuexuzhi);
		yuyuexuzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(
						makeStyle(HospitalRegisterIntroActivity.class, 2,
								"预约须知", "back", "返回", null, null), null);

			}
		});
		// The parameter is replaced by its parsed data object, so hid, doc, schedule and items
		// below are all read from that object.
		json = CommonManager.parseToData(json);

		hospId = JsonUtils.getStr(json, "hid");
		JSONObject doc = JsonUtils.getJson(json, "doc");
		if (doc != null) {
			setDoctorTitle(doc, is_goodAt);
		}

		// Supplies the id and date sent with the booking and the cost added to the success
		// response.
		shData = new ScheduleData(JsonUtils.getJson(json, "schedule"));
		JSONArray patients = JsonUtils.getJsonArray(json, "items");

		// 初始化spinner
		initSpinner(patients);

		// A shift of 1 shows the morning label and any other value shows the afternoon label, so
		// shift 2 renders as date, day, then the afternoon label in parentheses.
		datashow.setText(shData.getDate() + ' ' + shData.getDay() + "("
				+ (shData.getShift() == 1 ? "上午" : "下午") + ")");

	}

	@Override
	protected void clickRightButton(View view) {

		CommonManager.gotoMain(mThis);
	}

	/**
	 * Dismisses the spinner's drop-down by reading its internal mPopup field through reflection
	 * and invoking dismiss, so it depends on that internal field name.
	 */
	void hidePop() {
		Object p = BaseUtil.getFieldValue(mSpinner, "mPopup");
		BaseUtil.involkeMethod(p, "dismiss", null);
	}

	private void initSpinner(JSONArray patients) {
		List<PatientData> data = new ArrayList<PatientData>();
		// A missing or empty list still installs the adapter below, which then holds only the
		// placeholder and add rows.
		if (patients == null || patients.length() == 0) {
			MessageUtils.showMessage(mThis, "没有就诊人记录！");
		} else {
			for (int i = 0; i < patients.length(); i++) {
				JSONObject patient = (JSONObject) patients.opt(i);
				PatientData ptData = new PatientData(patient);
				data.add(ptData);
			}
		}
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null for the placeholder and add rows, so selecting either
				// clears mPatient.
				mPatient = (PatientData) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 区别用户item点击和按钮点击
		mSpinner.setAdapter(patientAdapter = new ArrayAdapter<PatientData>(this,
				android.R.layout.simple_spinner_item, data) {
			@Override
			public int getCount() {
				// Two extra rows surround the patients. For example, 3 patients give a count of 5:
				// placeholder at 0, patients at 1 to 3, add row at 4.
				return super.getCount() + 2;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView v;
				if (position == getCount() - 1) {
					// the last item is the add button
					v = (TextView) getLayoutInflater().inflate(
							R.layout.spinner_btn_item, parent, false);
					v.setText("添加");
				} else {
					// Every patient row inflates a fresh grid_item, so a recycled add-button view is
					// never reused as a patient row.
					v = (TextView) getLayoutInflater().inflate(
							R.layout.grid_item, parent, false);
					v.setPadding((int) PixValue.dip.valueOf(8), 0, 0, 0);

					// the first item is fake item,default label
					if (position == 0) {
						v.setText("选择就诊人");
					} else {
						v.setText(getItem(position).getName());
					}
				}
				return v;
			}

			@Override
			public PatientData getItem(int position) {
				// Shifts by one to skip the placeholder, and returns null at position 0 and at the
				// last position.
				return position > 0 && position < getCount() - 1 ? super
						.getItem(position - 1) : null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The collapsed spinner uses the same rendering, so it shows the placeholder text
				// until a patient is picked.
				return getDropDownView(position, convertView, parent);
			}

			@Override
			public boolean isEnabled(int position) {
				// The placeholder and add rows have null items, so both are disabled as list
				// entries.
				return getItem(position) != null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 matches the openActivityForResult call in onClick.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			PatientData p = (PatientData) data.getSerializableExtra("data");
			// ArrayAdapter.add appends to the backing list, so the new patient lands just before
			// the add row.
			patientAdapter.add(p);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ensure_reg) {
			if (mPatient == null) {
				MessageUtils.showMessage(this, "请选择就诊人");
			} else {
				goRegister();
			}
		} else if (id == R.id.btn) {
			openActivityForResult(
					1,
					makeStyle(AddPatientActivity.class, 0, "添加就诊人", "back", "返回",
							null, "添加"), null);
		}
	}

	private void goRegister() {
		try {

			// param stays empty and only feeds URL building; all booking data goes in postParam.
			JSONObject param = new JSONObject();
			JSONObject postParam = new JSONObject();

			JSONObject expect = new JSONObject();
			expect.put("id", shData.getID());
			expect.put("date", shData.getDate());

			postParam.put("hid", hospId);
			postParam.put("expect", expect);
			// Guarded by onClick, which calls goRegister only when mPatient is non-null.
			postParam.put("patient", mPatient.toJson());

			String url = UrlConfig
					.getRequestUrl(mThis, 1024, param);
			CloudUtils
					.sendPostRequest(
							url,
							postParam,
							true,
							mThis,
							new JsonResultHandler() {
								@InjectHttpOk
								protected void onsuccess(ResponseEntity entity) {

									JSONObject data = entity.getResponse();
									// cost and tip are added before the success check, so the
									// detail screen receives them together with the server's
									// fields.
									JsonUtils.put(data, "cost",
											shData.getCost());

									JsonUtils.put(data, "tip", "预约成功");
									if (entity.isSuccessResult()) {
										JsonUtils.put(data, "hid", hospId);
										// 预约成功
										openActivity(
												makeStyle(
														RegisterDetailActivity.class,
														0, "预约结果", "back", "返回",
														null, "取消预约"),
												data.toString());
										// This activity also receives the event through
										// onEventMainThread, which finishes it after the detail
										// screen has been opened.
										RegisterEvent registerEvent=new RegisterEvent();
										registerEvent.setSuccess(true);
										eventBus.post(registerEvent);
									} else {
										// 预约失败
										try {
											// Shows the server's msg; if msg is absent, getString
											// throws and the generic failure text is shown
											// instead.
											MessageUtils.showMessage(mThis,
													data.getString("msg"));
										} catch (JSONException e) {
											e.printStackTrace();
											MessageUtils.showMessage(mThis, "预约失败！");
										}
									}
								}

								@InjectHttpErr
								protected void onfail(ResponseEntity entity) {
									String msg = JsonUtils.getStr(
											entity.getResponse(), "msg");
									// A null msg falls back to the generic failure text.
									MessageUtils.showMessage(mThis, msg == null ? "预约失败！"
											: msg);
								}
							});
		} catch (Exception e) {
			// Any error while building or sending the request, such as a JSONException from put,
			// ends here with the generic failure message.
			e.printStackTrace();
			MessageUtils.showMessage(mThis, "预约失败！");
		}
	}
	

	@Override
	public void onEventMainThread(RegisterEvent registerEvent) {
		// Closes on either a cancel or a success event, including the one goRegister posts.
		if (registerEvent != null&&(registerEvent.isCancel()||registerEvent.isSuccess()))
			finish();
	}
	


	@Override
	protected void onDestroy() {
		// Removes the registration made in renderContentView so the bus stops delivering events to
		// a destroyed activity.
		eventBus.unregister(this);
		super.onDestroy();
	}

}
