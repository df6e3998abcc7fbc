/*
 * Holds the two Alipay login values, auth_code and user_id, fixed at construction with no getters.
 */
package com.mivilia.yicm.server.request.enter;

/**
 * 支付宝登录
 */
public class ALiLoginReq {

    private String auth_code;
    private String user_id;

    public ALiLoginReq(String auth_code, String user_id) {
        this.auth_code = auth_code;
        this.user_id = user_id;
    }
}
