/*
 * Form for a patient's self-description (current illness, allergies, symptoms and onset time),
 * loaded from the server and then saved as a new record or an update. fillData takes the
 * department and patient JSON and calls queryNull. queryNull prefills the four fields and sets
 * isQueryNull from whether createTime came back. The submit button calls submitSelfDesc while
 * isQueryNull is true and updateSelfDesc otherwise; both post the field values with the patient id
 * in the URL. On success gotoReg closes the screen or opens the expert list, depending on the
 * doctor_mode setting.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew.event.ReadmeEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.RegExpertListActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity2;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class PatientDescActivity extends BaseActivity2 {

	/**
	 * Sent as "disease", "allergic", "symptom" and "diseaseTime" respectively.
	 */
	private EditText et_now_sickness;
	private EditText et_allergy;
	private EditText et_symptom;
	private EditText et_morbidity_time;

	private Button btn_submit_desc;
	
	// 自身描述查询结果是否为空
	private Boolean isQueryNull=true;
	
	// 科室实体
	private JSONObject depEntity;	
	// 就诊人实体
	private JSONObject patEntity;
	
	//消息控制器
	private EventBus eventBus = EventBus.getDefault();

	@Override
	protected void initView() {
		// Must come before the findViewById calls below, which look up views in this layout.
		addMainView(R.layout.activity_patient_desc);
		et_now_sickness = (EditText)this.findViewById(R.id.et_now_sickness);
		et_allergy = (EditText)this.findViewById(R.id.et_allergy);
		et_symptom = (EditText)this.findViewById(R.id.et_symptom);
		et_morbidity_time = (EditText)this.findViewById(R.id.et_morbidity_time);
		btn_submit_desc = (Button)this.findViewById(R.id.btn_submit_desc);
		
		btn_submit_desc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A saved description is updated, else a new one is submitted.
				if (isQueryNull) {
					submitSelfDesc();
				} else {
					updateSelfDesc();
				}
			}
		});
	}

	@Override
	protected void fillData(JSONObject data) {
		// 取出科室和就诊人信息
		depEntity = JsonUtils.getJson(data, "depEntity");
		patEntity = JsonUtils.getJson(data, "patEntity");
		// 查询自身描述
		queryNull();
	}

	/**
	 * 自身描述是否为空查询
	 */
	private void queryNull() {
		try {
			JSONObject urlParam = new JSONObject();
			urlParam.put("id",patEntity.get("id"));
			String reqUrl = UrlConfig.getRequestUrl(mThis,1560,urlParam);
			CloudUtils.sendGetRequest(reqUrl, true, mThis,new JsonResultHandler() {
				@InjectHttpOk
				private void success(ResponseEntity entity) {
					System.out.println(entity);
					// A non-success result changes neither the fields nor isQueryNull, and shows
					// no message.
					if (entity.isSuccessResult()) {
						JSONObject json = entity.getResponse();
						et_now_sickness.setText(JsonUtils.getStr(json, "disease"));
						et_allergy.setText(JsonUtils.getStr(json, "allergic"));
						et_symptom.setText(JsonUtils.getStr(json, "symptom"));
						et_morbidity_time.setText(JsonUtils.getStr(json, "diseaseTime"));
						
						// An empty or absent createTime (for example "") leaves isQueryNull true
						// and the next tap submits; any non-empty value switches the button to
						// updating.
						String createTime = JsonUtils.getStr(json, "createTime");
						if (createTime != null && !"".equals(createTime)) {
							isQueryNull = false;
						} else {
							isQueryNull = true;
						}
						
					}
				}
	
				@InjectHttpErr
				private void fail(ResponseEntity entity) {
					MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 自身描述修改
	 */
	private void updateSelfDesc() {
		try {
			JSONObject urlParam = new JSONObject();
			urlParam.put("id",patEntity.get("id"));
			// Field text goes in the POST body, while the patient id travels in the URL
			// parameters.
			JSONObject submitParam = new JSONObject(); 
			submitParam.put("disease", et_now_sickness.getText().toString());
			submitParam.put("allergic", et_allergy.getText().toString());
			submitParam.put("symptom", et_symptom.getText().toString());
			submitParam.put("diseaseTime", et_morbidity_time.getText().toString());
			String reqUrl = UrlConfig.getRequestUrl(this,1559, urlParam);
			CloudUtils.sendPostRequest(reqUrl, submitParam, true, this,
					new JsonResultHandler() {

						@InjectHttpOk
						private void success(ResponseEntity entity) {
							System.out.println(entity);
							if (entity.isSuccessResult()) {
								// 跳转到挂号页面
								MessageUtils.showMessage(mThis, "提交成功");
								// After a successful update the flow continues as after a first
								// submission, but no ReadmeEvent is posted.
								gotoReg();
							} else {
								MessageUtils.showMessage(mThis, entity.getMessage());
							}
						}

						@InjectHttpErr
						private void fail(ResponseEntity entity) {
							MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//需要传入id、disease:现病史 allergic:过敏史 symptom:症状描述 diseaseTime:发病时间
	/**
	 * 自身描述提交
	 */
	private void submitSelfDesc() {
		try {
			JSONObject urlParam = new JSONObject();
			urlParam.put("id",patEntity.get("id"));
			JSONObject submitParam = new JSONObject(); 
			submitParam.put("disease", et_now_sickness.getText().toString());
			submitParam.put("allergic", et_allergy.getText().toString());
			submitParam.put("symptom", et_symptom.getText().toString());
			submitParam.put("diseaseTime", et_morbidity_time.getText().toString());
			String reqUrl = UrlConfig.getRequestUrl(this,1558, urlParam);
			CloudUtils.sendPostRequest(reqUrl, submitParam, true, this,
					new JsonResultHandler() {

						@InjectHttpOk
						private void success(ResponseEntity entity) {
							System.out.println(entity);
							if (entity.isSuccessResult()) {
								// Only a first submission announces itself through the event bus.
								eventBus.post(new ReadmeEvent());
								// 跳转到挂号页面
								MessageUtils.showMessage(mThis, "提交成功");
								gotoReg();
							} else {
								MessageUtils.showMessage(mThis, entity.getMessage());
							}
						}

						@InjectHttpErr
						private void fail(ResponseEntity entity) {
							MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转页面
	 */
	private void gotoReg() {
		// Modes 1 and 3 just close this screen, mode 2 opens RegExpertListActivity with the
		// department JSON, and any other value keeps the user here.
		int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");
		if (doctorMode == 1) {
			finish();
		} else if (doctorMode == 2) {
			openActivity(makeStyle(RegExpertListActivity.class, 2, "预约挂号","back", "返回", null, null), depEntity
					.toString());
		} else if (doctorMode == 3) {
			finish();
		}
		
	}
	
	
}
