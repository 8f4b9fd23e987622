// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves.
// There is no Alipay here: every payV2 call answers as if the user cancelled (resultStatus
// "6001"), so nothing is ever paid. Only a test's own call to setTestResult changes the answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (testResult != null) {
            return new HashMap<>(testResult);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }

    /** Test hook: the result the next payV2 calls return; null restores the cancelled answer. */
    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }
}
