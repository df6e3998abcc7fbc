/*
 * Holds the session id, phone, password and code in constructor order, with no getters to read
 * them back.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 修改密码
 */
public class ModifyPswReq {

    private String sessionid;
    private String phone;
    private String password;
    private String code;

    public ModifyPswReq(String sessionid, String phone, String password, String code) {
        this.sessionid = sessionid;
        this.phone = phone;
        this.password = password;
        this.code = code;
    }
}
