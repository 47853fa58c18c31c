/*
 * Shows a department's booking screen as two tabs: a doctor list for expert booking and a
 * general-booking panel. renderContentView parses the incoming JSON into the json and
 * departmentData fields, then installs ScheduleTabs, whose tab views are built on first request
 * and cached in mLeft and mRight. The first tab requests the doctor list. The second tab formats
 * the fee and wires the notice link. Depending on the doctor_mode setting, it then either fetches
 * a phone number to add a call button or loads a shift table whose cells lead to registration. A
 * successful RegisterEvent on the event bus closes the screen.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.DepartmentDetailActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart.DoctorBriefActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.event.RegisterEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter.DoctorListAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter.TableAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment.AbsTabFragment;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment.TableFragment;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;
import com.medutilities.JsonUtils;
import com.medutilities.PixValue;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 科室排班表
 */
@SuppressLint("ValidFragment")
public class DepartmentSchedule extends BaseActivity {

	/** 医生数据列表 */
	private List<DoctorData> dataList;
	/** 专家预约 （左边非表形式的界面） */
	ListView mLeft;
	/** 普通预约 */
	View mRight;

	/**
	 * Built in renderContentView and read by every request that needs the department id, name,
	 * address or cost.
	 */
	private DepartmentData departmentData;

	/**
	 * Parsed page data kept for TabRegisterFragment.onFinishInflate, which passes it to setup; it
	 * must be set before the fragment inflates.
	 */
	private JSONObject json;

	private String hospId;

	/**
	 * Registered in renderContentView and unregistered in onDestroy, so onEventMainThread is
	 * reachable only while the screen lives.
	 */
	private EventBus eventBus = EventBus.getDefault();

	/**
	 * Requests 778 and, only when the reply has type 1 and a non-empty tel, hands the number to
	 * onPhone. Other types add nothing, and failures only show a message.
	 */
	void checkPhone() {

		try {
			String url = UrlConfig.getRequestUrl(mThis, 778, new JSONObject());
			CloudUtils.sendGetRequest(url, true, mThis, new JsonResultHandler() {

				@InjectHttpErr
				private void fail(ResponseEntity r) {
					MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
				}

				@InjectHttpOk
				private void success(ResponseEntity r) {

					if (r.isSuccessResult()) {
						JSONObject json = r.getResponse();
						try {
							int type = JsonUtils.getInt(json, "type");
							if (1 == type) {
								String strNumber = JsonUtils.getStr(json, "tel");
								if (strNumber != null && strNumber.length() > 0) {
									onPhone(strNumber);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MessageUtils.showMessage(mThis, r.getMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends a full-width, centred call button with 10-pixel side margins and a 20-pixel top
	 * margin below the existing content of the general-booking panel.
	 */
	void onPhone(final String strNumber) {
		// The cast requires the root of the reg_pt layout to be a LinearLayout; mRight must
		// already be inflated when this runs.
		LinearLayout right = (LinearLayout) mRight;
		Button r = new Button(mThis);
		r.setBackgroundResource(R.drawable.selector_button);
		r.setText("电话预约");
		r.setTextSize(20);
		r.setTextColor(getResources().getColor(R.color.newui_lightcolor));
		r.setPadding(40, 10, 40, 10);
		r.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once instead of opening the dialer, which needs the
				// CALL_PHONE permission; until it is granted, the dialer opens with the number.
				boolean mayCall = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
				Intent intent = new Intent(mayCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + strNumber));
				startActivity(intent);
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		lp.gravity = Gravity.CENTER;
		lp.topMargin = 20;
		right.addView(r, lp);
	}

	/**
	 * Loads the department's doctors with request 780 and fills the expert list. Tapping a doctor
	 * fetches their detail with request 773 and opens DoctorBriefActivity.
	 */
	void regExpert(DepartmentData depData) {
		JSONObject urlParam = new JSONObject();
		try {
			// dep_mode picks which department id the server expects: 1 uses getID and 2 uses
			// getDeptId. Any other value sends no id at all.
			int depModule = AppConfig.versionParamInteger(this, "dep_mode");
			if (depModule == 1) {
				urlParam.put("id", departmentData.getID());
			} else if (depModule == 2) {
				urlParam.put("id", departmentData.getDeptId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String reqUrl = UrlConfig.getRequestUrl(mThis, 780, urlParam);
		CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
			@InjectHttpOk
			private void success(ResponseEntity r) {
				if (r.isSuccessResult()) {
					JSONObject json = r.getResponse();
					// Each reply replaces dataList, and a new adapter is set on mLeft.
					dataList = DoctorData.parseDoctorListData(json);
					// An empty list shows a notice instead of an adapter.
					if (dataList != null && dataList.size() == 0) {
						MessageUtils.showMessage(mThis, "该科室没有医生数据！");
					} else {

						DoctorListAdapter adapter = new DoctorListAdapter(dataList);
						mLeft.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
								// The tapped row's DoctorData comes from the adapter, and its JSON
								// becomes the 773 request parameters.
								final DoctorData doc = (DoctorData) parent.getItemAtPosition(pos);
								try {
									String reqUrl = UrlConfig.getRequestUrl(mThis, 773, doc.toJson());
									CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
										@InjectHttpOk
										private void success(ResponseEntity r) {
											if (r.isSuccessResult()) {
												JSONObject json = r.getResponse();
												// The department id is added to the doctor reply
												// under depId, using the same dep_mode rule as the
												// list request, before it is passed on.
												int depModule = AppConfig.versionParamInteger(DepartmentSchedule.this, "dep_mode");
												if (depModule == 1) {
													JsonUtils.put(json, "depId", departmentData.getID());
												} else if (depModule == 2) {
													JsonUtils.put(json, "depId", departmentData.getDeptId());
												}
												// The page title is the doctor's name followed by
												// 医生, and the enriched reply is sent as the page
												// data.
												openActivity(makeStyle(DoctorBriefActivity.class, mModuleType, (doc.getName() + "医生"), "back", "返回", null, null),
														json.toString());
											} else {
												MessageUtils.showMessage(mThis, r.getMessage());
											}
										}

										@InjectHttpErr
										private void fail(ResponseEntity r) {
											MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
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

	/**
	 * 普通预约排班表格
	 */

	TableAdapter getTableAdapter(final List<ScheduleData> data) {

		// The data list holds two entries per table row: index row*2 is the morning shift and
		// row*2+1 is the afternoon shift. A null entry marks a missing shift.
		return new TableAdapter() {

			String[] title = new String[] { "放号日", "上午", "下午" };

			@Override
			public int getColumnHighlight(int column) {
				// Only the date column gets a highlight colour; the others return 0.
				if (column == 0)
					return getResources().getColor(R.color.mui_leftdrawer_bg);
				return 0;
			}

			@Override
			public int getColumns() {
				return title.length;
			}

			@Override
			public int getRowHighlight(int row) {
				// Only row -1 gets the break-line colour; every other row returns 0.
				if (row == -1)
					return getResources().getColor(R.color.mui_module_breakline);
				return 0;
			}

			@Override
			public int getRows() {
				// Two entries make one row, so with 7 entries there are 3 rows and the last entry
				// is not shown.
				return data.size() / 2;
			}

			@Override
			public CharSequence getTitle(int column) {
				if (column < 0 || column >= getColumns())
					return null;
				return title[column];
			}

			@Override
			public CharSequence getValue(int row, int column) {
				CharSequence ret = null;
				// column/2 maps columns 0 and 1 to the morning entry and column 2 to the afternoon
				// entry. For example, row 3, column 2 gives 3*2+1 = 7.
				int location = row * 2 + column / 2;
				ScheduleData d = data.get(location);
				// A missing shift leaves its cell empty, but the date column still needs a date.
				if (d == null && column != 0)
					return null;
				switch (column) {
				case 0:// 放号日
					// When the morning entry is missing, the date is taken from the afternoon
					// entry at location+1.
					if (d == null) {
						d = data.get(location + 1);
					}

					// The date text drops its first five characters and is followed by a space and
					// the weekday.
					ret = d.getDate().substring(5) + " " + d.getDay();
					SpannableString s = new SpannableString(ret);
					// Only the text before the first space, the date part, is bold.
					s.setSpan(new StyleSpan(Typeface.BOLD), 0, ret.toString().indexOf(' '), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ret = s;

					break;
				case 1:// 上午
					// A shift cell shows text only when its entry carries the matching shift
					// number. An empty description falls back to the description of the entry's
					// state.
					if (d.getShift() == 1) {
						ret = d.getDesc();
						if (TextUtils.isEmpty(ret)) {
							ret = ScheduleConstants.getStateDesc(d.getState());
						}
					}
					break;
				case 2:// 下午
					if (d.getShift() == 2) {
						ret = d.getDesc();
						if (TextUtils.isEmpty(ret)) {
							ret = ScheduleConstants.getStateDesc(d.getState());
						}
					}
					break;
				default:
					break;
				}
				// Any non-empty cell text is drawn at 0.8 of the normal size.
				if (!TextUtils.isEmpty(ret)) {
					SpannableString e = new SpannableString(ret);
					e.setSpan(new RelativeSizeSpan(0.8f), 0, ret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ret = e;
				}
				return ret;
			}

			@Override
			public boolean isCellEnable(int row, int column) {
				ScheduleData sd = data.get(row * 2 + column / 2);
				// The date column is never clickable, and a shift cell is clickable only when its
				// entry exists with state 1.
				return column > 0 && (sd != null && sd.getState() == 1);
			}
		};
	}

	/**
	 * 专家预约+普通预约 界面组合
	 */
	class TabRegisterFragment extends AbsTabFragment {

		@Override
		protected ContentFactory getContentFactory(JSONObject json) {
			// dep is built from the JSON handed to setup and is what regExpert receives.
			final DepartmentData dep = new DepartmentData(json);
			return new ContentFactory() {

				String[] title = new String[] { "专家预约", "普通预约" };

				@Override
				public int getCount() {
					return title.length;
				}

				@Override
				public String getTitle(int tab) {
					return title[tab];
				}

				@Override
				public View getView(int tab) {

					// 实例化页面
					if (tab == 0) {
						// Because mLeft is a field of the activity, the doctor list is requested
						// only the first time tab 0 is shown.
						if (mLeft == null) {
							mLeft = new ListView(getActivity());
							mLeft.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
							regExpert(dep);
						}
						return mLeft;
					} else {
						// The general-booking panel is inflated and configured once; later calls
						// return the cached view.
						if (mRight == null) {
							mRight = View.inflate(DepartmentSchedule.this, R.layout.reg_pt, null);
							// doctor_mode chooses the booking style of this panel: 1 adds phone
							// booking, and 3 loads the shift table.
							int doctorMode = AppConfig.versionParamInteger(DepartmentSchedule.this, "doctor_mode");
							// 显示挂号费
							TextView vLabel = (TextView) mRight.findViewById(R.id.reg_cate_doc_money);

							if (vLabel != null) {
								String cost = departmentData.getCost();// 非必填

								// Null, empty, "0" and "0.0" all count as no fee.
								if (cost == null || "".equals(cost) || "0.0".equals(cost) || "0".equals(cost)) {
									vLabel.setText("暂无挂号费信息");
								} else {
									// The first run of digits in the label's own text is replaced
									// by the formatted fee. For example, a cost of "12.5" becomes
									// ￥12.50.
									Pattern p = Pattern.compile("\\d+");
									DecimalFormat d = new DecimalFormat("0.00");
									Double moneyD = Double.valueOf(cost);
									String money = "￥" + d.format(moneyD);
									String src = p.matcher(vLabel.getText().toString()).replaceFirst(money);
									SpannableString stroke = new SpannableString(src);
									// The fee's position is looked up again in the new text so it
									// can be coloured red and enlarged 1.2 times.
									int start = src.indexOf(money);
									int length = money.length();
									stroke.setSpan(new ForegroundColorSpan(Color.RED), start, start + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
									stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
									vLabel.setText(stroke);
								}

							}

							// 挂号须知的提示文字点击
							TextView mTvKnown = (TextView) mRight.findViewById(R.id.reg_txt_to_reg_notice);
							// LinkMovementMethod is needed for the ClickableSpan below to receive
							// taps.
							mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());
							String txt = "挂号前请仔细阅读《预约须知》";
							SpannableString ss = new SpannableString(txt);
							// The text before 《 is greyed out, and the part from 《 to the end
							// opens the booking notice.
							ss.setSpan(new ForegroundColorSpan(0x55000000), 0, txt.indexOf('《'), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
							ss.setSpan(new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									openActivity(makeStyle(HospitalRegisterIntroActivity.class, 0, "预约须知", "back", "返回", null, null), null);
								}
							}, txt.indexOf('《'), ss.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
							mTvKnown.setText(ss);
							// 电话预约
							if (doctorMode == 1) {
								checkPhone();
							}
							// 普通预约 表格类
							if (doctorMode == 3) {
								// The table fragment is declared in the reg_pt layout, so it is
								// looked up through the activity's fragment manager after
								// inflation.
								final TableFragment mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.dep_reg_date_frag);
								mTable.setBorderStyle(2, 0);
								mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
								JSONObject urlParam = new JSONObject();
								int depModule = AppConfig.versionParamInteger(DepartmentSchedule.this, "dep_mode");
								if (depModule == 1) {
									JsonUtils.put(urlParam, "id", departmentData.getID());
								} else if (depModule == 2) {
									JsonUtils.put(urlParam, "id", departmentData.getDeptId());
								}
								String url = UrlConfig.getRequestUrl(mThis, 775, urlParam);
								CloudUtils.sendGetRequest(url, false, mThis, new JsonResultHandler() {
									@InjectHttpOk
									protected void onsuccess(ResponseEntity r) {
										final JSONObject json = r.getResponse();
										// 表格数据源 放号日 上午 下午
										final List<ScheduleData> datas = ScheduleData.parseScheduleData(json);
										// The adapter and the click handler share the same datas
										// list, so cell positions map to the same entries.
										mTable.setTableAdapter(getTableAdapter(datas));
										mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {

											// 动态 判断 普通预约的号源
											@Override
											public void onCellClick(View v, final int row, final int column) {
												// 已登录 才能选择预约 加载病人信息
												if (!UserManager.isSignin(mThis)) {
													CommonManager.gotoSignin(mThis);
												} else {
													try {
														JSONObject urlParam = new JSONObject();
														// Request 1029 supplies the reply that becomes the
														// registration page data, with the chosen schedule
														// added to it.
														String url = UrlConfig.getRequestUrl(mThis, 1029, urlParam);
														CloudUtils.sendGetRequest(url, true, mThis, new JsonResultHandler() {
															@InjectHttpOk
															protected void onsuccess(ResponseEntity r) {
																JSONObject json = r.getResponse();
																JSONObject scheduleJson = new JSONObject();
																// This is the same location formula as getValue, so
																// the clicked shift cell picks its own morning or
																// afternoon entry.
																int location = row * 2 + column / 2;
																JsonUtils.put(scheduleJson, "id", datas.get(location).getID());
																JsonUtils.put(scheduleJson, "date", datas.get(location).getDate());
																JsonUtils.put(scheduleJson, "day", datas.get(location).getDay());
																JsonUtils.put(scheduleJson, "shift", datas.get(location).getShift());
																JsonUtils.put(scheduleJson, "cost", datas.get(location).getCost());
																// The chosen shift's id, date, day, shift and cost
																// travel under schedule, together with the
																// department name and address.
																JsonUtils.put(json, "schedule", scheduleJson);
																JsonUtils.put(json, "deptName", departmentData.getName());
																JsonUtils.put(json, "deptAddress", departmentData.getAddress());
																openActivity(makeStyle(RegistrationDeptActivity.class, 0, "预约挂号", "back", "返回", null, "首页"), json.toString());
															}

															@InjectHttpErr
															protected void onfail(ResponseEntity r) {
																JSONObject json = r.getResponse();
																MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
															}
														});
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											}
										});
									}

									@InjectHttpErr
									protected void onfail(ResponseEntity r) {
										final JSONObject json = r.getResponse();
										MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
									}
								});

							}
						}
						return mRight;
					}
				}
			};
		}

		@Override
		protected void onFinishInflate() {
			// The tabs fill the width at 40 dip high, and setup builds them from the activity's
			// json field.
			setFillTab(true);
			setTabHeightAndMargin((int) PixValue.dip.valueOf(40), 0, 0, 0, 0);
			setup(json);
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		// The bus is registered here so that onEventMainThread can receive RegisterEvent.
		eventBus.register(this);
		// The parsed data is stored in the field before the fragment is created, because
		// onFinishInflate reads it.
		json = this.json = CommonManager.parseToData(json);
		hospId = JsonUtils.getStr(json, "hid");
		departmentData = new DepartmentData(json);
		// ScheduleTabs fills layout_main, and its tab views are built later through
		// getContentFactory.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_main, new ScheduleTabs(this)).commit();
		setRightButton(null, "科室介绍");
	}

	/** TabRegisterFragment as the fragment manager takes a fragment: a public static class. */
	public static class ScheduleTabs extends TabRegisterFragment {
		public ScheduleTabs(DepartmentSchedule schedule) {
			// The qualified super call gives the inherited inner class its enclosing
			// DepartmentSchedule, so its code reaches mLeft, mRight and the activity's methods.
			schedule.super();
		}
	}

	@Override
	public void clickRightButton(View v) {
		// Without a department id, the 771 detail request is not sent.
		if (departmentData == null || departmentData.getID() == null) {
			return;
		}
		try {
			// The department's JSON forms the request parameters, and the reply is opened in
			// DepartmentDetailActivity titled with the department name.
			String reqUrl = UrlConfig.getRequestUrl(mThis, 771, departmentData.toJson());
			CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
				@InjectHttpOk
				private void success(ResponseEntity r) {
					if (r.isSuccessResult()) {
						JSONObject json = r.getResponse();
						openActivity(makeStyle(DepartmentDetailActivity.class, 3, departmentData.getName(), "back", "返回", null, null), json.toString());
					} else {
						MessageUtils.showMessage(mThis, r.getMessage());
					}
				}

				@InjectHttpErr
				private void fail(ResponseEntity r) {
					MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A successful registration posted as RegisterEvent closes this schedule screen; null or
	 * failed events are ignored.
	 */
	public void onEventMainThread(RegisterEvent registerEvent) {
		if (registerEvent != null && registerEvent.isSuccess())
			finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before teardown stops the bus from delivering events to a destroyed
		// activity.
		eventBus.unregister(this);
		super.onDestroy();
	}

}
