/*
 * Shows a hospital's name, address, traffic and phone from the JSON given to renderContentView,
 * and wires three tappable rows for map navigation, floor plans and nearby merchants.
 * renderContentView inflates the layout with addMainView, looks up the views, and then parses the
 * nested "data" string; any exception there shows an error message and leaves the later rows
 * without listeners. The map row's behaviour is chosen at tap time from the hosguide_mode config
 * value: either the in-app guide, or an external map app found by isAvilible, falling back to the
 * install dialog built in downBaiduMap. The floor row fetches server data before opening the floor
 * screen.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity;
import com.medutilities.JsonUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院导航页面，医院基本信息及导航入口
 * 
 */

public class HospitalNavigationActivity extends BaseActivity {

	private ImageView imgHead;
	private TextView txtAddress;
	private TextView txtBus;
	private TextView txtName;
	private TextView txtTel;
	private RelativeLayout mapRel,floorRel,aroundRel;
	
	private JSONObject jsonImage;
	@Override
	public void renderContentView(Bundle savedInstanceState, final JSONObject json) {
		// addMainView must come before the findViewById lookups, since findViewById returns null
		// for views not yet in the hierarchy.
		addMainView(R.layout.activity_hospital_navigation);
		imgHead = (ImageView) this.findViewById(R.id.hospital_intro_head_image);
		txtName = (TextView) this.findViewById(R.id.hospital_intro_name_text);
		txtAddress = (TextView) this.findViewById(R.id.hospital_intro_address_text);
		txtBus = (TextView) this.findViewById(R.id.hospital_intro_bus_text);
		txtTel = (TextView) this.findViewById(R.id.hospital_intro_tel_text);
		mapRel=(RelativeLayout)findViewById(R.id.map_navigation_rel);
		floorRel=(RelativeLayout)findViewById(R.id. floor_navigation_rel);
		aroundRel=(RelativeLayout)findViewById(R.id.around_navigation_rel);
		try {
			String strData = JsonUtils.getStr(json, "data");
			JSONObject jsonData = new JSONObject(strData);
			String strName = JsonUtils.getStr(jsonData, "name");
			// This is kept in a field so the guide click reads it at tap time. The hospital name
			// is added under the key hosName, where the guide reads it, which mutates the parsed
			// location object.
			location= JsonUtils.getJson(jsonData, "location");
			// The put is skipped when there is no location. This is consistent with the map
			// listener below, which is only registered when location data exists.
			if (location != null) {
				location.put("hosName", strName);
			}
			txtName.setText(strName);

			String strAddress = JsonUtils.getStr(jsonData, "address");
			// Empty or null address, traffic and phone values are shown as empty text; their rows
			// are never hidden on this screen.
			if (strAddress != null && strAddress.length() > 0) {
				txtAddress.setText(strAddress);
			} else {
				txtAddress.setText("");
			}

			String strBus = JsonUtils.getStr(jsonData, "traffic");
			if (strBus != null && strBus.length() > 0) {
				txtBus.setText(strBus);
			} else {
				txtBus.setText("");
			}
			String strTel = JsonUtils.getStr(jsonData, "phone");
			if (strTel != null && strTel.length() > 0) {
				txtTel.setText(strTel);
			} else {
				txtTel.setText("");
			}
			jsonImage = JsonUtils.getJson(jsonData, "image");
			// 地图导航
			final JSONObject jsonLocation = JsonUtils.getJson(jsonData,
					"location");
			if (jsonLocation == null) {
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			} else {
				mapRel
						.setOnClickListener(new OnClickEffectiveListener() {
							@Override
							public void onClickEffective(View v) {		
								// The mode is read on each tap. A value of 1 opens the in-app
								// guide with the location object including hosName, 2 hands off to
								// an external map app, and any other value makes the tap do
								// nothing.
								int guideMode=AppConfig.versionParamInteger(mThis, "hosguide_mode");
								if(1==guideMode){
									openActivity(
											makeStyle(HospitalGuideActivity.class,
													mModuleType, "医院地图导航", "back",
													"返回", null, null),
													location.toString());
								}else if(2==guideMode){
									
									 // If the package is installed, the hospital name is
									 // URL-encoded into an intent: URI and parsed with
									 // Intent.getIntent. A URISyntaxException is only printed.
									 if(isAvilible(mThis,"com.baidu.BaiduMap")){
										 Intent intent;
										try {
											intent = Intent.getIntent("intent://map/geocoder?address="+Uri.encode(strName)+"&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
											HospitalNavigationActivity.this.startActivity(intent);
											
										} catch (URISyntaxException e) {
										e.printStackTrace();
			
										}	
									 }else{
										 downBaiduMap();
									 }
									
								}
								
							}
						});

			}

			
			// jsonFloor may be null, yet the floor listener below is attached regardless.
			final JSONObject jsonFloor = JsonUtils.getJson(jsonData,
					"planegraph");
			floorRel
					.setOnClickListener(new OnClickEffectiveListener() {

						@Override
						public void onClickEffective(View v) {						
							try {
								// The same request code 770 with empty parameters is used.
								// Exceptions while building or sending the request are printed
								// only.
								String reqUrl = UrlConfig.getRequestUrl(mThis, 770,
										new JSONObject());
								CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {									
									@SuppressWarnings("unused")
									@InjectHttpOk
									private void success(ResponseEntity r) {
										System.out.println(r);
										// On success, planegraph is merged into the response and
										// the floor screen opens with module type 3 and the
										// "楼层平面图" label. Otherwise the server's message is shown.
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
															"back", "返回", null, "楼层平面图"),
													json.toString());
										} else {
											MessageUtils.showMessage(mThis, r.getMessage());
										}
									}
									@SuppressWarnings("unused")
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
			// Repeats the location check for the nearby row, so a missing location shows the
			// message a second time.
			if (jsonLocation == null) {
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			} else {
				aroundRel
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
			// Any failure while parsing or wiring, including a missing "data" string, ends the
			// setup here and shows "医院信息有误！" in addition to the printed trace.
			e.printStackTrace();
			MessageUtils.showMessage(mThis, "医院信息有误！");
		}
	}
	 JSONObject location;
	 String latitude;
	 String longitude;
	/**
	 * Builds a title-less dialog from dialog_normal_layout_downbaidumap that offers to open the
	 * app store page for the map package. The button with id positiveButton only dismisses the
	 * dialog, while negativeButton dismisses it and launches the store.
	 */
	private void downBaiduMap(){
		LayoutInflater inflater = (LayoutInflater)mThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_normal_layout_downbaidumap, null);
		TextView view = (TextView) layout.findViewById(R.id.title);
		final Dialog customDialog = new Dialog(mThis, R.style.MyDialogStyle);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(layout);
		Button cancelBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button surelBtn = (Button) layout.findViewById(R.id.negativeButton);
		final WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
		// Width is set to the full screen width in pixels and height wraps its content; the
		// attributes are written back to the window before show.
		params.width = mThis.getWindowManager().getDefaultDisplay().getWidth();// dialog宽度与屏幕同宽
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		customDialog.getWindow().setAttributes(params);
		customDialog.show();
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		surelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
				// If no app on the device handles market: URIs, a message says so.
				Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					MessageUtils.showMessage(mThis, "没有可用的应用市场！");
				}
			}
		});
	}

   
    /**
     * Builds a list of every installed package name and checks membership, so each call scans all
     * installed packages. A null package list yields false.
     */
    private boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
           for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
}
