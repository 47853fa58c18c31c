/*
 * Shows a satisfaction survey page in a WebView and picks the outpatient or inpatient template
 * from the launch data's freeType. Server host, port and hospital id come from the Ioc config.
 * When the debug browser check passes, saved host settings or the debug config entries replace
 * them. The page URL is built from these values plus the user id, and cookies are synced for it. A
 * cancelable progress dialog stays up until a page finishes loading.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.satisfaction;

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
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.UserManager;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mycheckreportitem)
public class SatisfactionActivity extends HsBaseActivity {

    @InjectView
    private WebView report_webview;

    private ProgressDialog progressBar;

    /* (non-Javadoc)
     * @see com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity#renderContentView(android.os.Bundle, org.json.JSONObject)
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jo) {
        jo = CommonManager.parseToData(jo);
        // freeType chooses which template id is read below.
        int freeType = JsonUtils.getInt(jo, "freeType");

        String hid = Ioc.getIoc().getConfigValue("hospital_id");
        String ip = Ioc.getIoc().getConfigValue("server_ip");
        String port = Ioc.getIoc().getConfigValue("server_port");
        // 开发者模式
        if (AppConfig.checkBrowser(mThis, "com.wellebex.hundsundebug")) {
            // Saved debug settings are a JSON string with setHost, setPort and setHosId, and when
            // none are saved the debug entries of the config are used instead.
            String hostAndPort = AppConfig.getHostAndPort(mThis);
            try {
                if (!hostAndPort.isEmpty()) {
                    JSONObject hostAndPortJson = new JSONObject(hostAndPort);
                    ip = JsonUtils.getStr(hostAndPortJson, "setHost");
                    port = JsonUtils.getStr(hostAndPortJson, "setPort");
                    hid = JsonUtils.getStr(hostAndPortJson, "setHosId");
                } else {
                    hid = Ioc.getIoc().getConfigValue("hospital_id");
                    ip = Ioc.getIoc().getConfigValue("server_ip_debug");
                    port = Ioc.getIoc().getConfigValue("server_port_debug");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The trailing slash lets the API path be appended directly.
        String serverHost = CloudUtils.getServerHost(ip, port) + "/";
        String templete = "";
        // freeType 1 reads the outpatient template id and 2 the inpatient one, so any other value
        // reads no template id.
        if(freeType == 1) {
            templete = Ioc.getIoc().getConfigValue("templete_outpatient_id");
        } else if(freeType == 2) {
        templete = Ioc.getIoc().getConfigValue("templete_hos_id");
        }
        // For example, hospital id H, template T and user U give
        // host/survey-api/hospitals/H/templates/T/content.html?u=U.
        String strUrl = serverHost + UrlConfig.getApiUrl(this, "survey") + "/hospitals/" + hid + "/templates/"+ templete + "/content.html?u=" + UserManager.getUserId(mThis);
        // Cookies are synced for this exact URL before the load starts.
        AppConfig.synCookies(this, strUrl);
        report_webview.getSettings().setJavaScriptEnabled(true);
        report_webview.loadUrl(strUrl);
        // Shown right after loadUrl starts and cancelable by the user, so onPageFinished dismisses
        // it only while it is still showing.
        progressBar = ProgressDialog.show(this, "", "请稍候...");
        progressBar.setCancelable(true);
        report_webview.setWebViewClient(new WebViewClient() {
            // Loads every followed link in this same WebView and reports the navigation as
            // handled.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
        });

    }

}
