/*
 * Shows a hospital's profile from the JSON given to renderContentView and wires its navigation
 * buttons. renderContentView runs three steps in order: the description text is clamped to
 * DEFAULT_TEXT_LINE lines, the expand/collapse toggle is attached, and then initData fills the
 * views. initData parses the nested "data" string, fills name, address, traffic, phone, url, email
 * and description, and attaches listeners for the map guide, floor and nearby-merchant screens.
 * The floor button asks the server for data before opening its screen, while the guide and nearby
 * screens receive the location object directly.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.MTextView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院入口页面，医院简介
 * 
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_hospital_intro)
public class HospitalIntroActivity extends HsBaseActivity {
	@InjectAll
	Views vs;

	class Views {
		// 医院介绍
		@InjectBinder(listeners = OnClick.class, method = "click")
		private ImageView hospital_intro_head_image;
		public TextView hospital_intro_name_text;
		public TextView hospital_intro_address_text;
		public LinearLayout hospital_intro_bus_layout;
		public LinearLayout hospital_intro_bus_list_layout;
		public LinearLayout hospital_intro_tel_layout;
		public LinearLayout hospital_intro_tel_list_layout;
		public TextView hospital_intro_expand_handler;
		public TextView hospital_intro_intro_text;
		public LinearLayout hospital_intro_intro_layout;
		public LinearLayout hospital_intro_url_layout;
		public TextView hospital_intro_url_text;
		public LinearLayout hospital_intro_email_layout;
		public TextView hospital_intro_email_text;
		// 医院导航
		public LinearLayout hostpital_intro_bottom_layout;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public ImageView hospital_intro_guide_button;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public ImageView hospital_intro_floor_button;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public ImageView hospital_intro_around_button;
	}

	@Override
	public void renderContentView(Bundle savedInstanceState,
			final JSONObject json) {
		// initViewValue must run before initData so the description starts clamped to 5 lines,
		// which matches isExpand starting false and the toggle label being in its collapsed state.
		initViewValue();
		initViewListener();
		initData(savedInstanceState, json);
	}

	private boolean isExpand = false;// 介绍是否展开
	private int DEFAULT_TEXT_LINE = 5;// 默认显示的行数
	private int MAX_TEXT_LINE = 100;// 展开显示最大的行数

	private void initViewValue() {
		vs.hospital_intro_intro_text.setMaxLines(DEFAULT_TEXT_LINE);
	}

	private void initViewListener() {
		vs.hospital_intro_expand_handler
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the state and then applies it: the first tap sets maxLines to 100
						// with the label "收缩", and the second tap returns to 5 lines with "展开".
						isExpand = !isExpand;
						vs.hospital_intro_intro_text
								.setMaxLines(isExpand ? MAX_TEXT_LINE
										: DEFAULT_TEXT_LINE);
						vs.hospital_intro_expand_handler.setText(isExpand ? "收缩"
								: "展开");
					}
				});
	}

	private void initData(Bundle savedInstanceState, final JSONObject json) {
		try {
			// "data" holds JSON as a string and is parsed a second time. If it is missing or
			// malformed, new JSONObject throws, and the outer catch skips everything after it,
			// leaving views empty and no button listeners attached.
			String strData = JsonUtils.getStr(json, "data");
			JSONObject jsonData = new JSONObject(strData);
			// The bottom navigation row is only made visible when version equals "old"; otherwise
			// the layout's own visibility is left as it is.
			if ("old".equals(JsonUtils.getStr(jsonData, "version"))) {
				vs.hostpital_intro_bottom_layout.setVisibility(View.VISIBLE);
			}

			String strName = JsonUtils.getStr(jsonData, "name");
			vs.hospital_intro_name_text.setText(strName);

			String strAddress = JsonUtils.getStr(jsonData, "address");
			// An empty or null address clears the text but keeps the row visible, unlike traffic,
			// phone, url and description, whose rows are only shown when a value exists.
			if (strAddress != null && strAddress.length() > 0) {
				vs.hospital_intro_address_text.setText(strAddress);
			} else {
				vs.hospital_intro_address_text.setText("");
			}

			// The whole traffic string goes into one MTextView appended to the list layout.
			// Nothing clears that layout first, so running initData again would stack duplicate
			// rows.
			String strBus = JsonUtils.getStr(jsonData, "traffic");
			if (strBus != null && strBus.length() > 0) {
				vs.hospital_intro_bus_layout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				MTextView txtBus = new MTextView(this);
				txtBus.setMText(strBus);
				txtBus.setTextSize(16);
				txtBus.setTextColor(getResources().getColor(R.color.hospital_intro_address_text));
				txtBus.invalidate();
				vs.hospital_intro_bus_list_layout.addView(txtBus, lp);
			}

			String strTel = JsonUtils.getStr(jsonData, "phone");
			if (strTel != null && strTel.length() > 0) {
				vs.hospital_intro_tel_layout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				// Each comma-separated piece becomes its own phone-autolinked TextView. For
				// example, "111,222" gives two tappable rows. Pieces are not trimmed, and an empty
				// middle piece (as in "a,,b") still adds a row.
				String telArray[] = strTel.split(",");
				for (int i = 0; i < telArray.length; i++) {
					TextView txtTel = new TextView(this);
					txtTel.setTextSize(16);
					txtTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
					txtTel.setText(telArray[i]);
					vs.hospital_intro_tel_list_layout.addView(txtTel, lp);
				}
			}

			String strUrl = JsonUtils.getStr(jsonData, "url");
			if (strUrl != null && strUrl.length() > 0) {
				vs.hospital_intro_url_layout.setVisibility(View.VISIBLE);
				vs.hospital_intro_url_text.setText(strUrl);
			}
			// Only the email row is explicitly hidden when its value is empty; the url and
			// description rows otherwise keep their layout default.
			String strEmail = JsonUtils.getStr(jsonData, "email");
			if (strEmail != null && strEmail.length() > 0) {
				vs.hospital_intro_email_layout.setVisibility(View.VISIBLE);
				vs.hospital_intro_email_text.setText(strEmail);
			} else {
				vs.hospital_intro_email_layout.setVisibility(View.GONE);
			}
			String strIntro = JsonUtils.getStr(jsonData, "description");
			if (strIntro != null && strIntro.length() > 0) {
				vs.hospital_intro_intro_layout.setVisibility(View.VISIBLE);
				vs.hospital_intro_intro_text.setText(strIntro);
			}

			// 地图导航
			final JSONObject jsonLocation = JsonUtils
					.getJson(jsonData, "location");
			// With no location, a message is shown and the guide button gets no listener. The same
			// check repeats for the nearby button, so the message appears twice.
			if (jsonLocation == null) {
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			} else {
				vs.hospital_intro_guide_button
						.setOnClickListener(new OnClickEffectiveListener() {
							@Override
							public void onClickEffective(View v) {
								// hosName is written into the captured location object on every
								// tap before it is serialized. Because put replaces the key,
								// repeated taps do not duplicate it.
								JsonUtils.put(jsonLocation, "hosName", strName);

								openActivity(
										makeStyle(HospitalGuideActivity.class,
												mModuleType, "医院地图导航", "back",
												"返回", null, null),
										jsonLocation.toString());
							}
						});
			}

			// 楼层导航
			final JSONObject jsonFloor = JsonUtils.getJson(jsonData,
					"planegraph");
			// This listener is attached even when planegraph is absent; jsonFloor is captured as
			// whatever JsonUtils.getJson returned.
			vs.hospital_intro_floor_button
					.setOnClickListener(new OnClickEffectiveListener() {

						@Override
						public void onClickEffective(View v) {
							String reqUrl;
							try {
								// The request URL is built from the code 770 with empty
								// parameters. Any exception while building or sending it is only
								// printed, with no message to the user.
								reqUrl = UrlConfig.getRequestUrl(mThis, 770,
										new JSONObject());
								CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
									@SuppressWarnings("unused")
									@InjectHttpOk
									private void success(ResponseEntity r) {
										System.out.println(r);
										// On success, the captured planegraph is added to the
										// server's response object, and the merged object is
										// passed as a string to HospitalFloorsActivity with module
										// type 3. If put throws, the screen still opens without
										// planegraph.
										if (r.isSuccessResult()) {
											JSONObject json = r.getResponse();
											try {
												json.put("planegraph", jsonFloor);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											openActivity(
													makeStyle(HospitalFloorsActivity.class,
															3, "医院科室导航",
															"back", "返回", null, "楼层导航"),
													json.toString());
										} else {
											MessageUtils.showMessage(mThis, r.getMessage());
										}
									}
									@SuppressWarnings("unused")
									@InjectHttpErr
									private void fail(ResponseEntity r) {
										// Transport failures show the generic request_fail string,
										// while server-side failures above show the server's own
										// message.
										MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// 周边商户
			if (jsonLocation == null) {
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			} else {
				vs.hospital_intro_around_button
						.setOnClickListener(new OnClickEffectiveListener() {
							@Override
							public void onClickEffective(View v) {
								openActivity(
										makeStyle(HospitalAroundActivity.class,
												mModuleType, "周边商户", "back",
												"返回", null, null),
										jsonLocation.toString());
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
