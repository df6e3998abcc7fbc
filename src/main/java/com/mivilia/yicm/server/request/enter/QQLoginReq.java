/*
 * Holds the QQ token and qopenid, fixed at construction with no getters.
 */
package com.mivilia.yicm.server.request.enter;

/**
 * QQ 登录
 */
public class QQLoginReq {

    private String token;
    private String qopenid;

    public QQLoginReq(String token, String qopenid) {
        this.token = token;
        this.qopenid = qopenid;
    }
}
