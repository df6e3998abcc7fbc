/*
 * Stand-in for the Alipay SDK's AuthTask (the real SDK is not served by any registry).
 * It answers as a user who has no Alipay app / cancels would: authV2() returns at once with
 * resultStatus "6001", memo "用户取消" and an empty result, so no account is ever authorised.
 * Callers run it on a worker thread; it does not block and touches no UI.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return cancelled();
    }

    static Map<String, String> cancelled() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
