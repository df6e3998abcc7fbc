/*
 * Holds the values of a password reset. Phone and code can be read back, while password has no
 * getter and is set only through the constructor.
 */
package com.mivilia.yicm.server.request.enter;

/**
 * 忘记密码；注意参数顺序为 (phone, password, code)
 */
public class ForgetPswReq {

    private String phone;
    private String password;
    private String code;

    public ForgetPswReq(String phone, String password, String code) {
        this.phone = phone;
        this.password = password;
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
