/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), which no registry serves. There is no
 * Alipay here, so payV2 always answers unpaid: resultStatus "6001" (the user left the payment) with
 * a memo and an empty result. Only a test can make it answer paid: PayTask.answerNextPaid() makes
 * the next payV2 (on any thread) answer resultStatus "9000"; it resets after that one answer.
 * Nothing else sets it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    private static final AtomicBoolean nextPaid = new AtomicBoolean(false);

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the next payV2 answers paid ("9000"). */
    public static void answerNextPaid() {
        nextPaid.set(true);
    }

    /**
     * Ignores orderInfo and showPayLoading and returns at once; the library's payV2 hands the
     * order to Alipay and blocks until it answers.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (nextPaid.getAndSet(false)) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
