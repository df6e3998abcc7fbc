package com.mivilia.yicm.modular.test;

import java.util.Map;

/**
 * Reads the map returned by Alipay's PayTask.payV2. "resultStatus" "9000" means paid; "result"
 * holds the signed answer meant for the server to check.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
