/*
 * Shows the details of one appointment or registration record and lets the user pay for it through
 * the Alipay SDK or cancel it. renderContentView normalises the incoming JSON into a RegisterData,
 * fills the labels, loads an image from the server and decides whether the pay button is visible.
 * Pressing pay fetches a signed order string, runs PayTask on a worker thread and passes the
 * result back through mHandler, which on success opens RegPaySuccessActivity via displaySuccess.
 * The right title button confirms and then sends a cancellation request. The registerData field is
 * shared by every request and must already hold the rendered record.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.depart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_String;
import com.android.pc.util.Handler_Time;
import com.android.pc.util.Handler_Verify;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.pay.Result;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.pay.obj.PayEvent;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.RegPaySuccessActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;
import com.medutilities.MessageNewUtils;

import org.json.JSONObject;

/**
 * 预约/挂号 详情
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_reg_detail)
public class RegisterDetailActivity extends HsBaseActivity {

    /**
     * The injection framework fills this holder with the layout's views before renderContentView
     * uses them.
     */
    @InjectAll
    Views vs;
    /**
     * Starts as an empty record so the field is never null; renderContentView replaces it with the
     * parsed data.
     */
    private RegisterData registerData=new RegisterData();
    /**
     * Read from AppConfig on each render; while false, renderContentView never changes the pay
     * button's visibility.
     */
    boolean isPay = false;
    private EventBus eventBus = EventBus.getDefault();
    private String tip;
    /**
     * The message code that the payment thread sets and mHandler switches on.
     */
    private static final int RQF_PAY = 1;

    /**
     * 支付结果
     */
    private String orderState;

    @Override
    public void renderContentView(Bundle state, JSONObject data) {
        // The payload is normalised first, so both the tip and the RegisterData are read from the
        // parsed object and not from the raw argument.
        data = CommonManager.parseToData(data);
        tip = JsonUtils.getStr(data,"tip");
        registerData = new RegisterData(data);

        isPay = AppConfig.isPayEnabled(mThis);

        // The image URL is built from request code 1027 with the whole record as JSON, so it
        // depends on registerData being assigned just above.
        XCloudUtils.downloadImage(this, UrlConfig.getRequestUrl(this, 1027, registerData.toJson()), new TextResultHandler() {
            @Override
            protected void onFailure(int statusCode, String arg1) {
                vs.reg_detail_image_view.setVisibility(View.GONE);
            }
            @Override
            protected void onSuccess(int statusCode, String filePath) {
                // A failure hides the image view; success shows it and sets the decoded bitmap only
                // when decoding returns non-null, otherwise the view keeps its previous drawable.
                vs.reg_detail_image_view.setVisibility(View.VISIBLE);
                Bitmap bp = ImageUtils.decodeBitmapFromImageFile(filePath);
                if (bp != null) {
                    vs.reg_detail_image_view.setImageBitmap(bp);
                }

            }
        });

        // A null password shows as blank text rather than the word "null".
        vs.reg_detail_credence_text.setText(registerData.getPassword()==null?"":registerData.getPassword());
        vs.reg_hospital_text.setText(registerData.getHospName());

        // An explicit time string wins; without one the label is built from date, weekday and
        // shift.
        String time = registerData.getTime();
        if (TextUtils.isEmpty(time)) {
            // For example, date "D" and day "W" with shift 2 give "D  W" followed directly by the
            // afternoon text; any shift other than 1 or 2 adds nothing.
            time = registerData.getDate() + "  " + registerData.getDay();
            switch (registerData.getShift()) {
                case 1:
                    time += "上午";
                    break;
                case 2:
                    time += "下午";
                    break;
                default:
                    break;
            }
        } else {
            // When a time is present it replaces the weekday and shift, giving "date  time".
            time = registerData.getDate() + "  " + time;
        }

        vs.reg_detail_time_text.setText(time+"  ");
        vs.reg_xd_time_text.setText(registerData.getXdTime());
        vs.reg_detail_name_text.setText(registerData.getName());
        vs.reg_detail_phone_text.setText(registerData.getPhone());
        vs.reg_detail_card_text.setText(registerData.getCard());
        // The sex label is derived from the card number by the helper, not read from the record.
        vs.reg_detail_sex_text.setText(Handler_Verify.vaildSexStr(registerData.getCard()));
        vs.reg_detail_dep_name_text.setText(registerData.getDepName());
        vs.reg_detail_dr_name_text.setText(registerData.getDrName());

        // A status that matches no case leaves the label empty.
        String stateText = "";
        int regStatus = registerData.getStatus();
        switch (regStatus) {
            case 1:
                stateText = "预约";
                break;
            case 3:
                stateText = "退号";
                break;
            case 7:
                stateText = "已取号";
                break;
            case -1:
                stateText = "无效";
                break;
            case 9:
                stateText = "已就诊";
                break;
            case 4:
                stateText = "违约";
                break;
            case 2:
                stateText = "超时未支付取消订单";
                break;
            default:
                break;
        }

        // As with the registration status, an unmatched payment status leaves the text empty.
        String orderStateText = "";
        int payStatus = registerData.getorder_status();
        switch (payStatus) {
            case 0:
                orderStateText = "未支付";
                break;
            case 1:
                orderStateText = "支付中";
                break;
            case 2:
                orderStateText = "支付完成";
                break;
            case 3:
                orderStateText = "支付失败";
                break;
            case 4:
                orderStateText = "退款中";
                break;
            case 5:
                orderStateText = "退款成功";
                break;
            case 6:
                orderStateText = "退款中";
                break;
            case 9:
                orderStateText = "超时未支付，订单取消";
                break;
            default:
                break;
        }
        vs.reg_detail_status_text.setText(stateText);
        vs.reg_pay_status_text.setText(orderStateText);
        // A non-empty tip from the payload overrides the payment-status text in this label.
        vs.reg_tip_state_text.setText(Handler_String.isEmpty(tip) ? orderStateText : tip);
        // An empty cost shows nothing, while an empty service fee shows the "none" text instead.
        vs.reg_pay_text.setText(Handler_String.isEmpty(registerData.getCost()) ? "" : registerData.getCost() + "元");
        vs.reg_service_pay_text.setText(Handler_String.isEmpty(registerData.getService_fee()) ? "无" :  registerData.getService_fee()+ "元");

        // The pay button is shown only for status 1 records whose payment is unpaid (0) or failed
        // (3). For example, status 1 with payment 2 hides it, and status 3 hides it whatever the
        // payment state.
        if (isPay) {
            if (regStatus == 1) {
                switch (payStatus) {
                    case 0:
                        vs.reg_detail_gopay.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        vs.reg_detail_gopay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        vs.reg_detail_gopay.setVisibility(View.GONE);
                        break;
                }
            } else {
                vs.reg_detail_gopay.setVisibility(View.GONE);
            }
        }
    }



    class Views {
        private TextView reg_detail_status_text, reg_detail_time_text,
                reg_detail_name_text, reg_detail_phone_text, reg_detail_card_text,
                reg_detail_sex_text, reg_detail_dep_name_text,
                reg_detail_dr_name_text, reg_detail_credence_text, reg_pay_text,
                reg_hospital_text,reg_pay_status_text, reg_xd_time_text,reg_tip_state_text,reg_service_pay_text;
        private ImageView reg_detail_image_view;
        /**
         * Clicks on the pay button are routed by name to the click method below.
         */
        @InjectBinder(listeners = { OnClick.class }, method = "click")
        private Button reg_detail_gopay;
    }

    private void click(View v) {
        if (v == vs.reg_detail_gopay) {
            payOrderHttp();
        }
    }

    /**
     * Requests a signed order for this record's id using request code 1, then hands the returned
     * "sign" string to the Alipay SDK.
     */
    private void payOrderHttp() {
        JSONObject datas = new JSONObject();
        JsonUtils.put(datas, "id", registerData.getID());

        String url = UrlConfig.getRequestUrl(mThis, 1, datas);
        CloudUtils.sendGetRequest(url, true, mThis, new JsonResultHandler() {
            @InjectHttpOk
            private void success(ResponseEntity re) {
                if (re.isSuccessResult()){
                    // Payment is attempted only when the Alipay app package is installed;
                    // otherwise the user is asked to install it.
                    if (AppConfig.checkBrowser(mThis,"com.eg.android.AlipayGphone")) {
                        final String orderInfo = JsonUtils.getStr(re.getResponse(), "sign");
                        // PayTask.pay blocks until the user finishes, so it runs on a separate
                        // thread and its raw result string is posted to mHandler rather than
                        // touching views here.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(RegisterDetailActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(orderInfo);

                                Message msg = new Message();
                                msg.what = RQF_PAY;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else {
                        MessageUtils.showMessage(RegisterDetailActivity.this,"请安装支付宝");
                    }
                }else {
                    // A response that is not a success result, or a transport error in fail, shows
                    // the same payment-failed message.
                    MessageUtils.showMessage(RegisterDetailActivity.this,"支付失败");
                }
            }

            @InjectHttpErr
            private void fail(ResponseEntity re) {
                MessageUtils.showMessage(RegisterDetailActivity.this,"支付失败");
            }
        });
    }

    /**
     * The handler is created as a field while the activity is constructed, so its messages are
     * handled on the main thread where views can be updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The result string is parsed before the switch and does not depend on the message
            // code.
            Result paystate = new Result((String) msg.obj);
            switch (msg.what) {
                case RQF_PAY:
                    // A null status, or any code other than the three handled, leaves orderState
                    // unchanged. Only the success code goes on to the success screen.
                    if (paystate.getResultStatus() != null) {
                        if (paystate.getResultStatus().equals("9000")) {///支付成功
                            orderState = "2";
                            displaySuccess("支付宝");
                        } else if (paystate.getResultStatus().equals("8000")) {///正在处理中
                            orderState = "1";
                        } else if (paystate.getResultStatus().equals("4000")) {///支付失败
                            orderState = "3";
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void clickRightButton(View v) {
        // Cancellation happens only after the user confirms in this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
        builder.setMessage("是否取消预约？");
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete request sends the whole record as JSON under request code
                        // 1028.
                        String url = UrlConfig.getRequestUrl(mThis, 1028, registerData.toJson());
                        CloudUtils.sendDeleteRequest(url,true,mThis, new JsonResultHandler() {
                            @InjectHttpOk
                            private void success(ResponseEntity re) {
                                // On success the page closes after the confirmation toast;
                                // otherwise the server's message is shown, falling back to a fixed
                                // failure text when it is empty.
                                if (re.isSuccessResult()) {
                                    MessageNewUtils.showMessageCustom(mThis, "取消预约成功！", 3);
                                    finish();
                                }else {
                                    String showStr = re.getMessage();
                                    MessageUtils.showMessage(mThis, Handler_String.isEmpty(showStr)?"取消预约失败":showStr);
                                }
                            }
                            @InjectHttpErr
                            private void fail(ResponseEntity re) {
                                MessageUtils.showMessage(mThis,getResources().getString(R.string.request_fail));

                            }
                        });
                    }
                });

        // Cancel does nothing beyond closing the dialog.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }


    /**
     * Builds the success-screen payload from the record's password, the current time, the cost and
     * a label naming the payment method.
     */
    private void displaySuccess(String payName) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "targId", registerData.getPassword());
        JsonUtils.put(json, "time", Handler_Time.formatCurTime());
        JsonUtils.put(json, "cost", registerData.getCost());
        JsonUtils.put(json, "payMethod", "掌上医院支付（"+payName+"）");
        // The success screen is opened with a title and left and right button texts, and the JSON
        // string is passed as its data.
        openActivity(
                makeStyle(
                        RegPaySuccessActivity.class,
                        0,
                        "支付成功",
                        "back",
                        "返回",
                        null,
                        "首页"), json.toString());
        // Posts a PayEvent on the default bus before closing, so that any subscribers can react to
        // the completed payment.
        eventBus.post(new PayEvent());
        finish();

    }

}
