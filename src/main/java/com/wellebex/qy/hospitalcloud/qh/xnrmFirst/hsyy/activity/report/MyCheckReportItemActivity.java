/*
 * Loads one inspection or examination report page into a WebView. renderContentView reads c, n and
 * reportType from the payload. It then works out hospital id, host and port from app config or
 * debug settings and builds the report URL from them. Finally it loads that URL behind a progress
 * dialog, which closes when the page finishes.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.report;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

//webview显示检查检验结果
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mycheckreportitem)
public class MyCheckReportItemActivity extends HsBaseActivity {

    @InjectView
    private WebView report_webview;

    /**
     * Shown while the page loads and dismissed in onPageFinished; the user may also cancel it.
     */
    private ProgressDialog progressBar;
    private String url;
    String c;
    String n;
    String reportType;
    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject result) {
        JSONObject param= CommonManager.parseToData(result);
        c = JsonUtils.getStr(param, "c");
        n = JsonUtils.getStr(param, "n");
        reportType = JsonUtils.getStr(param, "reportType");
        String hosId = Ioc.getIoc().getConfigValue("hospital_id");
        String ip = Ioc.getIoc().getConfigValue("server_ip");
        String port = Ioc.getIoc().getConfigValue("server_port");
        // When checkBrowser succeeds for that package name, the host settings are replaced: the
        // JSON from getHostAndPort is used if it is non-empty, otherwise the debug config keys
        // are.
        if (AppConfig.checkBrowser(mThis, "com.wellebex.hundsundebug")) {
            String jsonStr = AppConfig.getHostAndPort(mThis);
            try {
                if(!jsonStr.isEmpty()){
                    JSONObject obj = new JSONObject(jsonStr);
                    ip = JsonUtils.getStr(obj, "setHost");
                    port = JsonUtils.getStr(obj, "setPort");
                    hosId = JsonUtils.getStr(obj, "setHosId");
                }else{
                    hosId = Ioc.getIoc().getConfigValue("hospital_id");
                    ip = Ioc.getIoc().getConfigValue("server_ip_debug");
                    port = Ioc.getIoc().getConfigValue("server_port_debug");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        String serverHost = CloudUtils.getServerHost(ip, port)+"/";
        // reportType 1 builds a sheets URL and 2 an examReport URL, each ending in
        // content.html?n=; for example, hospital H, code C and n N give
        // .../hospitals/H/sheets/C/content.html?n=N.
        if (reportType.equals("1")) {

            url = serverHost+UrlConfig.getApiUrl(MyCheckReportItemActivity.this,"sheet")
                    +"/hospitals/"+hosId+"/sheets/"+c+"/content.html?n="+n;

        } else if(reportType.equals("2")) {

            url = serverHost+UrlConfig.getApiUrl(MyCheckReportItemActivity.this,"examReport")
                    +"/hospitals/"+hosId+"/examReport/"+c+"/content.html?n="+n;

        }
        // Any other reportType leaves url unset, and the method returns before the WebView or
        // dialog is touched.
        if (url == null || "".equals(url)) {
            return;
        }
        // Called before loadUrl so that what it sets up for this URL is in place for the first
        // page request.
        AppConfig.synCookies(MyCheckReportItemActivity.this,url);
        report_webview.getSettings().setJavaScriptEnabled(true);
        report_webview.loadUrl(url);
        progressBar = ProgressDialog.show(this, "", "请稍候...");
        progressBar.setCancelable(true);
        report_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            // Fires for every finished page, including followed links; the isShowing check keeps
            // later calls harmless.
            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
        });
    }

}
