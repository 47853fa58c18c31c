/*
 * Shows a department's doctors as a three-column grid, with a collapsible department introduction
 * fetched from the server above it. renderContentView parses the incoming data and stores the
 * department in depData. It swaps the layout's ListView for a GridView and makes a tap on a doctor
 * send a request whose response opens the doctor brief page. It then hides and sets up the intro
 * panel and posts a message to mHandler. That message runs getOfficeInfoHttp, which shows the
 * panel only when the returned department detail is non-empty.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_String;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment.FlagImageView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util.TypedAdapter;
import com.medutilities.BaseUtil;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;
import com.medutilities.PixValue;

import java.util.List;

import org.json.JSONObject;

@InjectLayer(value = R.layout.activity_doctors)
public class ShowDoctorWithOfficeInfoActivity extends HsBaseActivity {
	// 是否显示院名
	boolean isShowHosName = true;

	/**
	 * Set in renderContentView before any request; both the department-detail request and the
	 * doctor tap read it.
	 */
	private DepartmentData depData;

	/**
	 * Tracks the intro's expanded state; false pairs with DEFAULT_TEXT_LINE and the "展开" label.
	 */
	private boolean isExpand = false;
	private int DEFAULT_TEXT_LINE = 5;
	private int MAX_TEXT_LINE = 100;
	/**
	 * Message code for mHandler; it equals MAX_TEXT_LINE in value only, and the two are unrelated.
	 */
	private final int GET_OFFICE_INFO = 100;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OFFICE_INFO:
				getOfficeInfoHttp();
				break;
			default:
				break;
			}
		}
	};

	@Override
	@SuppressWarnings("unchecked")
	public void renderContentView(Bundle savedInstanceState, JSONObject reObj) {
		JSONObject data = CommonManager.parseToData(reObj);

		// 获取科室数据，并初始化，供网络请求科室详情使用
		JSONObject dep = JsonUtils.getJson(data, "dep");
		// Kept so later requests can send the department's JSON and its ids.
		depData = new DepartmentData(dep);

		isShowHosName = JsonUtils.getBoolean(data, "isShowHosName", false);

		List<DoctorData> docs = DoctorData.parseDoctorListData(data);
		// An empty list only shows a message; the grid is not built and cate_list stays in place.
		if (docs != null && docs.size() == 0) {
			MessageUtils.showMessage(mThis, "该科室没有医生数据！");
		} else {
			// The ListView is replaced by a GridView that reuses its layout params; addView
			// appends the grid as the parent's last child.
			ViewGroup p = (ViewGroup) vs.cate_list.getParent();
			GridView g = new GridView(mThis);
			g.setLayoutParams(vs.cate_list.getLayoutParams());
			p.removeView(vs.cate_list);
			p.addView(g);

			g.setAdapter(new ListGridAdapter(docs));
			g.setNumColumns(3);
			g.setVerticalSpacing(15);
			g.setCacheColorHint(0);
			// A ColorDrawable with no colour is transparent, so a pressed cell gets no highlight.
			g.setSelector(new ColorDrawable());

			g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// Items come from ListGridAdapter, so each one is a DoctorData.
					final DoctorData doc = (DoctorData)parent.getItemAtPosition(position); // 点击的对象
					try {
						JSONObject urlParam = doc.toJson();
						String reqUrl = UrlConfig.getRequestUrl(mThis,
								773, urlParam);
						CloudUtils.sendGetRequest(reqUrl, true, mThis,
								new JsonResultHandler() {
									@InjectHttpOk
									private void success(ResponseEntity entity) {
										if (entity.isSuccessResult()) {
											JSONObject json = entity
													.getResponse();
											// 根据版本参数设置科室ID
											int depModule = AppConfig.versionParamInteger(ShowDoctorWithOfficeInfoActivity.this, "dep_mode");
											if (depModule == 1) {
												JsonUtils.put(json, "depId", depData.getID());
											} else if (depModule == 2) {
												JsonUtils.put(json, "depId", depData.getDeptId());
											}
											// The brief page is titled with the doctor's name plus
											// "医生" and receives the response JSON as its data.
											openActivity(
													makeStyle(
															DoctorBriefActivity.class,
															mModuleType,
															doc.getName() + "医生",
															"back", "返回", null,
															"预约挂号"),
													json.toString());
										} else {
											MessageUtils
													.showMessage(mThis, entity.getMessage());
										}
									}

									@InjectHttpErr
									private void fail(ResponseEntity entity) {
										MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
									}
								});
					} catch (Exception e) {
						// A failure while building or sending the request is only printed, so the
						// tap does nothing visible.
						e.printStackTrace();
					}
				}
			});
		}
		// The panel must be hidden before the detail request goes out, so it stays invisible until
		// non-empty detail text arrives.
		initOfficeInfo();
		mHandler.sendEmptyMessage(GET_OFFICE_INFO);
	}

	/**
	 * 初始化科室信息
	 */
	private void initOfficeInfo() {
		// 初始化科室介绍
		vs.cate_office_info_text.setMaxLines(DEFAULT_TEXT_LINE);
		vs.cate_office_info_layout.setVisibility(View.GONE);
		vs.cate_office_info_expand_handler
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap flips between 5 and 100 visible lines and swaps the label
						// between "收缩" and "展开".
						isExpand = !isExpand;
						vs.cate_office_info_text
								.setMaxLines(isExpand ? MAX_TEXT_LINE
										: DEFAULT_TEXT_LINE);
						vs.cate_office_info_expand_handler.setText(isExpand ? "收缩"
								: "展开");
					}
				});
	}

	/**
	 * 获取科室详情
	 */
	private void getOfficeInfoHttp() {
		JSONObject urlParam = depData.toJson();
		String reqUrl = UrlConfig.getRequestUrl(mThis,
				771, urlParam);
		CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {

			@InjectHttpOk
			private void success(ResponseEntity entity) {
				// A null entity or a non-success result falls to the message branch, which shows
				// the server message or a generic failure text.
				if (entity != null && entity.isSuccessResult()) {
					JSONObject json = entity.getResponse();
					DepartmentData d = new DepartmentData(json);
					// A successful response with blank detail keeps the panel hidden.
					if (!Handler_String.isEmpty(d.getDetail())) {
						vs.cate_office_info_text.setText(d.getDetail());
						vs.cate_office_info_layout.setVisibility(View.VISIBLE);
					} else {
						vs.cate_office_info_layout.setVisibility(View.GONE);
					}
				} else {
					MessageUtils.showMessage(mThis, entity == null || Handler_String.isEmpty(entity.getMessage()) ? "网络请求失败" : entity.getMessage());
				}
			}

			@InjectHttpErr
			private void fail(ResponseEntity entity) {
				// Uses the server message when it has one, otherwise the generic failure text.
				if (entity != null) {
					MessageUtils.showMessage(mThis, Handler_String.isEmpty(entity.getMessage()) ? "网络请求失败" : entity.getMessage());
				} else {
					MessageUtils.showMessage(mThis, "网络请求失败");
				}
			}
		});
	}

	/**
	 * 网格分类列表适配器
	 * 
	 */
	private final class ListGridAdapter extends TypedAdapter<DoctorData> {
		/**
		 * Feeds doctors to the grid with a single view type.
		 */
		public ListGridAdapter(List<DoctorData> data) {
			super(data);
		}

		@Override
		protected int getType(int position) {
			return 0;
		}

		@Override
		protected int getTypeCount() {
			return 1;
		}

		@Override
		protected View getTypedView(int position, int type, ViewGroup parent) {
			// Each inflated cell stores its image and text views as tags under their own ids, so
			// getTypedViewValue can fetch them without findViewById.
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_image_item, parent, false);
			View image = v.findViewById(R.id.knowledge_image);
			v.setTag(R.id.knowledge_image, image);

			final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image
					.getLayoutParams();
			// Gives the image a 5 dip gap below it, converted to pixels.
			lp.bottomMargin = (int) PixValue.dip.valueOf(5.0f);

			v.setTag(R.id.knowledge_textview,
					v.findViewById(R.id.knowledge_textview));
			return v;
		}

		@SuppressLint("NewApi")
		@Override
		protected void getTypedViewValue(ViewGroup parent, View v, int position,
				int type) {
			final DoctorData doc = getItem(position);
			final FlagImageView img = (FlagImageView) v
					.getTag(R.id.knowledge_image);
			TextView label = (TextView) v.getTag(R.id.knowledge_textview);
			if (doc != null) {
				if (!TextUtils.isEmpty(doc.getTitle())) {
					// For name "A" and title "B", src is "A\nB", start is 1 and end is 3. The
					// newline and title are drawn at 0.8 size in 0x66000000, which is black at
					// alpha 0x66.
					String src = doc.getName() + '\n' + doc.getTitle();
					SpannableString ss = new SpannableString(src);
					final int start = src.indexOf('\n');
					final int end = src.length();
					ss.setSpan(new RelativeSizeSpan(0.8f), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0x66000000), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					label.setText(ss);
				} else {
					label.setText(doc.getName());
				}
				// The expert flag shows only when getExpert() is 1.
				img.setFlag(1 == doc.getExpert());
				// No image is loaded for an empty image string, so the view keeps whatever it
				// already shows.
				if (!Handler_String.isEmpty(doc.getImage())) {
					ImageUtils.loadImage(mThis, doc.getImage(), 5, img);
				}
			} else {
				// A null item clears the text, bitmap and background so a reused cell shows
				// nothing stale.
				label.setText(null);
				img.setImageBitmap(null);
				img.setBackground(null);
			}
			// Sets the cell's minimum height from the second value returned by BaseUtil.measure
			// for this filled view.
			v.setMinimumHeight(BaseUtil.measure(v)[1]);
		}
	}

	@InjectAll
	private Views vs;

	/**
	 * Holds the views this screen uses; cate_list is only a placeholder that renderContentView
	 * swaps for the grid.
	 */
	class Views {
		public ListView cate_list;
		public LinearLayout cate_office_info_layout;
		public TextView cate_office_info_text;
		public TextView cate_office_info_expand_handler;

		public View cate_line;
	}
}
