/*
 * Opens one lab report in a WebView from the url and sheetType passed by the report list. The
 * sheet type is appended to the URL as t and cookies are synced. The page then loads behind a
 * cancellable progress dialog that closes in onPageFinished.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.report;

import android.app.ProgressDialog;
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

/**
 * 我的检验报告列表详情页面
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mycheckreportitem)
public class MyCheckReportWebViewActivity extends HsBaseActivity {

    @InjectView
    private WebView report_webview;

    private ProgressDialog progressBar;
    private String url;
    private int sheetType;

    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject jsonObject) {
        JSONObject result = CommonManager.parseToData(jsonObject);
        url = JsonUtils.getStr(result, "url");
        sheetType = JsonUtils.getInt(result,"sheetType");
        // With no url the page stays blank and no dialog is shown.
        if (url == null || "".equals(url)) {
            return;
        }
        // The & form expects url to carry a query string already; for example ...?n=5 with
        // sheetType 2 becomes ...?n=5&t=2.
        url += "&t="+sheetType;
        AppConfig.synCookies(MyCheckReportWebViewActivity.this,url);
        report_webview.getSettings().setJavaScriptEnabled(true);
        report_webview.loadUrl(url);
        progressBar = ProgressDialog.show(this, "", "请稍候...");
        progressBar.setCancelable(true);
        report_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page, so the isShowing check keeps dismiss from
                // repeating.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
        });
    }

}
