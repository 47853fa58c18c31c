/* Stand-in for the payment service's SDK (billing, which can't be had here): pay answers unpaid
 * (resultStatus 6001, the payer left) unless a test has set another answer. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answer;

    public PayTask(Activity activity) {
    }

    /** The payment's result for a signed order: resultStatus={...};memo={...};result={...}. */
    public String pay(String orderInfo) {
        return answer != null ? answer : "resultStatus={6001};memo={未支付};result={}";
    }

    /** For tests only: the answer that pay gives; null is unpaid again. */
    public static void setAnswer(String result) {
        answer = result;
    }
}
