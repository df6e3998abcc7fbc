/*
 * No getters are defined; Gson reads the fields by reflection when YicmAction.bindingPhone posts
 * the request, and each field name becomes its JSON key.
 */
package com.mivilia.yicm.server.request;

/**
 * 第三方登录后绑定手机号；user_id / openid / qopenid 只有一个不为 null
 */
public class BindingPhoneReq {

    private String phone;
    private String code;
    private String tj_code;
    private String user_id;
    private String openid;
    private String qopenid;

    public BindingPhoneReq(String phone, String code, String tj_code, String user_id, String openid, String qopenid) {
        this.phone = phone;
        this.code = code;
        this.tj_code = tj_code;
        this.user_id = user_id;
        this.openid = openid;
        this.qopenid = qopenid;
    }
}
