/*
 * Shows a zoomable floor plan image. renderContentView reads "url" from the nested "data" JSON
 * string and downloads it through XCloudUtils. On success, openImage treats the callback text as
 * an image file path and decodes it into the touch image view. A missing or empty url does
 * nothing, and a failed download shows a no-floor-plan message.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientuikit.ui.widget.ImageViewTouch;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 楼层平面图
 * 
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_hospital_floor)
@SuppressLint("FloatMath")
public class HosptialFloorActivity extends HsBaseActivity {
	@InjectAll
	Views vs;

	class Views {
		private ImageViewTouch hospital_floor_guide_image;
	}

	@Override
	public void renderContentView(Bundle savedInstanceState,
			final JSONObject json) {
		try {
			String strData = JsonUtils.getStr(json, "data");
			JSONObject jsonData = new JSONObject(strData);
			// A parse failure of "data" is caught below and only printed, leaving the image view
			// empty.
			String strImage = JsonUtils.getStr(jsonData, "url");
			if (strImage != null && strImage.length() > 0) {
				XCloudUtils.downloadImage(mThis, strImage, new TextResultHandler() {
					@Override
					protected void onSuccess(int statusCode, String text) {
						openImage(text);
					}

					@Override
					protected void onFailure(int statusCode, String text) {
						MessageUtils.showMessage(mThis, "暂无平面图！");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示图片
	private void openImage(String strImage) {
		// A null bitmap, for example when the downloaded file cannot be decoded, leaves the view
		// unchanged with no message.
		Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(strImage);
		if (bitmap != null) {
			vs.hospital_floor_guide_image.setImageBitmapResetBase(bitmap, true);
		}
	}
}
