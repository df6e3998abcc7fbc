/*
 * Holds the four registration values. Only phone and code have getters; password and tj_code are
 * set through the constructor alone.
 */
package com.mivilia.yicm.server.request.enter;

/**
 * 注册；tj_code 为推荐码，可为空串
 */
public class RegisterReq {

    private String phone;
    private String code;
    private String password;
    private String tj_code;

    /**
     * Argument order is phone, code, password, tj_code, unlike ForgetPswReq, where password comes
     * before code.
     */
    public RegisterReq(String phone, String code, String password, String tj_code) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.tj_code = tj_code;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
