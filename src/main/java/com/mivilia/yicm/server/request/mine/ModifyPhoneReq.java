/*
 * Holds the session id, the new phone and the code, all fixed at construction with no getters.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 修改手机号，phone 为新号码
 */
public class ModifyPhoneReq {

    private String sessionid;
    private String phone;
    private String code;

    public ModifyPhoneReq(String sessionid, String phone, String code) {
        this.sessionid = sessionid;
        this.phone = phone;
        this.code = code;
    }
}
