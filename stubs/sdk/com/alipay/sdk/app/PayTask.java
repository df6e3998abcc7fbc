/*
 * Stand-in for the Alipay SDK's PayTask (the real SDK is not served by any registry).
 * It answers as a user who has no Alipay app / cancels would: payV2() returns at once with
 * resultStatus "6001", memo "用户取消" and an empty result, so nothing is ever paid.
 * Callers run it on a worker thread; it does not block and touches no UI.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return AuthTask.cancelled();
    }
}
