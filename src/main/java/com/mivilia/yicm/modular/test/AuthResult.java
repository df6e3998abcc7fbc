package com.mivilia.yicm.modular.test;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map returned by Alipay's AuthTask.authV2. "resultStatus" "9000" with result_code
 * "200" means the user authorised. The "result" entry is a string like
 * {@code success="true"&result_code="200"&auth_code="xxx"&user_id="208..."}, split here into its
 * fields. A missing map or entry (e.g. the user cancelled) leaves the fields null.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String userId;

    /**
     * @param removeBrackets strip the quotes (and braces) around each value of "result"
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = trimBrackets(value);
            }
            switch (key) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
                case "user_id":
                    userId = value;
                    break;
            }
        }
    }

    /**
     * Drops one leading and one trailing quote or brace.
     */
    private static String trimBrackets(String value) {
        if (value.startsWith("\"") || value.startsWith("{")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"") || value.endsWith("}")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }
}
