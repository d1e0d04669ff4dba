/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, which no registry here serves.
 * It is a billing service: payV2 always answers unpaid (resultStatus 6001, "cancelled"), never 9000.
 * Only a test may make it answer paid, from code among the tests.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid");
        return result;
    }
}
