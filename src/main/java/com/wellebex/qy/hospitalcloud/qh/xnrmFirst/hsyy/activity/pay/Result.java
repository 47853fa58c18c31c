package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The payment service's answer, resultStatus={9000};memo={...};result={...}.
 */
public class Result {
    private final String resultStatus;

    public Result(String answer) {
        Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(answer == null ? "" : answer);
        resultStatus = m.find() ? m.group(1) : null;
    }

    /** 9000 paid, 8000 in progress, 4000 failed; null when the answer has none. */
    public String getResultStatus() {
        return resultStatus;
    }
}
