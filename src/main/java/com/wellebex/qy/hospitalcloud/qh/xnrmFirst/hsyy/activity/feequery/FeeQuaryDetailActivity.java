/*
 * Shows, in a WebView, the page whose address arrives as "url" in the incoming data. A progress
 * dialog covers the load and is cancelled when a page finishes.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_fee_quary_detail)
public class FeeQuaryDetailActivity extends HsBaseActivity {
    
    @InjectView
    private WebView fee_detail_webview;
    
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        JSONObject data = CommonManager.parseToData(json);
        String reqUrl = JsonUtils.getStr(data, "url");
        
        setRightButton(null, null);
        showProgressDialog(this, "正在查询，请稍候...");
        
        // Cookies are synced before loadUrl so the first request carries them.
        AppConfig.synCookies(this, reqUrl);
        
        fee_detail_webview.getSettings().setJavaScriptEnabled(true);
        fee_detail_webview.loadUrl(reqUrl);
        
        // Followed links stay in this WebView. cancelProgressDialog runs on every finished page,
        // not only the first.
        fee_detail_webview.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                cancelProgressDialog();
            }
        });
        
    }
    
}
