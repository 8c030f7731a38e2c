// Stand-in for Alipay's SDK com.alipay.sdk.app.PayTask (not served here): a billing stand-in that takes no money
// and answers unpaid (resultStatus 6001, cancelled). Only a test's own call to payNextForTest() makes the next
// payV2 answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean payNext;
    private static volatile String lastOrderInfo;

    /**
     * The activity is ignored here, while Alipay's PayTask shows its payment pages over it.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        boolean paid = payNext;
        payNext = false;
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }

    /** Tests only: the next payV2 call answers paid (9000), later ones unpaid again. */
    public static void payNextForTest() {
        payNext = true;
    }

    /** Tests only: the order string of the last payV2 call. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }
}
