/*
 * Holds the single code value, fixed at construction with no getter.
 */
package com.mivilia.yicm.server.request.enter;

/**
 * 微信登录，code 为微信授权返回的 code
 */
public class WeChatLoginReq {

    private String code;

    public WeChatLoginReq(String code) {
        this.code = code;
    }
}
