/*
 * Billing stand-in for PayTask of the Alipay SDK (the SDK and its payment service can't be had).
 * It takes no payment: every payV2 answers "not paid" (resultStatus 4000), unless a test has set
 * another answer with setAnswerForTest; nothing in the app calls that.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> answerForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer the next payV2 calls give (null: back to "not paid"). */
    public static synchronized void setAnswerForTest(Map<String, String> answer) {
        answerForTest = answer;
    }

    /**
     * orderInfo and isShowPayLoading are ignored; the SDK's payV2 pays that order.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (answerForTest != null) {
                return new HashMap<String, String>(answerForTest);
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "not paid");
        return result;
    }
}
