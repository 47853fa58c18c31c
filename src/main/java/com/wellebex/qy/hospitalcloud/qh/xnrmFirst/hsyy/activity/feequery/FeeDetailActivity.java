/*
 * Opens a fee or prepayment page for a patient inside a WebView. It reads freeType, c and n from
 * the incoming data, takes the hospital id, server ip and port from the app config, and lets debug
 * settings override them when AppConfig.checkBrowser passes. The URL is built from the chosen
 * values and freeType, cookies are synced for it, and the page loads while a progress dialog stays
 * up until the first page finishes.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.feequery;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent=R.id.layout_main,value=R.layout.activity_feedetail)
public class FeeDetailActivity extends HsBaseActivity {
    @InjectAll
    Views vs;
    private ProgressDialog progress;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        
        JSONObject data = CommonManager.parseToData(json);
        
        // Only freeType values 1 to 4 pick a page. Any other value leaves url as the initial
        // string.
        int freeType = JsonUtils.getInt(data, "freeType");
        
        String url = "";        
        
        String hid=Ioc.getIoc().getConfigValue("hospital_id");
        String ip=Ioc.getIoc().getConfigValue("server_ip");
        String port=Ioc.getIoc().getConfigValue("server_port");
        // When checkBrowser passes, saved debug host settings win over the normal config. Without
        // them, the debug ip and port keys are used with the normal hospital id.
        if (AppConfig.checkBrowser(mThis,"com.wellebex.hundsundebug")) {
            String hostAndPort = AppConfig.getHostAndPort(mThis);
            try {
                //如果Debug配置信息已经保存，优先读取配置信息
                if (!hostAndPort.isEmpty()) {
                    // If the saved string is not valid JSON, the exception is printed and ip, port
                    // and hid keep their normal config values.
                    JSONObject hostAndPortJson=new JSONObject(hostAndPort);
                    ip = JsonUtils.getStr(hostAndPortJson, "setHost");
                    port = JsonUtils.getStr(hostAndPortJson, "setPort");
                    hid = JsonUtils.getStr(hostAndPortJson, "setHosId");
                } else {
                    hid=Ioc.getIoc().getConfigValue("hospital_id");
                    ip=Ioc.getIoc().getConfigValue("server_ip_debug");
                    port=Ioc.getIoc().getConfigValue("server_port_debug");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        
        // A trailing slash is appended so the API path below can be joined directly.
        String serverHost = CloudUtils.getServerHost(ip, port)+"/";
        // Types 1 and 2 use the "patient" API path and patient/content.html; types 3 and 4 use the
        // "fees" path and patient/fees/content.html. Odd types send t=0 and even types send t=1,
        // so freeType 4 gives the fees page with t=1.
        if (freeType == 1) {
            url = serverHost + UrlConfig.getApiUrl(this, "patient") + "/hospitals/" + hid
                                + "/patient/content.html?c="+ JsonUtils.getStr(data, "c") 
                                + "&n="+ JsonUtils.getStr(data, "n")+"&t=0";
        } else if (freeType == 2) {
            url = serverHost + UrlConfig.getApiUrl(this, "patient") + "/hospitals/" + hid
                    + "/patient/content.html?c=" + JsonUtils.getStr(data, "c") + "&n="
                    + JsonUtils.getStr(data, "n")+"&t=1";
        } else if (freeType == 3) {
            url = serverHost + UrlConfig.getApiUrl(this, "fees") + "/hospitals/" + hid
                    + "/patient/fees/content.html?c=" + JsonUtils.getStr(data, "c") + "&n="
                    + JsonUtils.getStr(data, "n")+"&t=0";
            
        } else if (freeType == 4) {
            url = serverHost + UrlConfig.getApiUrl(this, "fees") + "/hospitals/" + hid
                    + "/patient/fees/content.html?c=" + JsonUtils.getStr(data, "c") + "&n="
                    + JsonUtils.getStr(data, "n")+"&t=1";
        }
        
        
        // Cookies are synced before loadUrl so the first request carries them.
        AppConfig.synCookies(this, url);
        
        vs.fee_webview.getSettings().setJavaScriptEnabled(true);        
        vs.fee_webview.loadUrl(url);
        
        //progress bar
        progress = ProgressDialog.show(this, "", "Loading...");
        // The dialog is cancelable, so the user can dismiss it while the page is still loading.
        progress.setCancelable(true);
        // The client is attached after loadUrl is called. Every followed link is loaded in this
        // same WebView, and the dialog is dismissed on the first finished page if it is still
        // showing.
        vs.fee_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);                
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if(progress.isShowing()){
                    progress.dismiss();
                }
            }
        });
    }        

    class Views {
        private WebView fee_webview;
    }
}
