/*
 * Holds the phone and password of a password login, set once through the constructor and both
 * readable through getters.
 */
package com.mivilia.yicm.server.request.enter;

/**
 * 手机号密码登录
 */
public class LoginReq {

    private String phone;
    private String password;

    public LoginReq(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }
}
