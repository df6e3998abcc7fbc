package com.mivilia.yicm.server.request.common;

/**
 * 发送验证码。types: 1 注册, 2 修改手机号, 3 忘记密码, 4 修改密码, 5 绑定手机号
 */
public class SendMsgReq {

    private String phone;
    private int types;

    public SendMsgReq(String phone, int types) {
        this.phone = phone;
        this.types = types;
    }
}
