/*
 * App-wide string settings, including a base URL, kept in public static fields that are not final.
 */
package com.mivilia.yicm.constant;

public class AppConstant {
    public static String ALYPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    public static String ALYPAY_PID = "YOUR_ALIPAY_PID";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String BASE_URL = "http://localhost:8080/";
}
