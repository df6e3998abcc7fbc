/*
 * Built with the default constructor and filled through setters, so any field not set stays null.
 * Name and biznum can be read back, sessionid cannot.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 设置发票信息：企业名称和统一社会信用代码
 */
public class InvoiceSetReq {

    private String sessionid;
    private String name;
    private String biznum;

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBiznum(String biznum) {
        this.biznum = biznum;
    }

    public String getName() {
        return name;
    }

    public String getBiznum() {
        return biznum;
    }
}
